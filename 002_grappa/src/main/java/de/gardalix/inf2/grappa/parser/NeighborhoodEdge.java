package de.gardalix.inf2.grappa.parser;

import de.gardalix.inf2.grappa.graph.IEdgeLabel;

import java.util.Arrays;
import java.util.Objects;

/**
 * An edge as seen from one of its nodes: its label and, per arm, 0 where that node sits and -1
 * elsewhere. The Parikh image of a node counts these over the edges visiting it.
 */
public class NeighborhoodEdge {
	private final IEdgeLabel label;
	private final int[] arms;

	public NeighborhoodEdge(IEdgeLabel label, int... arms) {
		this.label = Objects.requireNonNull(label);
		this.arms = arms.clone();
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof NeighborhoodEdge))
			return false;
		NeighborhoodEdge other = (NeighborhoodEdge) o;
		return label == other.label && Arrays.equals(arms, other.arms);
	}

	@Override
	public int hashCode() {
		return 31 * System.identityHashCode(label) + Arrays.hashCode(arms);
	}

	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder(label.getName()).append('(');
		for (int i = 0; i < arms.length; i++)
			buf.append(i > 0 ? "," : "").append(arms[i] < 0 ? "?" : "x");
		return buf.append(')').toString();
	}
}
