package de.gardalix.inf2.grappa.graph;

import java.util.List;

public interface IEdge<T extends INode> extends GraphComp {
	public T getNode(int index);
	public List<? extends T> getNodes();
	public IEdgeLabel getLabel();
	public String getName();
	public int arity();

	/**
	 * Checks whether the other edge has the same label and the same node sequence.
	 * 
	 * @param other the other edge
	 * @return true if label and node sequence are equal
	 */
	default boolean matches(IEdge<?> other) {
		return other.getLabel() == getLabel() && other.getNodes().equals(getNodes());
	}
}
