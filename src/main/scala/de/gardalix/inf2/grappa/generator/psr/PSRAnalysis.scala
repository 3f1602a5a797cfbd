/*
 * Exposes the grammar, start rule, node profiles and parse automaton of an analysis, and derives
 * from them the triggers of a state and the context nodes of a rule; its kernel-item ordering is
 * what item sets sort their kernels by.
 */
package de.gardalix.inf2.grappa.generator.psr

import scala.collection.JavaConverters._

import de.gardalix.inf2.grappa.chr.Grammar
import de.gardalix.inf2.grappa.chr.Node
import de.gardalix.inf2.grappa.chr.Rule
import de.gardalix.inf2.grappa.generator.common.IParsingAnalysis
import de.gardalix.inf2.grappa.generator.common.NodeFlow
import de.gardalix.inf2.grappa.generator.common.StartNodeSpec
import de.gardalix.inf2.grappa.generator.psr.actions.FindEdge
import de.gardalix.inf2.grappa.generator.psr.actions.SeqElement
import de.gardalix.inf2.grappa.generator.util.OccurrenceOrdering

trait PSRAnalysis extends IParsingAnalysis {
  val ordering = new OccurrenceOrdering[KernelItem]
  val lhsNodeRefOrdering = new LhsNodeRefOrdering(ordering)
  lazy val followAnalysis = new FollowAnalysis(this)
  def grammar: Grammar = getGrammarManager.getOriginalGrammar

  /**
   * Lazy, so it is computed once on first use; it takes the first rule whose left-hand label is
   * the start label, and head throws if none exists.
   */
  private lazy val startRule: Rule = grammar.getRules.asScala.filter(_.getLhs.label == grammar.getStart).head
  def getStartNodeSpecs: Seq[StartNodeSpec] = getStartNodesSpec(startRule).asScala
  def getProfiles: Set[de.gardalix.inf2.grappa.generator.common.Profile] 
  /**
   * A state's reduce triggers plus its outgoing automaton transitions whose edge label is
   * terminal.
   */
  def triggers(s: State): collection.Set[Trigger] = s.reduceTriggers ++ getAutomaton.outgoing(s).filter(_.edge.label.isTerminal)

  def contextNodes(rule: Rule): Set[Node] = {
    val lhsNodes = rule.getLhs.nodes
    val matchingProfiles = getProfiles.filter(_.label == rule.getLhs.label)
    // Matches each profile's node flows to left-hand nodes by position, with zip stopping at the
    // shorter list, keeps the CONTEXT ones, and adds the rule's declared context nodes.
    matchingProfiles.flatMap(p => (p.nodeFlow zip lhsNodes) filter (_._1 == NodeFlow.CONTEXT) map (_._2)) ++ rule.getContext.asScala
  }

  def getOptions(): PSROptions
  def getAutomaton: Automaton
  def getConflicts: Seq[Conflict]

  def getActions(s: State): Seq[SeqElement]
  def getMultiMatches: Seq[FindEdge]
  val parserType: String
  
  def makeItemSet(startItem: StartItem): ItemSet
  
}
