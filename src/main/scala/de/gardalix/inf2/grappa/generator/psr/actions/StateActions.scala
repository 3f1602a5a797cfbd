/*
 * Turns the triggers of each automaton state into an ordered set of lookup actions, stores the
 * translated result per state, and then collects every find edge that looks up by more than one
 * node. For each state, makeGraph builds a dependency graph over the triggers,
 * optimizeSingleNodeLookup picks a single lookup position for shift edges where it can, and
 * makeAction removes triggers in dependency order, grouping strongly connected leftovers into a
 * Cycle. The buffers remainingTriggerNodes and rootNodes and the map edge2arm are per-state
 * working state shared by these methods, so the calls must run in exactly that order for each
 * state.
 */
package de.gardalix.inf2.grappa.generator.psr.actions

import de.gardalix.inf2.grappa.chr.{Literal => Lit}
import de.gardalix.inf2.grappa.generator.common.AnalysisStage
import de.gardalix.inf2.grappa.generator.psr.{PSRAnalysis, Parameter, PseudoNode, ReduceTrigger, ShiftTrigger, State, Trigger}
import de.gardalix.inf2.grappa.util.{Debug, IndentWriter, Printable}
import de.gardalix.inf2.grappa.util.Debug.Facility
import de.gardalix.inf2.grappa.util.algorithm.SCComponents

import scala.collection.JavaConverters._
import scala.collection.mutable

class StateActions(analysis:PSRAnalysis) extends AnalysisStage[PSRAnalysis](analysis,"State actions optimizer") {
  type PseudoLit = Lit[PseudoNode]
  /**
   * When set, a shift edge may be looked up by any known position, without the uniqueness test in
   * optimizeSingleNodeLookup.
   */
  val forceSingleNodeLookup:Boolean = analysis.getOptions.getGPSROption

  /**
   * One graph node per trigger of the current state; indegree counts the predecessors not yet
   * processed and drops to zero when the node becomes ready.
   */
  private class TriggerNode(val trigger:Trigger) {
    var indegree = 0
    val pred = mutable.Buffer.empty[TriggerNode]
    val succ = mutable.Buffer.empty[TriggerNode]
  }

  /**
   * Final translated actions per state, filled by computeActionMap; getActions throws for a state
   * that was never analysed.
   */
  private val actionMap = mutable.Map.empty[State,Seq[SeqElement]]

  def getActions(s:State):Seq[SeqElement] = actionMap(s)
  /**
   * Maps a shift edge to the single argument position used to look it up; rebuilt for every state
   * and read by handleShiftLookup.
   */
  private val edge2arm = mutable.Map.empty[PseudoLit,Int]

  /**
   * remainingTriggerNodes holds the current state's unprocessed nodes, and rootNodes holds those
   * whose predecessors are all processed; makeAction runs until the first is empty.
   */
  private val remainingTriggerNodes = mutable.Buffer.empty[TriggerNode]
  private val rootNodes = mutable.Buffer.empty[TriggerNode]

  override protected def analyze(): Unit = {
    computeActionMap()
    val allFindEdges = actionMap.values.flatten.flatMap {
      case t: ActionTree ⇒ Seq(t.findEdge)
      case TreeCycle(elems) ⇒ elems.map(_.findEdge)
    }
    // Null find edges and those with zero or one lookup node are skipped; duplicates across states
    // are removed.
    multiMatches = allFindEdges.filter(e ⇒ e != null && e.nodes.length>1).toSeq.distinct

  }

  private var multiMatches:Seq[FindEdge] = _

  def getMultiMatches():Seq[FindEdge] = multiMatches

  private def computeActionMap(): Unit = {
    // makeGraph must come first, because optimizeSingleNodeLookup reads remainingTriggerNodes
    // before makeAction empties it.
    for(state <- analysis.getAutomaton.states) {
      makeGraph(state)
      optimizeSingleNodeLookup()
      val selector = makeAction()
      val compressedCycles = selector.compressCycles
      val optimizedActions = compressedCycles.simplify
      val treeSeq = TranslateActions.translate(optimizedActions)
      actionMap += state -> treeSeq
      if(analysis.getOptions.getVerboseOption || Debug.test(Debug.Facility.CODE_GENERATOR, 10)) {
        val out = new IndentWriter(this.out)
        out.println("state "+state.no+":")
        out.indent(4)
        if(Debug.test(Facility.CODE_GENERATOR,20)) {
          out.println(edge2arm.mkString("edge2arm: {", ", ", "}"))

          out.println("result of makeAction:")
          selector.printTo(out)
        }

        if(Debug.test(Facility.CODE_GENERATOR,30)) {
          out.println("compressed cycles:")
          compressedCycles.printTo(out)
        }
        if(Debug.test(Facility.CODE_GENERATOR,10)) {
          Printable.print(out, "compressed cycles & simplified",
            optimizedActions)
        }

        Printable.print(out,"trees", treeSeq)
        out.unindent()
        out.flush()
      }

    }
  }
  /**
   * Adds an edge from a to b for every pair of the state's triggers with a < b, so each node's
   * indegree is the number of triggers ordered before it.
   */
  private def makeGraph(s:State):Unit = {
    analysis.triggers(s).foreach(t ⇒ remainingTriggerNodes += new TriggerNode(t))
    val nodeMap = remainingTriggerNodes.map(n ⇒ n.trigger → n).toMap

    for (a ← analysis.triggers(s);
         b ← analysis.triggers(s)
         if a != b && a < b) {
      val target = nodeMap(b)
      val source = nodeMap(a)
      source.succ += target
      target.pred += source
      target.indegree += 1
    }

    for(tn <- remainingTriggerNodes if tn.indegree == 0) {
      rootNodes += tn
    }

  }

  /**
   * Works like a topological sort: ready nodes become actions, each ordered after the elements of
   * its predecessors. When no node is ready but some remain, the last strongly connected component
   * is processed as a whole and wrapped in one Cycle.
   */
  private def makeAction():Selector = {
    var contents = Vector.empty[SelectorElement]
    var order = List.empty[(SelectorElement,SelectorElement)]

    while(remainingTriggerNodes.nonEmpty) {
      while(rootNodes.nonEmpty) {
        val tn = rootNodes.head
        rootNodes -= tn
        // Every predecessor was processed before this node became a root, so its element is
        // already in contents and the get succeeds.
        val pred = tn.pred.map(t ⇒ find(t.trigger, contents).get).toSet

        for(act <- process(tn)) {
          contents :+= act
          for(earlier <- pred) {order ::= earlier → act}
        }
      }

      if(remainingTriggerNodes.nonEmpty) {
        val sccs = new SCComponents[TriggerNode](
          remainingTriggerNodes.asJava, _.succ.asJava)
        val components = sccs.getComponents.asScala
        val cycle = components.last.asScala
        assert(cycle.size>1, "cycle has just one trigger")
        // Processing the cycle members can push some of them into rootNodes, because their
        // indegrees reach zero; the removal below drops them so they are not processed a second
        // time.
        val cycleContents = cycle.flatMap(tn ⇒ process(tn)).toIndexedSeq
        val cycleContainer = Cycle(cycleContents)
        for(earlier <- cycle.flatMap(_.pred).flatMap(p ⇒ find(p.trigger, contents)).distinct) {
          order ::= earlier → cycleContainer
        }
        contents :+= cycleContainer
        rootNodes --= cycle

      }
    }

    Selector(contents,order)
  }

  /**
   * Removes the node and releases its successors, then yields one action for a shift trigger or
   * one action per follow edge for a reduce trigger.
   */
  private def process(tn:TriggerNode):Seq[Action] = {
    // all triggers are removed from the dependency graph and the queue
    remainingTriggerNodes -= tn
    for(s <- tn.succ) {
      s.indegree -= 1
      if(s.indegree == 0) {
        rootNodes += s
      }
    }

    tn.trigger match {
      case shift:ShiftTrigger ⇒
        Seq(handleShiftLookup(shift))
      case reduce:ReduceTrigger ⇒
        handleReduceLookup(reduce)
    }
  }

  /**
   * Finds the element holding the trigger, either as a plain action or inside a cycle.
   */
  private def find(trigger:Trigger,in:Seq[SelectorElement]):Option[SelectorElement] = {
    in.find {
      case Action(_,tr,_) ⇒ tr == trigger
      case Cycle(seq) ⇒ seq.exists(_.trigger == trigger)
    }
  }

  private def handleShiftLookup(shift:ShiftTrigger):Action = {
    // With no known node there is nothing to look up by, so the edge is found by label alone and
    // every position is checked.
    if (shift.edge.nodes.count(_.isKnownBefore) == 0)
      handleNone(shift.edge, shift)
    else {
      // optimization: shift lookup need only return a single edge
      edge2arm.get(shift.edge) match {
        case Some(arm) ⇒
          val param = shift.edge.nodes(arm).asInstanceOf[Parameter]
          val checks = shift.edge.nodes.zipWithIndex.filter(_._2 != arm)
          val edge = FindEdge(
            shift.edge.label,
            Seq((param, arm)),
            selectFirst = true)
          Action(edge, shift, checks)
        case None ⇒
          handleMulti(shift.edge, shift)
      }
    }
  }

  private def handleReduceLookup(reduce:ReduceTrigger):Seq[Action] = {
    // put no-lookup ones up front
    val collect = mutable.Buffer.empty[Action]
    // Edges without known nodes go first, then those looked up by their parameters.
    val (none,multi) = reduce.follow.partition(_.nodes.count(_.isKnownBefore) == 0)
    for (e <- none) {
      collect += handleNone(e, reduce)
    }

    for (e <- multi) {
      collect += handleMulti(e, reduce)
    }
    collect
  }

  /**
   * Empty lookup list: the action selects the first edge with the label and checks all positions.
   */
  private def handleNone(e:PseudoLit, trigger:Trigger):Action = Action(FindEdge(e.label,Seq.empty,selectFirst=true),
    trigger,e.nodes.zipWithIndex)

  /**
   * Collects the positions that hold a Parameter; these are the lookup keys.
   */
  private def handleMulti(e:PseudoLit, trigger:Trigger):Action = {
    val nodes = e.nodes.zipWithIndex.flatMap {
      case (p:Parameter,arm) ⇒ Some((p,arm))
      case _ ⇒ None
    }

    // With the no-hash option, only the first parameter position is used, every other position
    // becomes a check, and selectFirst is false.
    if(analysis.getOptions.getNoHashOption) {
      val usedNode = nodes.head
      val check = e.nodes.zipWithIndex.filter(_._2 != usedNode._2)
      val findEdge = FindEdge(e.label,Seq(usedNode),selectFirst = false)

      Action(findEdge,trigger,check)
    } else {
      // Otherwise every parameter position is a lookup key, so only the non-parameter positions
      // still need checks.
      val check = e.nodes.zipWithIndex.flatMap {
        case ((a:Parameter,arm)) ⇒ None
        case (a,b) ⇒ Some((a,b))
      }
      val findEdge = FindEdge(e.label,nodes,selectFirst=true)
      Action(findEdge,trigger,check)
    }

  }

  /**
   * Per label, a greedy cover gives shift edges a shared lookup position: the position usable by
   * the most remaining edges is picked repeatedly.
   */
  private def optimizeSingleNodeLookup(): Unit = {

    edge2arm.clear()

    val allShiftTriggers = remainingTriggerNodes.map(_.trigger).flatMap {
      case x:ShiftTrigger ⇒ Some(x)
      case _:ReduceTrigger ⇒ None
    }

    for((label,shiftTriggers) ← allShiftTriggers.groupBy(_.edge.label)) {
      // determine set of arms for each edge where a unique lookup is
      // possible
      /** computes whether the argument at position pos is unique for
        * the shift-edge in t */
      def unique(pos:Int,t:ShiftTrigger):Boolean =
        // A position is unique when no later follow edge with the same label has the same node
        // there.
        t.followAllAfter.forall(e ⇒
          e.label != t.edge.label || e.nodes(pos) != t.edge.nodes(pos))

      val edge2Unique =
        shiftTriggers.map {
          t ⇒
            val knownArms = t.edge.nodes.zipWithIndex.filter(_._1.isKnownBefore).map(_._2)
            val arms =
              if(forceSingleNodeLookup) knownArms
              else
                // Without the forced option, a lone known position is taken as is, and several are
                // kept only if unique.
                knownArms.size match {
                  case 0 ⇒ Seq.empty
                  case 1 ⇒ knownArms
                  case _ ⇒ knownArms.filter(unique(_, t))
                }

            (t.edge, arms)
        }.toMap

      val remainingEdges = mutable.Buffer.empty[PseudoLit] ++ shiftTriggers.map(_.edge)
      var searching = true
      while (searching) {

        val arm2edges = (0 until label.arity) map
          (_ ⇒ mutable.Buffer.empty[PseudoLit])
        for (e ← remainingEdges) {
          for (arm ← edge2Unique(e))
            arm2edges(arm) += e
        }

        // Ties go to the lower position because >= keeps a. Example: E1 may use {0,1}, E2 {1}, E3
        // {0}; both positions have two edges, so E1 and E3 get 0, and the next pass gives E2
        // position 1. The loop ends when the largest set is empty or the label has no positions.
        arm2edges.zipWithIndex.reduceOption((a, b) ⇒
          if (a._1.size >= b._1.size) a else b) match {
          case Some((set, maxArm)) if set.nonEmpty ⇒
            for (e ← set) edge2arm += e → maxArm
            remainingEdges --= set
          case _ ⇒ searching = false
        }

      }

    }
  }


}
