/*
 * Builds the automaton from the grammar's single start rule, then reports and checks it. analyze
 * creates a StartItem from that rule and the start node specs, times the Automaton construction,
 * then writes GraphML and, if enabled, statistics or a listing. It adds a failure when any state
 * has a multi parameter, unless the GPSR option is set. parametersNecessary runs only when both
 * automaton debugging and the show option are on. It links parameters through transition
 * assignments and reports cycles and multi parameters.
 */
package de.gardalix.inf2.grappa.generator.psr

import scala.collection.JavaConverters._
import scala.collection.mutable

import de.gardalix.inf2.grappa.generator.common.AnalysisStage
import de.gardalix.inf2.grappa.util.Debug
import de.gardalix.inf2.grappa.util.Debug.Facility
import de.gardalix.inf2.grappa.util.algorithm.SCComponents

/**
 * Constructs an automaton for a PSR grammar.
 *
 * @param analysis the analysis object
 */
class AutomatonStage(analysis: PSRAnalysis) extends AnalysisStage(analysis, "Automaton generator") {
  /**
   * Stays null unless analyze finds exactly one start rule, so getAutomaton returns null after the
   * start-rule failure.
   */
  private var auto: Automaton = _
  def getAutomaton: Automaton = auto

  protected def analyze(): Unit = {
    if (startRules.size == 1) {
      timer.start()
      val startItem = new StartItem(startRules.head, analysis.getStartNodeSpecs.map(_.getNode), analysis)
      auto = Automaton(startItem, analysis)
      timer.stop()
      output()
      // Checked after output, so the automaton is still saved and shown before this failure is
      // added.
      if (auto.states.flatMap(_.extParams).exists(_.isMulti) && !analysis.getOptions.getGPSROption) {
        analysis.addFailure("CFA has multi parameters.")
      }
    }
    else {
      analysis.addFailure(s"Grammar has ${ startRules.size } start rules instead of just one.")
    }
  }

  private def output(): Unit = {
    analysis.saveGraphML(s"${grammar.getName}-auto.graphml", auto)
    if (analysis.getOptions.getShowCFAStatisticsOption) {
      val numStates = auto.states.size
      val numTrans = auto.transitions.size
      // Sums each state's own item set size, so an item present in two states counts twice.
      val numItems = auto.states.map(_.itemSet.allItems.size).sum
      out.println("CFA statistics:")
      out.println("  # states:      %3d".format(numStates))
      out.println("  # items:       %3d".format(numItems))
      out.println("  # transitions: %3d".format(numTrans))
    }
    if (Debug.test(Facility.AUTOMATON, 10) || analysis.getOptions.getShowAutomatonOption) {
      val showItems = analysis.getOptions.getVerboseOption
      out.println("CFA:")
      out.println(auto.toString(showItems))
      if (Debug.test(Facility.AUTOMATON, 10) && analysis.getOptions.getShowAutomatonOption) {
        parametersNecessary()
      }
    }
  }

  /**
   * Zero or several rules whose left side is the grammar's start symbol lead to the failure in
   * analyze instead of an automaton.
   */
  private lazy val startRules = grammar.getRules.asScala.filter(_.getLhs.label == grammar.getStart)

  // Reports parameter cycles and multi parameters of the automaton.
  def parametersNecessary(): Unit = {
    class ParameterNode(val state: Int, val param: ExtParameter) {
      val next: mutable.Set[ParameterNode] = mutable.Set.empty
      override def toString: String = s"$state.$param"
    }

    val nodeMap = mutable.Map[ExtParameter, ParameterNode]()

    // create all nodes in nodeMap
    for (s <- auto.states) {
      for (p <- s.extParams) {
        nodeMap.put(p, new ParameterNode(s.no, p))
      }
    }

    // set all next pointers in nodes
    for (t <- auto.transitions) {
      for (p <- t.target.extParams) {
        // Adds an edge from each parameter assigned to p on this transition to p itself; Relative
        // sources add no edge.
        for (src <- t.assign(p)) {
          src match {
            case source: ExtParameter =>
              nodeMap(source).next += nodeMap(p)
            case _: Relative =>  /* ignore the assignment */
          }
        }
      }
    }

    val scComponents = new SCComponents(nodeMap.values.asJava, (x: ParameterNode) => x.next.asJava)
    val filename = s"${ grammar.getName }-param-dep.graphml"
    analysis.save(analysis.getOptions.getGraphmlPath, filename, () => scComponents.toGraphML.toString)
    val components = scComponents.getComponents.asScala.map(_.asScala)
    // A component needs parameters if it has several nodes, a node in its own next set, or a
    // single multi parameter; a lone non-multi node without a self-edge does not.
    def necessary(c: Seq[ParameterNode]) = c.size > 1 || c.head.next.contains(c.head) || c.head.param.isMulti

    for (c <- components) {
      if (c.size > 1 || c.head.next.contains(c.head)) {
        out.println("Cycle containing " + c.mkString(", "))
      }
      else if (c.head.param.isMulti) {
        out.println(s"Multi parameter ${ c.head }")
      }
    }
    out.println("Needs parameters: " + components.exists(necessary))
  }

  private def grammar = analysis.grammar
}
