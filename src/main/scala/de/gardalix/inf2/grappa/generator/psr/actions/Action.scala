package de.gardalix.inf2.grappa.generator.psr.actions

import scala.collection.immutable

import de.gardalix.inf2.grappa.util.{IndentWriter, Printable}
import de.gardalix.inf2.grappa.generator.psr.{PseudoNode, Trigger}

sealed trait SelectorElement

/**
 * A group of actions, consisting of a sequence of actions to execute and
 * eventually a seq of references between the actions.
 */
sealed trait GroupElement {
  def elements: immutable.Seq[Action]
}

case class Action(findEdge: FindEdge, trigger: Trigger, checks: Seq[(PseudoNode, Int)]) extends SelectorElement {
  /**
   * A null findEdge is left out of the text.
   */
  override def toString = (if (findEdge != null) findEdge + " " else "") + trigger.triggerToString + (if (checks.nonEmpty) " if " + (checks mkString " & ") else "")
}

/**
 * An unordered group of actions
 */
case class ActionGroup (elements: immutable.Seq[Action], rel: immutable.Seq[(Action,Action)])
  extends OrderedContainer[Action] with GroupElement
{
  // All actions must share the first action's findEdge; an empty group passes, since no element is
  // tested.
  require(elements.forall(_.findEdge == findEdge))

  /**
   * Throws on an empty group, because head is taken.
   */
  def findEdge = elements.head.findEdge

  override def printTo (out: IndentWriter) {
    out.print("actions ")
    super.printTo(out)
  }
}

object ActionGroup {
  /**
   * Built this way, a group has no relations.
   */
  def apply(el: Action*) = new ActionGroup(el.toIndexedSeq, immutable.Seq.empty)
}

case class Cycle(elements: immutable.Seq[Action]) extends SelectorElement with GroupElement with Printable {
  override def printTo(out: IndentWriter): Unit = {
    Printable.print(out, "cycle", elements)
  }
}
