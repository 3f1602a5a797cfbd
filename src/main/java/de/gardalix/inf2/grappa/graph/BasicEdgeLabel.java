/*
 * Edge label pairing a non-null name with a non-negative arity; toString gives only the name,
 * while verbose adds the arity, e.g. name f, arity 2 gives "f(2)".
 */
package de.gardalix.inf2.grappa.graph;

import java.util.Objects;

public class BasicEdgeLabel implements IEdgeLabel {

	private final String name;
	private final int arity;

	public BasicEdgeLabel(String name, int arity) {
		if (arity < 0)
			throw new IllegalArgumentException("negative arity");
		this.name = Objects.requireNonNull(name);
		this.arity = arity;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public int arity() {
		return arity;
	}

	@Override
	public String toString() {
		return name;
	}

	public String verbose() {
		return name + "(" + arity + ")";
	}
}
