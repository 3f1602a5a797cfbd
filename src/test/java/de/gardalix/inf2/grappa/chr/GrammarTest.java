/*
 * Checks Grammar's analyses on small grammars built with Grammars: reduction to the reachable,
 * productive rules; the nonterminals that can derive no edges; the created and context node labels
 * gathered per edge label; and the difference between joined terminal arms and joined nonterminal
 * arms.
 */
package de.gardalix.inf2.grappa.chr;

import static de.gardalix.inf2.grappa.chr.Grammars.grammar;
import static de.gardalix.inf2.grappa.chr.Grammars.rule;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class GrammarTest {

	/**
	 * Maps labels to their names, so they can be compared with plain string sets.
	 */
	private static Set<String> names(Set<?> set) {
		return set.stream().map(Object::toString).collect(Collectors.toCollection(TreeSet::new));
	}

	@Test
	void reduceDropsUnreachableAndUnproductiveRules() {
		// C is unreachable from S, and D only ever derives D again, so only s and a survive; the
		// reduced grammar keeps its name.
		Grammar g = grammar("s: S ::= A(u) b(u)", "d: S ::= D(u)", "a: A(x) ::= a(x)", "d1: D(x) ::= D(x) d(x)",
				"c: C(x) ::= c(x)");
		Grammar r = g.reduce();
		assertEquals(List.of(rule(g, "s"), rule(g, "a")), r.getRules());
		assertEquals("[S, A]", r.getAlphabet().getNontermLabels().toString());
		assertEquals("test", r.getName());
	}

	@Test
	void toEpsHoldsTheNonterminalsDerivingNoEdges() {
		// A derives nothing directly, B does so through A A, and S through A B. C always yields
		// the terminal c, and E only yields E again.
		Grammar g = grammar("s: S ::= A(u) B(u)", "a: A(x) ::=", "b1: B(x) ::= A(x) A(x)", "b2: B(x) ::= b(x)",
				"c: C ::= c", "e: E ::= E");
		assertEquals(Set.of("S", "A", "B"), names(g.toEps()));
	}

	@Test
	void contextMapCollectsCreatedAndContextLabelsOfAllDerivations() {
		Grammar g = grammar("s: S ::= A(u) B(u)", "a: A(x) ::= a(x,y:T) C(y)", "c: C(x) {k:K} ::= c(x,k)",
				"b: B(x) ::= b(x)");
		// A creates node y labelled T and reaches context K through C. S inherits both, plus the
		// default label of the node u it creates itself.
		assertEquals(Set.of("T"), names(g.contextMap().get(label(g, "A")).created));
		assertEquals(Set.of("K"), names(g.contextMap().get(label(g, "A")).context));
		assertEquals(Set.of("node", "T"), names(g.contextMap().get(label(g, "S")).created));
		assertEquals(Set.of("K"), names(g.contextMap().get(label(g, "S")).context));
		assertTrue(g.contextMap().get(label(g, "B")).created.isEmpty());
		assertTrue(g.contextMap().get(label(g, "c")).context.isEmpty());
		assertFalse(g.isContextFree());
	}

	@Test
	void joinedTerminalArmsAreNotJoinedNonterminalArms() {
		Grammar g = grammar("s: S ::= a(u,v) A(u,w) u=v", "a: A(x,y) ::= b(x,y)");
		// u=v only joins the arms of the terminal a, while A's arms u and w stay apart; writing
		// w=u instead joins A's arms.
		assertTrue(g.hasJoinedArms());
		assertFalse(g.hasJoinedNontermArms());
		assertTrue(grammar("s: S ::= a(u,v) A(u,w) w=u", "a: A(x,y) ::= b(x,y)").hasJoinedNontermArms());
	}

	private static EdgeLabel label(Grammar g, String name) {
		return g.getAlphabet().getEdgeLabel(name);
	}
}
