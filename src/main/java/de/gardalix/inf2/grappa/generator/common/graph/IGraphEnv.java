package de.gardalix.inf2.grappa.generator.common.graph;

import de.gardalix.inf2.grappa.chr.IGrammarManager;

/**
 * The environment an and/or graph is built in: it supplies the original and the clean grammar.
 */
public interface IGraphEnv {
	IGrammarManager getGrammarManager();
}
