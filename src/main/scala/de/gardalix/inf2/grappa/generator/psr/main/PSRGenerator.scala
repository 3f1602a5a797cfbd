/*
 * Drives parser generation: main reads the options and picks the simple or the lookahead
 * generator. That generator's run first loads the grammar, using a cleaned one instead if the
 * grammar has joined nonterminal arms or node-merging rules. It then executes each analysis stage
 * in order, emits the generated parser and optional LaTeX, and ends with a GrappaException if any
 * failure was recorded. The stage objects are shared fields that subclasses arrange into their own
 * stage lists, and the getters expose their results to later stages.
 */
package de.gardalix.inf2.grappa.generator.psr.main

import de.gardalix.inf2.grappa.generator.psr.actions.SeqElement

import scala.collection.JavaConverters.asScalaBufferConverter
import de.gardalix.inf2.grappa.GrappaInfo
import de.gardalix.inf2.grappa.chr.Grammar
import de.gardalix.inf2.grappa.chr.IGrammarManager
import de.gardalix.inf2.grappa.chr.Rule
import de.gardalix.inf2.grappa.chr.TrivialGrammarManager
import de.gardalix.inf2.grappa.generator.common.ParsingAnalysis
import de.gardalix.inf2.grappa.generator.common.Profile
import de.gardalix.inf2.grappa.generator.common.ProfileAnalysis
import de.gardalix.inf2.grappa.generator.common.StartNodeSpec
import de.gardalix.inf2.grappa.generator.common.StartNodesAnalysis
import de.gardalix.inf2.grappa.generator.psr.Automaton
import de.gardalix.inf2.grappa.generator.psr.AutomatonStage
import de.gardalix.inf2.grappa.generator.psr.Conflict
import de.gardalix.inf2.grappa.generator.psr.ConflictAnalysis
import de.gardalix.inf2.grappa.generator.psr.LaTeX
import de.gardalix.inf2.grappa.generator.psr.PSRAnalysis
import de.gardalix.inf2.grappa.generator.psr.PSROptions
import de.gardalix.inf2.grappa.generator.psr.State
import de.gardalix.inf2.grappa.generator.psr.actions.FindEdge
import de.gardalix.inf2.grappa.generator.psr.actions.StateActions
import de.gardalix.inf2.grappa.generator.psr.code.PSRCodeGenerator
import de.gardalix.inf2.grappa.util.Debug
import de.gardalix.inf2.grappa.util.Debug.Facility
import de.gardalix.inf2.grappa.util.GrappaException
import de.gardalix.inf2.grappa.chr.GrammarManager

abstract class PSRGenerator(val options: PSROptions) extends ParsingAnalysis with PSRAnalysis {
	protected val startNodes = new StartNodesAnalysis(this)
	protected val automatonStage = new AutomatonStage(this)
	protected val conflictAnalysis = new ConflictAnalysis(this)
	protected val profileAnalysis = new ProfileAnalysis(this)
	protected val stateActionAnalysis = new StateActions(this)
	protected val parserGenerator = new PSRCodeGenerator(this)
    val parserType: String

	/**
	 * With the no-start-nodes option every rule gets an empty spec list, so the start-node stage's
	 * result is ignored even if that stage ran.
	 */
	override def getStartNodesSpec(p: Rule): java.util.List[StartNodeSpec] = (
	        if (options.getNoStartNodesOption) java.util.Collections.emptyList[StartNodeSpec](); else
	        startNodes.getStartNodesSpec(p))

	def getAutomaton: Automaton = automatonStage.getAutomaton
	def getConflicts: Seq[Conflict] = conflictAnalysis.getConflicts
	def getOptions(): PSROptions = options
	/**
	 * Stays null until init runs, so getGrammarManager returns null before run has started.
	 */
	private var grammarManager: IGrammarManager = _
	override def getGrammarManager(): IGrammarManager = grammarManager
	def getProfiles: Set[Profile] = profileAnalysis.getProfiles
	def getActions(s: State): Seq[SeqElement] = stateActionAnalysis.getActions(s)
	def getMultiMatches: Seq[FindEdge] = stateActionAnalysis.getMultiMatches()
	private def transformedGrammar: Grammar = {
			val g = readGrammar()
			// A null grammar stops generation at once; a contextual grammar without the simple
			// option only records a failure and continues, so later stages can still report
			// problems.
			if (g == null) { println("Terminated."); throw new GrappaException }
			if (!g.isContextFree && !options.getSimpleOption) {
				addFailure("Contextual grammars are not supported for lPSR parsers")
			}
			// Grammars with neither joined arms nor merging rules are returned as read; otherwise
			// the message printed below names which of the two triggered cleaning.
			if (!g.hasJoinedNontermArms && !g.hasNodeMergingRules) return g;
			if (g.hasJoinedNontermArms)
				if (g.hasNodeMergingRules) print(g.getName + " has merging rules and joined arms")
				else print(g.getName + " has joined arms")
			else if (g.hasNodeMergingRules) print(g.getName + " has merging rules")
			println("; trying cleaned grammar instead");
			val cleaned = new GrammarManager(g).getCleanGrammar
			if (options.getShowCleanGrammar || Debug.test(Facility.GENERAL, 10)) {
			  println("Clean grammar:"); println(cleaned.pretty)
			}
			cleaned
	}

	protected def init() {
		val g = transformedGrammar
		printf("Processing grammar %s using the %s parser generator\n",
		        g.getName, parserType)
		grammarManager = new TrivialGrammarManager(g);
	}
	protected def run() {
		init();
		timer.start();
		// The filter is checked before each stage, so the first recorded failure skips all
		// remaining stages unless the fail-at-end option is set; stages are numbered from 1 in the
		// printed list.
		stages.asScala.withFilter(x ⇒ getNumberOfFailures == 0 || options.getFailAtEndOption)
			  .foreach(x ⇒ { printf("%d) %s\n", stages.indexOf(x)+1, x.getTitle); x.run() })
		timer.stop();
		// Output is produced even when failures occurred; the exception that makes main exit with
		// status 1 comes only afterwards.
		produceOutput("PSR", parserGenerator.getOutput())
		if (options.getLaTeXPath != null)
			new LaTeX(this).generate()
		if (getNumberOfFailures > 0) throw new GrappaException
	}
}

object PSRGenerator {
	def main(args: Array[String]) {
		GrappaInfo.printInfo(System.out, "PSR Parser Generator")
		Debug.setLevelsFromProperties()
		try {
			val options = new PSROptions(args: _*)
			if (options.getHelpOption) options.usage(System.out)
			else generate(options);
		} catch { case e: GrappaException => System.exit(1) }
	}
	def generate(options: PSROptions) {
		// The simple option chooses the simple generator; otherwise the lookahead one is used.
		if (options.getSimpleOption)
			new SimplePSRGenerator(options).run()
		else
			new LookaheadPSRGenerator(options).run()
	}
}
