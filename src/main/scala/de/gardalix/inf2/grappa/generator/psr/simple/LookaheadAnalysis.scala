/*
 * For every automaton state that has reductions or outgoing terminal transitions, this stage
 * computes three lookahead sets per item (follow, follow*, follow+). It first gathers the
 * parameters bound below each item, then fills each map by repeating passes over the state's item
 * graph until it stops growing. Items without parents fall back to the follow analysis, with nodes
 * translated by followConvert. The resulting sets are attached as shift triggers on terminal
 * transitions and as reduce triggers on reductions, and are printed when the follow option is
 * positive.
 */
package de.gardalix.inf2.grappa.generator.psr.simple

import de.gardalix.inf2.grappa.chr.{Edge, Literal, RuleHelper}
import de.gardalix.inf2.grappa.generator.common.AnalysisStage
import de.gardalix.inf2.grappa.generator.psr._

import scala.collection.mutable

class LookaheadAnalysis(analysis: PSRAnalysis) extends AnalysisStage[PSRAnalysis](analysis, "Lookahead analysis") {

  type PseudoLit = Literal[PseudoNode]

  private def auto = analysis.getAutomaton
  private def fa = analysis.followAnalysis

  /**
   * True when the label is not in grammar.toEps, so the literal cannot be skipped by deriving
   * nothing.
   */
  private def notToEps(lit: Edge) = !analysis.grammar.toEps.contains(lit.label)

  override protected def analyze() =
    // With no automaton, no triggers are set and nothing is printed.
    if (auto == null)
      out.println ("Skipping lookahead analysis because there is no CFA.")
    else {
      timer.start()

      // States with neither reductions nor terminal transitions are skipped because no trigger
      // would be attached to them.
      for (state <- auto.states
        if state.reductions.nonEmpty || auto.outgoing(state).exists(_.edge.label.isTerminal)) {
        computeTriggers(state)
      }

      timer.stop()
      if (analysis.getOptions.getFollowOption > 0) output()
    }

  private def computeTriggers(implicit state: State): Unit = {
    val fMap = mutable.Map.empty[Item, mutable.Set[PseudoLit]]
    val fTimesMap = mutable.Map.empty[Item, mutable.Set[PseudoLit]]
    val fPlusMap = mutable.Map.empty[Item, mutable.Set[PseudoLit]]
    implicit val itemSet = state.itemSet.asInstanceOf[SimpleItemSet]
    implicit val item2AllParamsDown = mutable.Map.empty[Item, mutable.Set[Parameter]]

    def follow(item: Item) = fMap.getOrElseUpdate(item, mutable.Set.empty)

    def followTimes(item: Item) = fTimesMap.getOrElseUpdate(item, mutable.Set.empty)

    def followPlus(item: Item) = fPlusMap.getOrElseUpdate(item, mutable.Set.empty)

    for (item <- itemSet.allItems) {
      // Seeds each item with the parameters bound to its own right-hand-side nodes.
      item2AllParamsDown.put(item, mutable.Set.empty[Parameter] ++ params(item))
    }
    // Pulls children's sets upward until nothing grows, so each item ends up holding the
    // parameters of itself and all its descendants; followConvert relies on this.
    fixpoint(item2AllParamsDown, { item =>
      val set = item2AllParamsDown(item)
      for (child <- itemSet.nodes(item).children) {
        set ++= item2AllParamsDown(child.item)
      }
    })

    fixpoint(fMap, { item =>
      val set = follow(item)
      // A terminal item's follow is just the pseudo-literals matching the terminal it is about to
      // read.
      if (item.isTerminal) {
        set ++= matchingPseudoLits(item.future.head)(state, item)
      }
      else {
        // Drop the literal at the item's position; only what comes after it is lookahead.
        val rest = item.future.drop(1)
        val index = rest.indexWhere(notToEps)
        // Scan up to and including the first literal that cannot vanish; if every remaining
        // literal can vanish, the parents' follow, or faFollow at a root, is added as well.
        if (index >= 0) {
          for (lit <- rest.take(index+1)) {
            for (l <- matchingPseudoLits(lit)(state, item)) {
              set ++= faDerivable(l)(state, item)
            }
          }
        }
        else {
          for (lit <- rest) {
            for (l <- matchingPseudoLits(lit)(state, item)) {
              set ++= faDerivable(l)(state, item)
            }
          }
          val parents = itemSet.nodes(item).parents
          for (parent <- parents) set ++= follow(parent.item)
          if (parents.isEmpty) {
            set ++= faFollow(item)
          }
        }
      }
    })

    // follow* ignores vanishing and collects every later literal; a terminal item also includes
    // its own next terminal.
    fixpoint(fTimesMap, { item =>
      val set = followTimes(item)
      for (lit <- (if (item.isTerminal) item.future else item.future.drop(1))) {
        for (l <- matchingPseudoLits(lit)(state, item)) {
          set ++= faDerivable(l)(state, item)
        }
      }
      val parents = itemSet.nodes(item).parents
      for (parent <- parents) set ++= followTimes(parent.item)
      if (parents.isEmpty) {
        set ++= faFollowAll(item)
      }
    })

    // follow+ is built only for terminal items, from the literals after the terminal plus the
    // parents' follow* sets (not follow+).
    fixpoint(fPlusMap, { item =>
      if (item.isTerminal) {
        val set = followPlus(item)
        for (lit <- item.future.drop(1)) {
          for (l <- matchingPseudoLits(lit)(state, item)) {
            set ++= faDerivable(l)(state, item)
          }
        }
        val parents = itemSet.nodes(item).parents
        for (parent <- parents) set ++= followTimes(parent.item)
        if (parents.isEmpty) {
          set ++= faFollowAll(item)
        }
      }
    })

    // finally, set the triggers
    for (tr <- auto.outgoing(state) if tr.edge.label.isTerminal) {
      // Collects the items of this state that lead, through this transition, to the target state's
      // kernel items.
      val shiftItems = (for (ki <- tr.target.itemSet.kernel; i <- tr.from(ki)) yield i).toSet

      tr.setTrigger(new ShiftTrigger {
        override val edge = tr.edge
        override val trans = tr
        override val follow = shiftItems.flatMap(fMap)
        override val followAll = shiftItems.flatMap(fTimesMap)
        override val followAllAfter = shiftItems.flatMap(fPlusMap)
      })
    }

    for (red <- state.reductions) {
      state.addReduceTrigger(new ReduceTrigger {
        override val reduction = red
        // A reduction of the grammar's start symbol marks acceptance.
        override val isAccept = red.nt.label == analysis.grammar.getStart
        override val follow = red.items.flatMap(fMap)
        override val followAll = red.items.flatMap(fTimesMap)
      })
    }
  }

  private def matchingPseudoLits(e: Edge)(implicit state: State, item: Item) =
    state.matchingPseudoLits(e, item)

  
  private def faDerivable(l: PseudoLit)(implicit state: State, item: Item) = {
    // A terminal pseudo-literal derives only itself.
    if (l.label.isTerminal)
      Set(l)

    else {
      lazy val allKnown: Set[PseudoNode] = state.allParams.toSet

      // A known index becomes the literal's own node; OtherNode may become unread, old, or any
      // state parameter except the nodes it excludes.
      fa.derivableMap(l.label).flatMap(x => x.cartesian {
        case UnreadNode => List(UnreadNode)
        case i: Known => List(l.nodes(i.i))
        case OtherNode(not) => UnreadNode :: OldNode :: (allKnown -- not.map(l.nodes)).toList
      })
    }
  }

  private def followConvert(item: Item)
                           (implicit item2AllParamsDown: Item => collection.Set[Parameter], state: State): MNode => List[PseudoNode] = {
    // Parameters that neither this item nor its descendants bind; only these may stand for an old
    // node.
    lazy val otherParams = (state.allParams.toSet -- item2AllParamsDown(item)).toList
    lazy val oldNodeCandidates = OldNode :: otherParams
    lazy val contextNodeCandidates = UnreadNode :: oldNodeCandidates

    // A bound left-hand-side node maps to its parameter. An unbound context node may be unread,
    // old or another parameter, and any other unbound node is unread.
    def lhsNode(i: Int) = {
      val n = item.rule.getLhs.nodes(i)
      item.getSource(n) match {
        case Some(src) => List(state.src2Param(src))
        case None =>
          if (item.context(n))  contextNodeCandidates
          else List(UnreadNode)
      }
    }

    _ match {
      case UnreadNode => List(UnreadNode)
      case OldNode => oldNodeCandidates
      case i: Known => lhsNode(i.i)
      case OtherNode(not) =>
        // Parameters bound to the excluded left-hand-side nodes cannot be chosen.
        val dontUse =
          not.map(RuleHelper.lhsNodes(item.rule))
            .flatMap(n => item.getSource(n))
            .map(src => state.src2Param(src))
        UnreadNode :: OldNode :: (state.allParams.toSet -- dontUse).toList
    }
  }

  private def faFollow(item: Item)
                      (implicit item2AllParamsDown: Item => collection.Set[Parameter], state: State) = {
    fa.followMap(item.rule.getLhs.label).flatMap(l => l.cartesian(followConvert(item)))
  }

  private def faFollowAll(item: Item)
                      (implicit item2AllParamsDown: Item => collection.Set[Parameter], state: State) = {
    fa.followAllMap(item.rule.getLhs.label).flatMap(l => l.cartesian(followConvert(item)))
  }
  
  /**
   * Runs iterate over all items until the total set size stops growing. Sets only ever gain
   * members, so this terminates; the -1 start forces at least one pass. For example, totals 0, 3,
   * 5, 5 stop after the fourth pass.
   */
  private def fixpoint[A](map: mutable.Map[Item, mutable.Set[A]], iterate: Item => Unit)
                         (implicit itemSet: SimpleItemSet):  Unit = {
    var oldSize = -1
    var curSize = 0

    while (curSize > oldSize) {
      oldSize = curSize
      for (item <- itemSet.allItems) iterate(item)
      curSize = map.values.map(_.size).sum
    }
  }

  private def params(item: Item)(implicit state: State) =
    RuleHelper.rhsNodes(item.rule)
      .flatMap(n => item.getSource(n))
      .map(src => state.src2Param(src))

  private def output(): Unit = {
    // Sorting the string forms keeps the printed output stable between runs.
    def show(s: Iterable[Any]) = s.map(_.toString).toSeq.sorted.mkString(" ")

    for (state <- auto.states) {
      out.println(s"State ${state.no}:")

      for (trans <- auto.outgoing(state) if trans.edge.label.isTerminal) {
        out.println("  " + trans.triggerToString)
        out.println(s"    follow  = ${show(trans.follow)}")
        out.println(s"    follow* = ${show(trans.followAll)}")
        out.println(s"    follow+ = ${show(trans.followAllAfter)}")
      }
      for (trigger <- state.reduceTriggers) {
        out.println("  " + trigger.triggerToString)
        out.println(s"    follow  = ${show(trigger.follow)}")
        out.println(s"    follow* = ${show(trigger.followAll)}")
      }
    }
  }
}
