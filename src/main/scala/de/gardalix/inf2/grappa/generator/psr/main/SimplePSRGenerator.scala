/*
 * Builds the simple PSR parser generator from a stage list that starts with grammar-graph
 * analysis, skips start-node analysis when the no-start-nodes option is set, and runs a separate
 * lookahead analysis after the automaton. Its item sets hold only their start item, and free-edge
 * support comes from a separate analysis object.
 */
package de.gardalix.inf2.grappa.generator.psr.main

import scala.collection.mutable.Buffer
import scala.collection.JavaConverters.bufferAsJavaListConverter
import de.gardalix.inf2.grappa.generator.common.AnalysisStage
import de.gardalix.inf2.grappa.generator.common.GrammarGraphAnalysis
import de.gardalix.inf2.grappa.generator.common.IParsingAnalysis
import de.gardalix.inf2.grappa.generator.psr.ItemSet
import de.gardalix.inf2.grappa.generator.psr.PSROptions
import de.gardalix.inf2.grappa.generator.psr.simple.FreeEdgeChoiceAnalysis
import de.gardalix.inf2.grappa.generator.psr.simple.LookaheadAnalysis
import de.gardalix.inf2.grappa.generator.psr.simple.SimpleItemSet
import de.gardalix.inf2.grappa.generator.psr.StartItem

class SimplePSRGenerator(options: PSROptions) extends PSRGenerator(options) {
	protected val grammarGraphAnalysis = new GrammarGraphAnalysis(this)
	protected val lookaheadAnalysis = new LookaheadAnalysis(this)
	protected val freeEdgeChoiceAnalysis = new FreeEdgeChoiceAnalysis(this)
	
	protected override val stages: java.util.List[AnalysisStage[_ <: IParsingAnalysis]] = {
		val s = Buffer.empty[AnalysisStage[_ <: IParsingAnalysis]]
				s += grammarGraphAnalysis
		if (!options.getNoStartNodesOption) s += startNodes
		// These are appended in run order after the optional start-node stage, with code
		// generation last.
		s += (profileAnalysis, automatonStage, lookaheadAnalysis, conflictAnalysis,
				stateActionAnalysis, parserGenerator)
		s.asJava
	}
	override def supportsFreeEdgeChoice(): Boolean = freeEdgeChoiceAnalysis.supportsFreeEdgeChoice

	override def makeItemSet(startItem: StartItem): ItemSet = SimpleItemSet(IndexedSeq(startItem))
	/**
	 * The GPSR option takes precedence over params: with GPSR, the memo option yields mGPSR and
	 * its absence GPSR; without GPSR, params yields spPSR, else sPSR.
	 */
	override val parserType: String = (
			if (options.getGPSROption) (
					if (options.getMemoOption) "mGPSR"
					else
						"GPSR")
			else
				if (options.getParamsOption) "spPSR"
				else
					"sPSR")
}
