/*
 * Defines the symbolic nodes used in the analysis: fixed placeholders, parameters, node matchers
 * and node sources. Parameters print through a caller-supplied mapper, while the other nodes print
 * fixed glyphs or their own fields. ExtParameter holds mutable multi state that setMulti can
 * switch on.
 */
package de.gardalix.inf2.grappa.generator.psr
import de.gardalix.inf2.grappa.chr._

/* - - - - - Symbolic nodes - - - - - */

/* Parameters *are* known before evaluating the body, but unknown when
 * compiling. Non-parameter pseudo nodes are only used within the
 * reinforcement system (but be careful with half-reinforced analysis!)
 */
sealed trait PseudoNode extends AnalysisNode {
  def isMulti = false
  def isKnownBefore = false
}

case object UnreadNode extends PseudoNode with NodeMatcher with PNode {
  override def mkString(mapper: Parameter => String) = "-"
}
case object DependentNode extends AnalysisNode {
  override def mkString(mapper: Parameter => String) = "⨂"
}
case object OldNode extends PseudoNode with MNode {
  override def mkString(mapper: Parameter => String) = "●"
}

sealed trait Parameter extends PseudoNode {
  override def isKnownBefore = true
  override def mkString(mapper: Parameter => String) = mapper(this)
}

object Parameter {
  /**
   * Pairs the parameter with its current multi flag, so a match can branch on it; for ExtParameter
   * this flag can change after setMulti.
   */
  def unapply(p: Parameter): Option[(Parameter, Boolean)] = Some((p, p.isMulti))
}

case class ContextNode(not: Set[NodeSource]) extends NodeMatcher {
  override def toString = not.mkString("¬{",",","}")
}

class ExtParameter(val index: Int, val refs: Set[LhsNodeRef]) extends Parameter {
  require(index >= 0)
  /**
   * Starts false and is only ever set to true, with no way to reset it.
   */
  private var multi: Boolean = false

  override def isMulti = multi
  // marks this parameter as multi; true if it was not multi before
  private[psr] def setMulti(): Boolean = {
    val wasMulti = multi
    multi = true
    ! wasMulti
  }

  override def toString = s"<p$index>"
}

sealed trait NodeSource extends NodeMatcher {
  /**
   * By default the offset is ignored; Relative(2,1) + 3 gives Relative(5,1), while an LhsNodeRef
   * returns itself.
   */
  def +(add: Int): NodeSource = this
}

sealed trait MNode
sealed trait NodeMatcher
sealed trait PNode extends MNode

case class Known(i: Int) extends PNode {
  override def toString = i.toString
}
case class OtherNode(butNot: Set[Int]) extends PNode {
  /**
   * An empty set prints "Any"; Set(1,2) prints ¬{1,2}.
   */
  override def toString = if(butNot.isEmpty) "Any" else butNot.mkString("¬{",",","}")
}

case class Relative(edgePos: Int, arm: Int) extends NodeSource with Parameter {
  override def toString = s"$edgePos.$arm"
  override def +(add: Int) = Relative(edgePos + add, arm)
}

case class LhsNodeRef(item: KernelItem, node: Node) extends NodeSource {
  /**
   * The node's index in the rule's left-hand-side nodes; indexOf gives -1 when the node is absent,
   * which the require rejects.
   */
  val arm = item.rule.getLhs.nodes.indexOf(node)
  require(arm >= 0)
  override def toString = s"${node}↓"
}
