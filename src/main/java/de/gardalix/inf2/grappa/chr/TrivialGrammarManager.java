/*
 * Manages a grammar that serves unchanged as its own clean grammar: each rule replaces itself, is
 * its own original and keeps its own merging, and each node maps to itself. Lookups of original
 * labels, replacement nodes and fitting variants return null, since this manager makes no
 * replacement labels.
 */
package de.gardalix.inf2.grappa.chr;

import de.gardalix.inf2.grappa.util.datastructure.EqRel;

import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

/**
 * The manager of a grammar that is its own clean grammar.
 */
public class TrivialGrammarManager implements IGrammarManager {

	private final Grammar grammar;

	public TrivialGrammarManager(Grammar grammar) {
		this.grammar = grammar;
	}

	@Override
	public Grammar getOriginalGrammar() {
		return grammar;
	}

	@Override
	public Grammar getCleanGrammar() {
		return grammar;
	}

	@Override
	public List<Rule> getReplacingRules(Rule rule) {
		return Collections.singletonList(rule);
	}

	@Override
	public Rule getOriginalRule(Rule rule) {
		return rule;
	}

	@Override
	public EqRel<Node> merging(Rule rule) {
		return rule.getMerging();
	}

	@Override
	public EdgeLabel getOriginalLabel(EdgeLabel label) {
		return null;
	}

	/** @return {@code edge}, or null if it visits a known node twice */
	@Override
	public Edge getReplacement(Edge edge, EdgeLabel replacementLabel) {
		// Compares the count of known arms with the count of distinct known nodes; for a(x,_,x)
		// these are 2 and 1, so the result is null, while repeated UNKNOWN arms never matter.
		long known = edge.getNodes().stream().filter(Node::isKnown).count();
		return edge.getNodes().stream().filter(Node::isKnown).distinct().count() == known ? edge : null;
	}

	@Override
	public <A> List<A> getReplacementNodes(EdgeLabel replacementLabel, List<A> originalNodes, Predicate<A> isKnown) {
		return null;
	}

	@Override
	public Edge getFittingVariant(Edge edge, EdgeLabel replacementLabel) {
		return null;
	}

	@Override
	public Node getMergedNode(Node n, Rule r) {
		return n;
	}
}
