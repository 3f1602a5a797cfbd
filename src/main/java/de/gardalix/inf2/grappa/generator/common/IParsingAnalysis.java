package de.gardalix.inf2.grappa.generator.common;

import java.io.File;
import java.util.List;
import java.util.Properties;
import java.util.function.Supplier;

import de.gardalix.inf2.grappa.chr.Rule;
import de.gardalix.inf2.grappa.generator.common.graph.IGraphEnv;
import de.gardalix.inf2.grappa.graphml.GraphMLSaver;

/**
 * The analysis object that every stage of a parser generator talks to.
 */
public interface IParsingAnalysis extends IGraphEnv, GraphMLSaver {
	GeneratorOptions getOptions();

	/**
	 * The options section of the grammar file.
	 */
	Properties getGrammarOptions();

	List<StartNodeSpec> getStartNodesSpec(Rule rule);

	void addFailure(String msg);

	void addWarning(String msg);

	/**
	 * Writes the contents to the file {@code fileName} in {@code dir}; does nothing (and does not
	 * compute the contents) if {@code dir} is null.
	 */
	void save(File dir, String fileName, Supplier<String> contents);

	boolean supportsFreeEdgeChoice();
}
