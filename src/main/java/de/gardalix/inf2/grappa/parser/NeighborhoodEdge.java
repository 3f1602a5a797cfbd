package de.gardalix.inf2.grappa.parser;

import de.gardalix.inf2.grappa.graph.IEdgeLabel;

import java.util.Arrays;

/**
 * An edge as seen from a node: its label and, per arm, the index of the node there among the
 * nodes of interest (0 for the node itself) or -1 for any other node. A node's Parikh image is the
 * vector of the neighborhood edges of the edges visiting it; e.g. an edge {@code L(n,m,n)} seen
 * from {@code n} is {@code new NeighborhoodEdge(L, 0, -1, 0)}.
 */
public class NeighborhoodEdge {
	private final IEdgeLabel label;
	private final int[] nodes;

	public NeighborhoodEdge(IEdgeLabel label, int... nodes) {
		this.label = label;
		this.nodes = nodes;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof NeighborhoodEdge))
			return false;
		NeighborhoodEdge other = (NeighborhoodEdge) o;
		return label == other.label && Arrays.equals(nodes, other.nodes);
	}

	@Override
	public int hashCode() {
		return System.identityHashCode(label) * 31 + Arrays.hashCode(nodes);
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder(label.getName()).append('(');
		for (int i = 0; i < nodes.length; i++)
			b.append(i == 0 ? "" : ",").append(nodes[i] < 0 ? "?" : "n" + nodes[i]);
		return b.append(')').toString();
	}
}
