package de.gardalix.inf2.grappa.chr;

/**
 * An edge compared by value: same label and the same nodes at the same arms.
 */
public class WEdge {
	public final Edge edge;

	public WEdge(Edge edge) {
		this.edge = edge;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof WEdge && edge.isomorphicTo(((WEdge) o).edge);
	}

	@Override
	public int hashCode() {
		return 31 * edge.getLabel().hashCode() + edge.getNodes().hashCode();
	}

	@Override
	public String toString() {
		return edge.toString();
	}
}
