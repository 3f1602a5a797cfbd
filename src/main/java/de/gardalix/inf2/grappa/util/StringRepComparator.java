package de.gardalix.inf2.grappa.util;

import java.util.Comparator;

/**
 * Orders objects by their string representation.
 */
public class StringRepComparator<T> implements Comparator<T> {
	@Override
	public int compare(T a, T b) {
		return String.valueOf(a).compareTo(String.valueOf(b));
	}
}
