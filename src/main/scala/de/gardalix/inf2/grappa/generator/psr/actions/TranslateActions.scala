package de.gardalix.inf2.grappa.generator.psr.actions

import scala.collection.mutable

import de.gardalix.inf2.grappa.generator.psr.PseudoNode
import de.gardalix.inf2.grappa.util.IndentWriter
import de.gardalix.inf2.grappa.util.Printable
import de.gardalix.inf2.grappa.util.ordering._

private[actions] object TranslateActions {

  def translate(group: Seq[GroupElement]): Seq[SeqElement] = {
    val seq = mutable.ListBuffer.empty[SeqElement]

    for (e <- group) e match {
      case g: ActionGroup => seq += translate(g)
      case c: Cycle => seq += translate(c)
    }

    seq.toList
  }

  private
  def translate(cycle: Cycle): TreeCycle = {
    val resultBuffer = mutable.ListBuffer.empty[ActionTree]

    // Grouping by edge keeps each tree on a single findEdge, as the require in ActionTree demands.
    for ((edge, actions) <- cycle.elements.groupBy(_.findEdge)
         if edge != null) {

      resultBuffer += reorder(null, actions)
    }

    // Actions without an edge are not grouped; each gets a tree of its own.
    for (action <- cycle.elements if action.findEdge == null)
      resultBuffer += ActionTree(scala.collection.immutable.Seq(action))

    TreeCycle(resultBuffer.toList)
  }

  private
  def translate(group: ActionGroup): ActionTree = {
    reorder(group.order, group.elements)
  }

  private
  def reorder(ord: PartialOrdering[Action], actions: Seq[Action]): ActionTree = {

    // re-order actions according to check order
    val result    = mutable.ListBuffer.empty[Action]
    val map2Ori   = mutable.Map.empty[Action, Action]
    val arms      = actions.flatMap(_.checks.map(_._2)).sorted.distinct

    /** Reorder a sequence of actions, such that their check sequences are
      *   ascending in the given arms
      *
      * @param actions the actions that are to be reordered
      * @param remainingArms the arms that are still considered for sorting the
      *   actions
      * @param arms the arms already ordered
      *
      */
    def order(actions: Seq[Action], remainingArms: Seq[Int],
              arms: List[Int]) {

      if (remainingArms.isEmpty) {
        // Once every arm is used, actions with identical checks would share a group; this assert
        // rejects such duplicates.
        assert(actions.length == 1)

        // actions are ordered according to the arms

        // reorder checks according to their arms ordering
        var newChecks = List.empty[(PseudoNode, Int)]
        arms.foreach { arm =>
          newChecks = actions.head.checks.find(_._2 == arm).get :: newChecks
        }
        val reordered = Action(actions.head.findEdge, actions.head.trigger,
                               newChecks)

        result += reordered
        // This records each reordered copy's original action; ord is mapped through it before
        // fixOrdering.
        map2Ori += (reordered -> actions.head)

        return
      }

      // largest number of actions sharing the same check for the given arm
      def size(arm: Int): Int
        = actions.groupBy(_.checks.find(_._2 == arm))
                 .map(_._2.size)
                 ./:(0)(_ max _)

      // choose the arm to order
      val best
        = remainingArms.map(size).zip(remainingArms)
                       .reduceLeft((a, b) => if (a._1 >= b._1) a else b)._2

      val remainingArms2 = remainingArms.filter(_ != best)

      val arms2 = best :: arms

      val groups = actions.groupBy(_.checks.find(_._2 == best))
      for ((key, subseq) <- groups) {
        assert(key.nonEmpty) // or: actions must be total-ordered wrt arms
        order(subseq, remainingArms2, arms2)
      }

    }

    order(actions, arms, List.empty)

    if (ord eq null) {
      ActionTree(result.toList)
    }
    else {
      val y = ord.map(map2Ori).fixOrdering(result).flatMap {
        case Plain(x)        => Some(x)
        // Set markers produce no action and are dropped.
        case _: SetMarker[_] => None
        case GetMarker(_, x) => Some(x)
      }

      ActionTree(y)
    }
  }

}

case class ActionTree(elements: scala.collection.immutable.Seq[Action])
    extends SeqElement {

  require(elements.forall(_.findEdge == findEdge))

  def findEdge = {
    elements.head.findEdge
  }

  override
  def printTo(out: IndentWriter): Unit
    = Printable.print(out, "tree", elements)

}

case class TreeCycle(elements: scala.collection.immutable.Seq[ActionTree])
    extends SeqElement {
  override
  def printTo(out: IndentWriter): Unit
    = Printable.print(out, "cycle", elements)
}

sealed trait SeqElement extends Printable
