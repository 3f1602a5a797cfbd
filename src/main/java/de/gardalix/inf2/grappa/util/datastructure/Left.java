/*
 * The left side of an Either: isRight is always false, and getRight throws NoSuchElementException
 * naming this value.
 */
package de.gardalix.inf2.grappa.util.datastructure;

import java.util.NoSuchElementException;

public final class Left<L, R> extends Either<L, R> {
	public Left(L value) {
		super(value);
	}

	@Override
	public boolean isRight() {
		return false;
	}

	@Override
	public R getRight() {
		throw new NoSuchElementException("getRight of " + this);
	}
}
