/*
 * A graph node with a label and a name; edges connect these.
 */
package de.gardalix.inf2.grappa.graph;

public interface INode extends GraphComp {
	public INodeLabel getLabel();
	public String getName();
}
