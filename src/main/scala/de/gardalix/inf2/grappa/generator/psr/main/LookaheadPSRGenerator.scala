/*
 * Builds the lookahead variant of the PSR parser generator: it runs the stages shared with
 * PSRGenerator, with a lookahead transfer stage placed right after automaton construction, builds
 * item sets that carry lookahead, and always allows free edge choice.
 */
package de.gardalix.inf2.grappa.generator.psr.main

import de.gardalix.inf2.grappa.generator.common.AnalysisStage
import de.gardalix.inf2.grappa.generator.common.IParsingAnalysis
import de.gardalix.inf2.grappa.generator.psr.ItemSet
import de.gardalix.inf2.grappa.generator.psr.PSROptions
import de.gardalix.inf2.grappa.generator.psr.StartItem
import de.gardalix.inf2.grappa.generator.psr.lookahead.LookaheadItemSet
import de.gardalix.inf2.grappa.generator.psr.lookahead.LookaheadPSRAnalysis
import de.gardalix.inf2.grappa.generator.psr.lookahead.LookaheadTransfer

class LookaheadPSRGenerator(options: PSROptions) extends PSRGenerator(options) with LookaheadPSRAnalysis {
	private val lookaheadTransfer = new LookaheadTransfer(this)
	/**
	 * Stages run in this list order; lookaheadTransfer is declared above, so it is already
	 * initialized when this list is built, whereas a later declaration would put null into the
	 * list.
	 */
	protected override val stages: java.util.List[AnalysisStage[_ <: IParsingAnalysis]] = java.util.Arrays.asList[AnalysisStage[_ <: IParsingAnalysis]](
			startNodes, profileAnalysis, automatonStage, lookaheadTransfer,
			conflictAnalysis, stateActionAnalysis, parserGenerator)

	override def supportsFreeEdgeChoice(): Boolean = true

	override def makeItemSet(startItem: StartItem): ItemSet = LookaheadItemSet.apply(startItem, this)
	override val parserType = if (options.getParamsOption) "lpPSR" else "lPSR"
}
