/*
 * Holds fixed lists of node and edge labels that IAlphabet's default lookups search by name;
 * construction rejects an empty edge-label list but allows an empty node-label list.
 */
package de.gardalix.inf2.grappa.graph;

import java.util.List;

public class BasicAlphabet<N extends INodeLabel, E extends IEdgeLabel> implements IAlphabet<N, E> {

	private final List<N> nodeLabels;
	private final List<E> edgeLabels;
	
	public BasicAlphabet(List<N> nodeLabels, List<E> edgeLabels) {
		this.nodeLabels = nodeLabels;
		this.edgeLabels = edgeLabels;
		if (edgeLabels.isEmpty())
			throw new IllegalArgumentException("no edge labels");
	}

	@Override
	public List<N> getNodeLabels() {
		return nodeLabels;
	}

	@Override
	public List<E> getEdgeLabels() {
		return edgeLabels;
	}

}
