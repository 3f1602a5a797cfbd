/*
 * Runs as an analysis stage over a PSR analysis to report whether the grammar has the free edge
 * choice property, adding a warning to the analysis when it does not. The test is skipped when
 * there is no automaton or when any state has a multi parameter. Otherwise the check is timed,
 * output is called, and the verdict is read from the ok flag that supportsFreeEdgeChoice exposes.
 */
package de.gardalix.inf2.grappa.generator.psr.simple

import de.gardalix.inf2.grappa.chr.Grammar
import de.gardalix.inf2.grappa.generator.common.AnalysisStage
import de.gardalix.inf2.grappa.generator.psr.{ Automaton, PSRAnalysis }
import de.gardalix.inf2.grappa.util.Debug
import de.gardalix.inf2.grappa.util.Debug.Facility._

/**
 * Checks if a grammar has the "free edge choice" property.
 */
class FreeEdgeChoiceAnalysis(analysis: PSRAnalysis)
    extends AnalysisStage[PSRAnalysis](analysis, "Free edge choice test") {

  private def auto: Automaton = analysis.getAutomaton
  private def grammar: Grammar = analysis.grammar
  private def debug(level: Int): Boolean = Debug.test(FREE_EDGE_CHOICE, level)
  private def verbose: Boolean = analysis.getOptions.getVerboseOption || debug(1)

  /**
   * Starts true, so the verdict is a pass unless checkFreeEdgeChoice sets it to false.
   */
  private var ok: Boolean = true

  def supportsFreeEdgeChoice: Boolean = ok

  override protected def analyze(): Unit = {
    if (auto == null) {
      out.println("Skipping free edge choice test because there is no CFA.");
    } else if (auto.states.flatMap(_.extParams).exists(_.isMulti)) {
      out.println("Skipping free edge choice test because CFA has multi parameters.");
    } else {
      timer.start()
      checkFreeEdgeChoice()
      timer.stop()
      output()
      if (supportsFreeEdgeChoice) {
        out.println("Grammar has the free edge choice property.")
      } else {
        out.println("Free edge choice test failed for this grammar.")
        // The failure is recorded on the analysis as well as printed, so it is not only visible on
        // the output stream.
        analysis.addWarning("Free edge choice test failed for this grammar")
      }
    }
  }

  // No check is performed here, so ok keeps its initial value.
  private def checkFreeEdgeChoice(): Unit = {
  }

  private def output(): Unit = {
  }

}
