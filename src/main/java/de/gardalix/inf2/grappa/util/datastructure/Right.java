/*
 * The right side of an Either; getRight returns the stored value, cast unchecked to R.
 */
package de.gardalix.inf2.grappa.util.datastructure;

public final class Right<L, R> extends Either<L, R> {
	public Right(R value) {
		super(value);
	}

	@Override
	public boolean isRight() {
		return true;
	}

	@SuppressWarnings("unchecked")
	@Override
	public R getRight() {
		return (R) value;
	}
}
