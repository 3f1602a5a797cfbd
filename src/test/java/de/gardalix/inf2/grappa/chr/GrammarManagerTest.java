/*
 * Checks how GrammarManager turns grammars with equations that merge lhs nodes, or with
 * nonterminal edges whose arms share a node, into a clean grammar with smaller-arity labels. Each
 * test builds a grammar with Grammars, calls getCleanGrammar before any other lookup, and then
 * queries the manager both ways: from an original rule to its replacing rules, from a clean rule
 * or label back to its original, from an original node to the node it is merged into within a
 * clean rule, and from an original edge to its replacement under a clean label.
 */
package de.gardalix.inf2.grappa.chr;

import static de.gardalix.inf2.grappa.chr.Grammars.edge;
import static de.gardalix.inf2.grappa.chr.Grammars.grammar;
import static de.gardalix.inf2.grappa.chr.Grammars.node;
import static de.gardalix.inf2.grappa.chr.Grammars.rule;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class GrammarManagerTest {

	/**
	 * Fails unless the list holds exactly one rule, printing the list in the message, and returns
	 * that rule.
	 */
	private static Rule only(List<Rule> rules) {
		assertEquals(1, rules.size(), rules.toString());
		return rules.get(0);
	}

	/**
	 * Renders the rules in the grammar's own order, so a whole clean grammar can be compared as a
	 * list of strings.
	 */
	private static List<String> plain(Grammar g) {
		return g.getRules().stream().map(Rule::plain).collect(Collectors.toList());
	}

	@Test
	void equationInRuleMergingLhsNodesGetsALabelOfSmallerArity() {
		// Rule a1 merges its lhs nodes x and y, so its clean form A_1 has one arm. Rule s keeps
		// its original and gains a copy s1 that merges u and v to use A_1, which gives 4 clean
		// rules: s, s1, A_1 and a2.
		Grammar g = grammar("s: S ::= A(u,v) b(u,v)", "a1: A(x,y) ::= a(x,y) x=y", "a2: A(x,y) ::= c(x,y)");
		assertTrue(g.hasNodeMergingRules());
		GrammarManager m = new GrammarManager(g);
		Grammar clean = m.getCleanGrammar();
		assertFalse(clean.hasNodeMergingRules());
		assertFalse(clean.hasJoinedNontermArms());

		Rule s = rule(g, "s"), a1 = rule(g, "a1"), a2 = rule(g, "a2");
		Rule a1Clean = only(m.getReplacingRules(a1));
		assertEquals("A_1(x) ::= a(x,x)", a1Clean.plain());
		assertSame(a1, m.getOriginalRule(a1Clean));
		assertSame(node(a1, "x"), m.getMergedNode(node(a1, "y"), a1Clean));
		assertEquals(List.of(a2), m.getReplacingRules(a2));

		List<Rule> sClean = m.getReplacingRules(s);
		assertEquals(2, sClean.size());
		assertTrue(sClean.contains(s));
		// Picks whichever of the two replacing rules of s is not s itself.
		Rule s1 = sClean.get(sClean.get(0) == s ? 1 : 0);
		assertSame(s, m.getOriginalRule(s1));
		// In s1, u and v end up as one node, whose printed name then fills every arm that held u
		// or v.
		Node u = m.getMergedNode(node(s, "u"), s1);
		assertSame(u, m.getMergedNode(node(s, "v"), s1));
		assertEquals(List.of("A_1(" + u + ")", "b(" + u + "," + u + ")"),
				s1.getRhs().getEdges().stream().map(Edge::toString).collect(Collectors.toList()));
		assertTrue(m.merging(s1).test(node(s, "u"), node(s, "v")));
		assertEquals(4, clean.getRules().size());

		// an original A edge fits A_1 only if its known nodes are joined
		EdgeLabel a1Label = a1Clean.getLhs().getLabel();
		assertSame(A_label(g), m.getOriginalLabel(a1Label));
		// A(u,u) maps to A_1(u), since both arms hold the same node; with an unknown first arm,
		// the known second node v is still kept.
		assertEquals("A_1(u)", m.getReplacement(edge(g, s, "A", "u", "u"), a1Label).toString());
		assertEquals("A_1(v)", m.getReplacement(new Edge(A_label(g), List.of(Node.UNKNOWN, node(s, "v"))), a1Label)
				.toString());
		// A(u,v) puts different nodes where A_1 needs equal ones, so there is no replacement. With
		// the original label A as the target, the result is null as well.
		assertNull(m.getReplacement(edge(g, s, "A", "u", "v"), a1Label));
		assertNull(m.getReplacement(edge(g, s, "A", "u", "u"), A_label(g)));
	}

	private static EdgeLabel A_label(Grammar g) {
		return g.getAlphabet().getEdgeLabel("A");
	}

	@Test
	void joinedNonterminalArmsGetALabelOfSmallerArity() {
		// A is only used with both arms on u, so every A turns into A_1 of arity 1 in both of its
		// rules, and A leaves the nonterminal alphabet.
		Grammar g = grammar("s: S ::= A(u,u) b(u)", "a1: A(x,y) ::= c(x,y)", "a2: A(x,y) ::= d(x) e(y)");
		assertTrue(g.hasJoinedNontermArms());
		assertFalse(g.hasNodeMergingRules());
		GrammarManager m = new GrammarManager(g);
		Grammar clean = m.getCleanGrammar();
		assertEquals(List.of("S ::= A_1(u) b(u)", "A_1(x) ::= c(x,x)", "A_1(x) ::= d(x) e(x)"), plain(clean));
		assertFalse(clean.hasJoinedNontermArms());
		assertEquals("[S, A_1]", clean.getAlphabet().getNontermLabels().toString());

		Rule a1 = rule(g, "a1");
		Rule a1Clean = only(m.getReplacingRules(a1));
		assertSame(a1, m.getOriginalRule(a1Clean));
		// Rule a1 has no equation of its own, yet its clean form merges y into x because A's arms
		// are joined at its use.
		assertSame(node(a1, "x"), m.getMergedNode(node(a1, "y"), a1Clean));
		assertTrue(m.merging(a1Clean).test(node(a1, "x"), node(a1, "y")));
		Rule s = rule(g, "s");
		assertSame(s, m.getOriginalRule(only(m.getReplacingRules(s))));
	}

	@Test
	void mergingOfACleanRuleHoldsTheEquationsOfItsOriginalRule() {
		// An equation in a rule whose lhs has no arms to merge still shows up in the merging of
		// its single clean rule.
		Grammar g = grammar("s: S ::= b(u,v) u=v");
		GrammarManager m = new GrammarManager(g);
		m.getCleanGrammar();
		Rule s = rule(g, "s");
		Rule sClean = only(m.getReplacingRules(s));
		assertSame(m.getMergedNode(node(s, "u"), sClean), m.getMergedNode(node(s, "v"), sClean));
		assertTrue(m.merging(sClean).test(node(s, "u"), node(s, "v")));
	}

	@Test
	void replacementOfAReplacementMapsOriginalEdges() {
		// a: A_1(x,z,w) replaces A(x,y,z,w) with x=y; s then joins A_1's arms x and z
		Grammar g = grammar("s: S ::= A(u,v,p,q) u=p", "a: A(x,y,z,w) ::= a(x,y,z,w) x=y");
		GrammarManager m = new GrammarManager(g);
		Grammar clean = m.getCleanGrammar();
		Rule a = rule(g, "a");
		Rule aClean = only(m.getReplacingRules(a));
		// In the clean rule, x, y and z all print as x: y through a's own equation, and z because
		// s joins A_1's first two arms.
		assertEquals("a(x,x,x,w)", aClean.getRhs().getEdges().get(0).toString());
		EdgeLabel l = aClean.getLhs().getLabel();
		assertSame(A_label(g), m.getOriginalLabel(l));
		// The original 4-ary A edge fits l only when its first three arms hold one node; the arity
		// drops from 4 to 2.
		assertEquals(l + "(x,w)", m.getReplacement(edge(g, a, "A", "x", "x", "x", "w"), l).toString());
		assertNull(m.getReplacement(edge(g, a, "A", "x", "x", "z", "w"), l));
		assertEquals(2, clean.getRules().size());
	}

	@Test
	void replacementOfAChainedReplacementMapsOriginalEdges() {
		// each round of lhs mergers replaces the label of the previous round
		Grammar g = grammar("s: S ::= A(u1,u2,u3,u4)", "a: A(x,y,z,w) ::= B(x,z,w) x=y", "b: B(p,q,r) ::= C(p,r) p=q",
				"c: C(s,t) ::= c(s,t) s=t");
		GrammarManager m = new GrammarManager(g);
		m.getCleanGrammar();
		Rule a = rule(g, "a");
		// The test takes the replacing rule of a whose lhs label has arity 1. That label must
		// trace back to A, and A(x,x,x,x) must map onto it.
		EdgeLabel l = m.getReplacingRules(a).stream().map(r -> r.getLhs().getLabel()).filter(x -> x.arity() == 1)
				.findAny().get();
		assertSame(A_label(g), m.getOriginalLabel(l));
		assertEquals(l + "(x)", m.getReplacement(edge(g, a, "A", "x", "x", "x", "x"), l).toString());
	}
}
