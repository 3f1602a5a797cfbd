package de.gardalix.inf2.grappa.util.datastructure;

import java.util.Objects;

/**
 * A value that is either a {@link Left} or a {@link Right}.
 * Equal when of the same side with equal values.
 */
public abstract class Either<L, R> {
	protected final Object value;

	Either(Object value) {
		this.value = value;
	}

	public abstract boolean isRight();

	/** the value of a {@link Right}; throws for a {@link Left} */
	public abstract R getRight();

	@Override
	public boolean equals(Object o) {
		return o != null && o.getClass() == getClass() && Objects.equals(value, ((Either<?, ?>) o).value);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(value) * 31 + Boolean.hashCode(isRight());
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "(" + value + ")";
	}
}
