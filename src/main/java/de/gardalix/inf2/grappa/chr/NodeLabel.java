package de.gardalix.inf2.grappa.chr;

import de.gardalix.inf2.grappa.graph.INodeLabel;

/**
 * A node type. Labels are compared by identity.
 */
public class NodeLabel implements INodeLabel {

	/** The label of nodes of any type; it must not be written explicitly. */
	public static final NodeLabel ANY_LABEL = new NodeLabel("any");

	private final String name;

	public NodeLabel(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	/** @return a fresh node with this label */
	public Node newInstance(String nodeName) {
		return new Node(this, nodeName);
	}

	/** @return a fresh node with this label, named like the label */
	public Node newInstance() {
		return newInstance(name);
	}

	@Override
	public String toString() {
		return name;
	}
}
