/*
 * Models the actions of the automaton: a shift trigger follows a transition, a reduce trigger
 * applies a reduction, and each fires on one pseudo-literal. The companion extractors let pattern
 * matches pull out a shift's transition or a trigger's reduction.
 */
package de.gardalix.inf2.grappa.generator.psr

import de.gardalix.inf2.grappa.chr.Literal

trait Trigger {

  type PseudoLit = Literal[PseudoNode]

  /**
   * a < b holds when any literal in b's follow set also lies in a's followAll set.
   */
  def <(that: Trigger) = that.follow.exists(followAll.contains)

  def follow: scala.collection.Set[PseudoLit]

  def followAll: scala.collection.Set[PseudoLit]
  def triggerToString: String
  // the pseudo edge that fires this trigger
  def edge: PseudoLit

  def isReduce: Boolean = false
  def isShift: Boolean = false
}

trait ShiftTrigger extends Trigger {
  def followAllAfter: scala.collection.Set[PseudoLit]

  def trans: Transition

  override def triggerToString = s"shift ${edge} --> ${trans.target.no}"
  override def isShift = true
}

/**
 * A trigger for a reduction in the PSR automaton.
 */
trait ReduceTrigger extends Trigger {
  def reduction: Reduction[Parameter]

  override def edge = reduction.nt
  def isAccept: Boolean

  override def triggerToString = {
    val header = if (isAccept) "accept" else "reduce"
    s"${header} ${reduction.rule.getName} -> ${edge}"
  }

  override def isReduce = true
}

object ShiftTrigger {
  def unapply(t: ShiftTrigger): Option[Transition] = Some(t.trans)
}

object ReduceTrigger {
  def unapply(t: ReduceTrigger): Option[Reduction[Parameter]] = Some(t.reduction)
}
