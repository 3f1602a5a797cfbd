package de.gardalix.inf2.grappa.chr;

import de.gardalix.inf2.grappa.graph.INode;

/**
 * A node of a rule graph. Nodes are compared by identity; nodes of different
 * rules may carry the same name.
 */
public class Node implements INode {

	/** The node that stands for "not known". */
	public static final Node UNKNOWN = new Node(NodeLabel.ANY_LABEL, "_");

	private final NodeLabel label;
	private final String name;

	Node(NodeLabel label, String name) {
		this.label = label;
		this.name = name;
	}

	@Override
	public NodeLabel getLabel() {
		return label;
	}

	@Override
	public String getName() {
		return name;
	}

	public boolean isKnown() {
		return this != UNKNOWN;
	}

	public boolean isUnknown() {
		return this == UNKNOWN;
	}

	@Override
	public String toString() {
		return name;
	}
}
