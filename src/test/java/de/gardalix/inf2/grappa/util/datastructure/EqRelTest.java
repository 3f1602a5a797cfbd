/*
 * Checks equivalence relations built by union: joining classes, shared and reassigned
 * representatives, elements outside the domain, and keeping a chosen representative through copy
 * and map. It also checks that the fine relation is one shared identity instance that a mutable
 * copy can extend without changing it.
 */
package de.gardalix.inf2.grappa.util.datastructure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Set;

import org.junit.jupiter.api.Test;

class EqRelTest {

	@Test
	void unionsJoinClassesUnderOneRepresentative() {
		BasicEqRel<String> r = new BasicEqRel<>();
		assertTrue(r.isTrivial());
		r.union("a", "b");
		r.union("c", "d");
		assertFalse(r.test("a", "c"));
		// Joining b with d merges {a,b} and {c,d}, so a and c become related only through this
		// union.
		r.union("b", "d");
		assertTrue(r.test("a", "c"));
		assertEquals(Set.of("a", "b", "c", "d"), r.getEqClass("c"));
		assertEquals(Set.of(Set.of("a", "b", "c", "d")), r.getEqClasses());
		String rep = r.getRep("a");
		// Every element of the domain reports the same representative after the merges.
		for (String e : r.domain())
			assertEquals(rep, r.getRep(e));
		// setRep makes "c" the representative of its whole class, so "b" now reports "c".
		r.setRep("c");
		assertEquals("c", r.getRep("b"));
		// outside the domain: a singleton, its own representative
		assertEquals(Set.of("x"), r.getEqClass("x"));
		assertEquals("x", r.getRep("x"));
	}

	@Test
	void copyAndMapKeepRepresentatives() {
		BasicEqRel<String> r = new BasicEqRel<>();
		r.union("x", "y");
		// one of the two choices puts the representative last in domain order
		for (String rep : new ArrayList<>(r.domain())) {
			r.setRep(rep);
			// Both choices of representative have to survive a copy, whichever of them comes last
			// in domain order.
			assertEquals(rep, r.copy().getRep("x"));
			assertEquals(rep, r.copy().getRep("y"));
			// map applies the function to every element, so the chosen representative "x" or "y"
			// becomes "X" or "Y".
			assertEquals(rep.toUpperCase(), r.map(String::toUpperCase).getRep("X"));
		}
	}

	@Test
	void fineRelationIsSharedAndTrivial() {
		EqRel<String> fine = EqRel.fineEqRel();
		// The same instance is returned for every type argument.
		assertSame(fine, EqRel.<Integer>fineEqRel());
		assertTrue(fine.isTrivial());
		assertTrue(fine.test("a", "a"));
		assertFalse(fine.test("a", "b"));
		assertEquals("a", fine.getRep("a"));
		assertEquals(Set.of("a"), fine.getEqClass("a"));
		// The identity relates each element only to itself, and no classes are listed for it.
		assertTrue(fine.getEqClasses().isEmpty());
		// copying into a mutable relation starts from the identity
		BasicEqRel<String> m = new BasicEqRel<>(fine);
		m.union("a", "b");
		// The union on the copy leaves the shared fine relation unchanged.
		assertFalse(fine.test("a", "b"));
	}
}
