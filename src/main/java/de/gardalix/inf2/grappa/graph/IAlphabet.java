/*
 * Supplies node and edge labels and finds them by exact name with a linear stream search; the
 * one-argument lookups throw IllegalArgumentException when nothing matches, the two-argument ones
 * return the given default.
 */
package de.gardalix.inf2.grappa.graph;

import java.util.List;

public interface IAlphabet<N extends INodeLabel, E extends IEdgeLabel> {

	public List<N> getNodeLabels();

	public List<E> getEdgeLabels();

	default N getNodeLabel(String name) {
		N label = getNodeLabel(name, null);
		if (label == null)
			throw new IllegalArgumentException("invalid node label " + name);
		return label;
	}

	default N getNodeLabel(String name, N defaultValue) {
		// findAny leaves it unspecified which label is returned when several share a name.
		return getNodeLabels().stream().filter(l -> l.getName().equals(name)).findAny()
				.orElse(defaultValue);
	}

	default E getEdgeLabel(String name) {
		E label = getEdgeLabel(name, null);
		if (label == null)
			throw new IllegalArgumentException("invalid edge label " + name);
		return label;
	}

	default E getEdgeLabel(String name, E defaultValue) {
		return getEdgeLabels().stream().filter(l -> l.getName().equals(name)).findAny()
				.orElse(defaultValue);
	}

}
