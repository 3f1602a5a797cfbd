package de.gardalix.inf2.grappa.generator.common;

import de.gardalix.inf2.grappa.util.IndentWriter;

/**
 * Supplies the writer of one generated class: its compilation unit without the package clause.
 */
public interface ClassGeneratorFactory {
	String getClassName();

	Runnable instantiateGenerator(IndentWriter out);
}
