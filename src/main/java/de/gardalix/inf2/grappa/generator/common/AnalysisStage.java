package de.gardalix.inf2.grappa.generator.common;

import java.io.PrintStream;

import de.gardalix.inf2.grappa.chr.Grammar;
import de.gardalix.inf2.grappa.chr.IGrammarManager;
import de.gardalix.inf2.grappa.util.Timer;

/**
 * One stage of a parser generator, run on the analysis object in the order of the generator's
 * stage list.
 */
public abstract class AnalysisStage<A extends IParsingAnalysis> {
	protected final A analysis;
	protected final Timer timer = new Timer();
	/**
	 * Where the stage prints its report.
	 */
	public final PrintStream out = System.out;
	private final String title;

	public AnalysisStage(A analysis, String title) {
		this.analysis = analysis;
		this.title = title;
	}

	protected abstract void analyze();

	public void run() {
		analyze();
	}

	public String getTitle() {
		return title;
	}

	public A getAnalysis() {
		return analysis;
	}

	protected IGrammarManager getGrammarManager() {
		return analysis.getGrammarManager();
	}

	protected Grammar getOriginalGrammar() {
		return getGrammarManager().getOriginalGrammar();
	}

	protected Grammar getCleanGrammar() {
		return getGrammarManager().getCleanGrammar();
	}
}
