/*
 * Command-line options of the PSR parser generator, read through args4j annotations on private
 * fields. The constructor hands the arguments to processArgs, which fills the fields, and the
 * getters return them unchanged. Through depends, -memo needs -gpsr and -gpsr needs -simple. When
 * an option is not given, a flag stays false, followOption stays 0, latexPath stays null and
 * maxOption stays -1.
 */
package de.gardalix.inf2.grappa.generator.psr;

import java.io.File;

import org.kohsuke.args4j.Option;

import de.gardalix.inf2.grappa.generator.common.GeneratorOptions;
import de.gardalix.inf2.grappa.util.GrappaException;

/**
 * Options of the PSR parser generator.
 */
public class PSROptions extends GeneratorOptions {
	/**
	 * The same constants serve as option names and in depends lists, so renaming one renames it in
	 * both places.
	 */
	protected static final String SIMPLE_OPT = "-simple";
	protected static final String GPSR_OPT = "-gpsr";
	protected static final String MEMO_OPT = "-memo";
	protected static final String PARAMS_OPT = "-params";
	protected static final String NOHASH_OPT = "-nohash";
	protected static final String NOSTARTNODES_OPT = "-nostartnodes";
	protected static final String FAILATEND_OPT = "-failatend";
	protected static final String CLEAN_OPT = "-clean";
	protected static final String LATEX_OPT = "-latex";
	protected static final String CFASTAT_OPT = "-cfastat";
	protected static final String CFA_OPT = "-cfa";
	protected static final String ALLPARAMS_OPT = "-allparams";
	protected static final String MAPPING_OPT = "-mapping";
	protected static final String FOLLOW_OPT = "-follow";
	protected static final String MAX_OPT = "-max";
	protected static final String GLUING_OPT = "-gluing";
	protected static final String TRACE_OPT = "-trace";

	@Option(name = SIMPLE_OPT, usage = "generates a simple PSR parser (sPSR) instead of a lookahead PSR parser (lPSR); allows contextual grammars.")
	private boolean simpleOption;

	/**
	 * args4j uses depends to reject -gpsr unless -simple is given as well.
	 */
	@Option(name = GPSR_OPT, depends = { SIMPLE_OPT }, usage = "generates a generalized PSR parser (GPSR); conflicts are only warnings (requires -simple).")
	private boolean gpsrOption;

	/**
	 * The dependencies chain: -memo needs -gpsr, which in turn needs -simple.
	 */
	@Option(name = MEMO_OPT, depends = { GPSR_OPT }, usage = "generates a memoizing GPSR parser (mGPSR) (requires -gpsr).")
	private boolean memoOption;

	@Option(name = PARAMS_OPT, usage = "states keep all their parameters (lpPSR, spPSR).")
	private boolean paramsOption;

	@Option(name = NOHASH_OPT, usage = "generates no hash graph class; edges are looked up at single nodes.")
	private boolean noHashOption;

	@Option(name = NOSTARTNODES_OPT, usage = "does not identify start nodes.")
	private boolean noStartNodesOption;

	@Option(name = FAILATEND_OPT, usage = "runs all stages even after failures.")
	private boolean failAtEndOption;

	@Option(name = CLEAN_OPT, usage = "prints the cleaned grammar when the grammar has to be cleaned.")
	private boolean showCleanGrammar;

	/**
	 * Stays null when the option is absent; the value can be either a file or a directory.
	 */
	@Option(name = LATEX_OPT, metaVar = "<file>", usage = "writes the automaton as LaTeX to this file (or into this directory).")
	private File latexPath;

	@Option(name = CFASTAT_OPT, usage = "prints the numbers of states, items and transitions of the CFA.")
	private boolean showCFAStatisticsOption;

	@Option(name = CFA_OPT, usage = "prints the CFA (with its items under -v).")
	private boolean showAutomatonOption;

	@Option(name = ALLPARAMS_OPT, usage = "shows all parameters of the states in the CFA GraphML.")
	private boolean allParamsOption;

	@Option(name = MAPPING_OPT, usage = "shows the parameter mappings in the printed CFA.")
	private boolean mappingOption;

	/**
	 * An int without an initializer, so it is 0 unless the option is given.
	 */
	@Option(name = FOLLOW_OPT, metaVar = "<n>", usage = "level of follow and lookahead diagnostics.")
	private int followOption;

	/**
	 * The initializer gives the unlimited default, -1; any value passed on the command line
	 * replaces it.
	 */
	@Option(name = MAX_OPT, metaVar = "<n>", usage = "maximum number of CFA states (default: unlimited).")
	private int maxOption = -1;

	@Option(name = GLUING_OPT, usage = "GPSR: reduces without checking that the edges visiting created nodes are consumed.")
	private boolean gluingOption;

	@Option(name = TRACE_OPT, usage = "the generated parser traces its actions.")
	private boolean traceOption;

	/**
	 * processArgs runs in the constructor body, after the field initializers, so the -1 default of
	 * maxOption is already set when the arguments may overwrite it.
	 */
	public PSROptions(String... args) throws GrappaException {
		processArgs(args);
	}

	public boolean getSimpleOption() {
		return simpleOption;
	}

	public boolean getGPSROption() {
		return gpsrOption;
	}

	public boolean getMemoOption() {
		return memoOption;
	}

	public boolean getParamsOption() {
		return paramsOption;
	}

	public boolean getNoHashOption() {
		return noHashOption;
	}

	public boolean getNoStartNodesOption() {
		return noStartNodesOption;
	}

	public boolean getFailAtEndOption() {
		return failAtEndOption;
	}

	public boolean getShowCleanGrammar() {
		return showCleanGrammar;
	}

	/**
	 * Null when -latex was not given.
	 */
	public File getLaTeXPath() {
		return latexPath;
	}

	public boolean getShowCFAStatisticsOption() {
		return showCFAStatisticsOption;
	}

	public boolean getShowAutomatonOption() {
		return showAutomatonOption;
	}

	public boolean getAllParamsOption() {
		return allParamsOption;
	}

	public boolean getMappingOption() {
		return mappingOption;
	}

	public int getFollowOption() {
		return followOption;
	}

	public int getMaxOption() {
		// -1 unless -max was given; the usage text calls this default unlimited.
		return maxOption;
	}

	public boolean getGluingOption() {
		return gluingOption;
	}

	public boolean getTraceOption() {
		return traceOption;
	}
}
