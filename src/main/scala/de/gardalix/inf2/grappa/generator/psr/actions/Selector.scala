/*
 * Prepares a parser state's selector for code generation: a list of actions and cycles, plus
 * `rel`, a list of pairs in which the first element must come before the second. `--` drops
 * elements together with every pair that mentions them, and `compressCycles` and
 * `separateDefaultReduction` build new selectors with it. `simplify` takes out one reduction to
 * use as the default, splits what is left into groups of compatible actions, and sorts those
 * groups with `TopSort` using the container's `order`. The default reduction is always placed
 * last.
 */
package de.gardalix.inf2.grappa.generator.psr.actions

import scala.collection.immutable
import collection.mutable.ArrayBuffer
import de.gardalix.inf2.grappa.util.IndentWriter
import de.gardalix.inf2.grappa.generator.psr.Trigger
import de.gardalix.inf2.grappa.generator.psr.OldNode

case class Selector(
    elements: immutable.Seq[SelectorElement],
    rel: immutable.Seq[(SelectorElement, SelectorElement)]
) extends OrderedContainer[SelectorElement] {

    /**
     * A pair is removed if either of its ends is removed, so no pair can refer to an element that
     * is no longer present.
     */
    def -- (remove:Iterable[SelectorElement]):Selector = {
      val other = remove.toSet
      val newElements = elements.filterNot(other.contains)
      val newRel = rel filterNot { case (a,b) => other.contains(a) || other.contains(b) }
      Selector(newElements, newRel)
    }

    def actions = elements.flatMap {
      case a: Action => Some(a)
      case _: Cycle => None
    }

    def cycles = elements.flatMap {
      case _: Action => None
      case c: Cycle => Some(c)
    }

    /**
     * Only the first cycle that has a reduce trigger counts: the `return` leaves the loop there.
     * If there is no such cycle, the selector comes back unchanged.
     */
    def compressCycles: Selector = {

        elements.zipWithIndex foreach {
          case (Cycle(cycleActions), i) if cycleActions.exists(_.trigger.isReduce) =>
            val rest = this -- elements.drop(i)
            // Everything from index i on is flattened into one list of actions, including plain
            // actions that come after the cycle.
            val newCycleActions = elements.drop(i).flatMap {
                case a: Action => Seq(a)
                case c: Cycle => c.elements
            }

            val (shift, reduce) = newCycleActions partition (_.trigger.isShift)
            // Reductions are merged by trigger. For example, two reduce actions with trigger R
            // become a single Action(null, R) with no checks.
            val reduce2 = reduce.map(_.trigger).distinct map { trigger =>
              Action(null, trigger, Seq.empty)
            }
            val reducedCycle = Cycle((shift ++ reduce2).toIndexedSeq)
            // Every element kept ahead of the new cycle is ordered before it, so the merged cycle
            // sorts last.
            val order = rest.elements.map(e => (e, reducedCycle))

            return Selector(rest.elements :+ reducedCycle, rest.rel ++ order)
          case _ =>
        }
        this
    }

    override def printTo(out:IndentWriter) {
        out.print("selector ")
        super.printTo(out)
    }

    def simplify:Seq[GroupElement] =
      separateDefaultReduction match {
        case Some((rest, reduce)) =>
          rest.splitByCompatibility :+ ActionGroup(Action(null, reduce, Seq.empty))
        case None =>
          this.splitByCompatibility
      }

    private def separateDefaultReduction:Option[(Selector, Trigger)] = {

      // True when some member of the group must come before an element outside it, so the group
      // cannot be the final step.
      def hasLater(elems: Seq[SelectorElement]) =
        rel exists { case (earlier, later)
          => (elems contains earlier) && !(elems contains later)
        }

      def result(reduceActions:Seq[Action]) =
            Some((this -- reduceActions, reduceActions.head.trigger))

      // Reduce actions are grouped by trigger, and only groups with no required successor outside
      // the group stay candidates.
      val lastReductions =
          actions.groupBy(_.trigger)
              .map(_._2)
              .filter(_.head.trigger.isReduce)
              .filterNot(hasLater)

      lastReductions.size match {
        case 0 =>
          None
        case 1 =>
          result(lastReductions.head)
        // Ties are broken in this order: groups with an action whose find edge does not select
        // first, then the largest group, then a group with a check on `OldNode`, and otherwise the
        // first group left.
        case _ =>
          // für loops
          val forLoops = lastReductions.filter(_.exists(!_.findEdge.selectFirst))
          val cands = if (forLoops.nonEmpty) forLoops else lastReductions
          val maxSize = cands.map(_.length).max
          val maxReductions = cands.filter(_.length == maxSize)

          if (maxReductions.size == 1) {
              result(maxReductions.head)
          } else {
              // prefer a reduction whose checks refer to OldNode
              def hasUnspec(actions: Seq[Action]) =
                    actions.flatMap(_.checks).exists(_._1 == OldNode)

              maxReductions.find(hasUnspec) match {
                case Some(seq) =>
                    result(seq)
                case None =>
                    result(maxReductions.head)
              }
          }
      }
    }

    private def splitByCompatibility: Seq[GroupElement] = {
      import TopSort._

      topsort(order, split)
    }

    private def split: Seq[GroupElement] = {

      type SelOrder = List[(Action, Action)]

      // If a1 has no predecessors, this is true. If any predecessor is a cycle, it is false.
      def directedCompatibility(a1: Action, a2: Action) =
        order.allLt(a1) forall {
            case a3: Action =>
              // a3 links to a1
              a1.findEdge == a3.findEdge && // compatible find trigger
              order.lt(a2, a3) // a2 links to common predecessor a3
            case _: Cycle =>
              // length one cycle in front of a1
              false
        }

      def compatible(a1: Action, a2: Action) =
        if (a1 == a2) {
          true
        } else {
          // Two different actions whose find edge is null are never compatible.
          a1.findEdge == a2.findEdge && a1.findEdge != null && (
            directedCompatibility(a1, a2) || directedCompatibility(a2, a1)
          )
        }

      // spliting is only necessary if find is not responsible for both
      val splitted: ArrayBuffer[GroupElement] = ArrayBuffer.empty
      for (cyc <- cycles) {
        splitted += cyc
      }

      for ((findEdge, group) <- actions.groupBy(_.findEdge)) {

          // Actions without a find edge each get their own group.
          if (findEdge == null) {
              group foreach (act => {
                  splitted += ActionGroup(act)
              })
          } else {
              var subActions: Vector[Action] = Vector.empty
              var subOrder: SelOrder = Nil

              def makeActionGroup = {
                val actionGroup = ActionGroup(subActions, subOrder)
                subActions = Vector.empty
                subOrder = Nil
                actionGroup
              }

              // Groups are built greedily in order. Once `act` clashes with any collected action,
              // the current group is closed and `act` starts a new one.
              for (act <- group) {
                  if (!subActions.forall(compatible(_, act)))
                      splitted += makeActionGroup

                  subActions :+= act

                  // collect order relations for this sub group
                  for (earlier <- subActions if order.lt(earlier, act)) {
                    subOrder ::= ((earlier, act))
                  }
              }
              splitted += makeActionGroup
          }
      }
      splitted
    }
}
