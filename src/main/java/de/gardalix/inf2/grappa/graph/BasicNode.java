/*
 * A node with a fixed label and name; its string form is the bare name, and equality is identity.
 */
package de.gardalix.inf2.grappa.graph;

public class BasicNode implements INode {

	private final INodeLabel label;
	private final String name;

	public BasicNode(INodeLabel label, String name) {
		this.label = label;
		this.name = name;
	}

	@Override
	public INodeLabel getLabel() {
		return label;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}
