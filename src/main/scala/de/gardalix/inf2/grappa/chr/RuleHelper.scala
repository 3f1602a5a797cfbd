/*
 * Exposes a rule's left-hand nodes and right-hand edges and nodes as Scala sequences.
 */
package de.gardalix.inf2.grappa.chr

import scala.collection.JavaConverters._

object RuleHelper {
  def rhs(rule: Rule): Seq[Edge] =
    rule.getRhs.getEdges.asScala

  def rhsNodes(rule: Rule): Seq[Node] =
    rule.getRhs.getNodes.asScala

  def lhsNodes(rule: Rule): Seq[Node] =
    rule.getLhs.getNodes.asScala

}
