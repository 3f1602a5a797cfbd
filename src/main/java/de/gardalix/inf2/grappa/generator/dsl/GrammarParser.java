package de.gardalix.inf2.grappa.generator.dsl;

import de.gardalix.inf2.grappa.chr.Grammar;
import de.gardalix.inf2.grappa.util.MessageBoard;

import java.io.InputStream;
import java.util.Properties;

/**
 * Reads a grammar file.
 */
public interface GrammarParser {

	/**
	 * Parses the grammar file {@code in}. Problems go into {@code errors}; the options of the file
	 * go into {@code properties}.
	 *
	 * @return the grammar, or null if the file has errors
	 */
	Grammar parseFile(InputStream in, MessageBoard errors, Properties properties);
}
