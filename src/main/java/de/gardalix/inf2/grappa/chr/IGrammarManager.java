package de.gardalix.inf2.grappa.chr;

import de.gardalix.inf2.grappa.util.datastructure.EqRel;

import java.util.List;
import java.util.function.Predicate;

/**
 * Relates a grammar to its clean grammar, whose rules neither merge nodes nor
 * have nonterminal edges with joined arms, and whose new nonterminals replace
 * original ones.
 */
public interface IGrammarManager {

	Grammar getOriginalGrammar();

	Grammar getCleanGrammar();

	/** @return the rules of the clean grammar made from the original rule */
	List<Rule> getReplacingRules(Rule rule);

	/** @return the original rule a rule of the clean grammar was made from */
	Rule getOriginalRule(Rule rule);

	/** @return the nodes of the original rule merged by the clean rule */
	EqRel<Node> merging(Rule rule);

	/** @return the label a replacement label stands for, or null */
	EdgeLabel getOriginalLabel(EdgeLabel label);

	/** @return the edge with the replacement label for an original edge, or null if it does not fit */
	Edge getReplacement(Edge edge, EdgeLabel replacementLabel);

	<A> List<A> getReplacementNodes(EdgeLabel replacementLabel, List<A> originalNodes, Predicate<A> isKnown);

	Edge getFittingVariant(Edge edge, EdgeLabel replacementLabel);

	/** @return the node of the clean rule that a node of its original rule became */
	Node getMergedNode(Node n, Rule r);
}
