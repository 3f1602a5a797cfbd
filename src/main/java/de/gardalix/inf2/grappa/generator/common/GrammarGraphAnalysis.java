package de.gardalix.inf2.grappa.generator.common;

import java.util.Set;

import de.gardalix.inf2.grappa.chr.EdgeLabel;
import de.gardalix.inf2.grappa.chr.Grammar;
import de.gardalix.inf2.grappa.chr.graphml.RuleGraphVisualization;
import de.gardalix.inf2.grappa.chr.graphml.RuleVisualization;

/**
 * Checks the grammar graph (nonterminals and the rules between them): warns about nonterminals
 * that cannot be reached from the start symbol or cannot derive a terminal graph, and with a
 * GraphML directory saves the rules as GraphML.
 */
public class GrammarGraphAnalysis extends AnalysisStage<IParsingAnalysis> {

	public GrammarGraphAnalysis(IParsingAnalysis analysis) {
		super(analysis, "Grammar graph analysis");
	}

	@Override
	protected void analyze() {
		final Grammar g = getOriginalGrammar();
		timer.start();
		final Set<EdgeLabel> reachable = g.reachable(g.getRules());
		final Set<EdgeLabel> productive = g.productive();
		timer.stop();
		for (EdgeLabel nt : g.getAlphabet().getNontermLabels()) {
			if (!reachable.contains(nt))
				analysis.addWarning("Nonterminal " + nt + " is not reachable from " + g.getStart());
			if (!productive.contains(nt))
				analysis.addWarning("Nonterminal " + nt + " does not derive any terminal graph");
		}
		analysis.saveGraphML(g.getName() + "-rules.graphml", new RuleVisualization(g));
		analysis.saveGraphML(g.getName() + "-rulegraph.graphml", new RuleGraphVisualization(g));
	}
}
