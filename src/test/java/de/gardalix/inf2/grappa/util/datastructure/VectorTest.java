/*
 * Checks count vectors keyed by strings: pointwise sum, max, min and order; key projection and
 * filtering; and membership in a semilinear set. Keys with a zero count are not stored, so vectors
 * with the same positive counts are equal.
 */
package de.gardalix.inf2.grappa.util.datastructure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Set;

import de.gardalix.inf2.grappa.util.parikh.SimpleSemilinearSet;
import org.junit.jupiter.api.Test;

class VectorTest {
	/**
	 * v(a, b) holds count a of "a" and count b of "b"; the single-key constructor takes the count
	 * first and the key second.
	 */
	private static Vector<String> v(int a, int b) {
		return new Vector<>(a, "a").plus(new Vector<>(b, "b"));
	}

	@Test
	void pointwiseOperations() {
		assertEquals(v(3, 1), v(1, 1).plus(new Vector<>(2, "a")));
		// sup takes the pointwise maximum: a = max(2,0) = 2 and b = max(1,3) = 3.
		assertEquals(v(2, 3), v(2, 1).sup(v(0, 3)));
		// inf takes the pointwise minimum over the list: a = min(2,1,4) = 1 and b = min(1,3,0) =
		// 0. An empty list gives the null vector.
		assertEquals(v(1, 0), Vector.inf(List.of(v(2, 1), v(1, 3), v(4, 0))));
		assertEquals(Vector.nullVector(), Vector.inf(List.of()));
		assertTrue(v(1, 2).leq(v(1, 3)));
		// The order is pointwise, so it fails because 1 > 0 for "a".
		assertFalse(v(1, 2).leq(v(0, 5)));
		assertTrue(Vector.<String>nullVector().leq(v(0, 0)));
		assertEquals(0, v(2, 0).get("b"));
		// only positive counts are kept, so equal vectors are equal
		assertEquals(Map.of("a", 2), v(2, 0).getMap());
		assertEquals(v(0, 0).hashCode(), Vector.nullVector().hashCode());
	}

	@Test
	void projectFilterSatisfies() {
		Vector<String> w = v(2, 3).plus(new Vector<>("c"));
		// w is a2 b3 c1. Projecting a and b to 1 and c to 2 sums their counts, giving key 1 count
		// 5 and key 2 count 1. Filtering on key 1 keeps the vector with count 5 of key 1.
		assertEquals(new Vector<>(5, 1), w.project(s -> s.equals("c") ? 2 : 1).filter(n -> n == 1));
		assertEquals(new Vector<>(1, 2), w.project(s -> s.equals("c") ? 2 : 1).filter(n -> n == 2));
		assertEquals(v(2, 0), w.filter("a"::equals));
		// satisfies holds here although "a" and "b" fail the predicate, because "c" has a positive
		// count and passes it.
		assertTrue(w.satisfies("c"::equals));
		assertFalse(v(1, 0).satisfies("b"::equals));
	}

	@Test
	void semilinearSetMembership() {
		// a + b*  plus  b  =  a + b + b*
		SimpleSemilinearSet<String> s = new SimpleSemilinearSet<>(new Vector<>("a"), Set.of("b"))
				.plus(new SimpleSemilinearSet<>("b"));
		// The set is base a1 b1 with period b. (1,4) adds three b's, (1,0) lacks the base b, and
		// (2,1) has an extra a that no period supplies. The inf is the base (1,1).
		assertTrue(s.contains(v(1, 1)));
		assertTrue(s.contains(v(1, 4)));
		assertFalse(s.contains(v(1, 0)));
		assertFalse(s.contains(v(2, 1)));
		assertEquals(v(1, 1), s.inf());
	}
}
