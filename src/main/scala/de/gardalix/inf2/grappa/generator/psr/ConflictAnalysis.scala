package de.gardalix.inf2.grappa.generator.psr

import scala.collection.JavaConverters._
import scala.collection.mutable.Buffer

import de.gardalix.inf2.grappa.generator.common.AnalysisStage
import de.gardalix.inf2.grappa.util.algorithm.SCComponents

/**
 * Finds LR-conflicts in a PSR automaton.
 * @param analysis the analysis object
 */
class ConflictAnalysis(analysis: PSRAnalysis) extends AnalysisStage(analysis, "Conflict analysis") {
  private val conflicts: Buffer[Conflict] = Buffer.empty
  def getConflicts: Seq[Conflict] = conflicts

  private def auto = analysis.getAutomaton

  override protected def analyze(): Unit = {
    // Without a CFA there are no states to check.
    if (auto == null) {
      out.println("Skipping conflict analysis because there is no CFA.")
    }
    else {
      timer.start()
      checkConflicts()
      timer.stop()
    }
  }

  /**
   * Two triggers of a state are in conflict if each of them can be applied before the other one.
   * The conflicting triggers of a state are therefore the strongly connected components
   * (with more than one trigger) of the relation given by {@code <}.
   */
  private def checkConflicts(): Unit = {
    for (s <- auto.states) {
      val triggers = analysis.triggers(s)
      // A state with fewer than two triggers cannot have a conflict.
      if (triggers.size > 1) {
        // We calculate the strongly connected components.
        val sccs = new SCComponents(triggers.asJava, (trigger: Trigger) => triggers.filter(trigger < _).asJava)
          for (p <- sccs.getComponents.asScala.map(_.asScala) if p.size > 1) {
            val conflict = new Conflict(s.no, p.toSet)
            conflicts += conflict
            // Under GPSR a conflict is only a warning.
            if(analysis.getOptions.getGPSROption) analysis.addWarning(conflict.toString)
            else analysis.addFailure(conflict.toString)
          }
        }
      }
    }

  private def output(): Unit = {
    for ((i, cs) <- conflicts.groupBy(_.stateIndex).toSeq.sortBy(_._1)) {
      var header = "State %2d: ".format(i)
      for (conflict <- cs) {
        val msg = conflict.triggers.map(_.triggerToString).mkString("conflict between {", ", ", "}")
        out.println(header + msg)
        // Turns every character into a space so later lines align under the first, e.g. "State  3:
        // " becomes ten spaces.
        header = header.replaceAll(".", " ")
      }
    }
  }
}
