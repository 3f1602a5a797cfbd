/*
 * Builds a finite automaton of parser states by exploring item sets breadth-first from a start
 * item, and renders it as GraphML or as text. `Automaton.apply` seeds a work queue with the start
 * state. It then dequeues states and shifts each of their outgoing pseudo-literals to get a target
 * item set and partitioning. States are deduplicated by (item set, signature), and each shift is
 * recorded as a transition. After exploration, multi parameters are marked until nothing changes.
 * The class keeps the states in number order and derives incoming and outgoing transitions by
 * filtering the full list, with printing controlled by the analysis options.
 */
package de.gardalix.inf2.grappa.generator.psr

import scala.collection._
import de.gardalix.inf2.grappa.chr.Literal
import de.gardalix.inf2.grappa.generator.util.{ Partitioning, ScalaUtil, Signature }
import de.gardalix.inf2.grappa.graphml.GraphML
import de.gardalix.inf2.grappa.graphml.GraphMLProvider
import de.gardalix.inf2.grappa.util.Debug

//
//-----------------------------------------------------------------
// class Automaton
//-----------------------------------------------------------------
//

/**
 * @param states      the states of the automaton, indexed by their number
 * @param transitions all transitions between the states
 * @param analysis    the analysis the automaton has been constructed for
 */
class Automaton(
  val states: Seq[State],
  val transitions: Seq[Transition],
  analysis: PSRAnalysis)
    extends GraphMLProvider[Int] {

  /** returns the outgoing transitions of a state */
  def outgoing(s: State) = { transitions.filter(_.source == s) }

  /** returns the incoming transitions of a state */
  def incoming(s: State) = { transitions.filter(_.target == s) }

  /**
   * Emits one node per state, keyed by its number and labelled with its number, optional parameter
   * letters and the names of its reduction rules. State 0 is the start and gets the fill colour.
   */
  override def toGraphML(): GraphML[Int] = {
    val gml = new GraphML[Int];

    // -- add nodes
    for (s <- states) {
      val node = gml.addNode(s.no)
      val b = new StringBuilder()
      b.append(s.no)
      // Parameters are shown as letters by position, so a state with three parameters gets
      // "[a,b,c]".
      if (analysis.getOptions().getAllParamsOption()) b.append(s.allParams.indices.map(i => ('a' + i).toChar).mkString("[", ",", "]"))

      for (red <- s.reductions) {
        b.append("\nreduce ").append(red.rule.getName)
        if (Debug.test(Debug.Facility.AUTOMATON, 1)) b.append(": ").append(red.nt)
      }

      node.setLabel(b.toString())
      if (s.no == 0) node.setFillColor("#a0ffa0")
    }

    // -- add edges
    for (
      source ← states;
      (target, trans) ← outgoing(source).groupBy(t ⇒ t.target)
    ) {
      // Grouping by target merges all transitions between the same pair of states into one edge,
      // whose label lists each literal on its own line.
      def lit(t: Transition) =
        if (analysis.getOptions().getAllParamsOption()) {
          t.edge.map(_ match {
            case p: Parameter =>
              ('a' + source.indexOfParameter(p)).toChar.toString
            case n => n.toString
          }).toString
        }
        else t.edge.toString

      // Using indexOf gives the same value as the state number, because apply asserts that each
      // state's number equals its position.
      val edge = gml.addEdge(states.indexOf(source), states.indexOf(target))
      edge.setLabel(trans.map(t ⇒ lit(t)).mkString(",\n"))
    }

    gml
  }

  override def toString = toString(true)
  def toString(showItems: Boolean): String = {
    val b = new StringBuilder();

    def decl(param: ExtParameter) = {
      if (param.isMulti) param.toString + "*"
      else param.toString
    }

    for (s <- states) {
      val index = states.indexOf(s)
      // Multi parameters get a trailing "*".
      b.append(s"State $index   ").append(s.extParams.map(decl(_)).mkString(", ")).append("\n")
      if (analysis.getOptions().getMappingOption()) {
        b.append(s.allParams.size); s.allParams.addString(b, " parameters: (", ", ", ")\n")
      }
      
      if (showItems)
        b.append(s.itemSet.mkString(_.toString))

      for (red <- s.reductions)
        b.append(s"  reduce ${red.nt} using ${red.rule.plain}\n");

      // Sorting by edge text keeps the output stable, and the longest edge text sets the padding
      // width, so targets line up in one column.
      val leaving = outgoing(s).toSeq.sortBy(_.edge.toString())
      if (leaving.nonEmpty) {
        val max = leaving.map(_.edge.toString.length).max
        for (t ← leaving) {
          val e = ScalaUtil.pad(t.edge, max)
          val tIndex = states.indexOf(t.target)
          b.append("  %s --> %d".format(e, tIndex))

          if (t.target.extParams.nonEmpty)
            // For each target parameter, the alternative sources it can be assigned from are
            // joined with " ∙ ".
            b.append(t.target.extParams.map(p => t.assign(p).mkString(" ∙ ")).mkString("[",",","]"))
          b.append("\n")
          
          if (analysis.getOptions().getMappingOption()) {
            // print mapping as seen by transition:
            // edge-params -> source-params -> target-params
            b.append(ScalaUtil.pad("",max+7)); t.edgeParams.addString(b,"edge params: (",", ",")\n");
            b.append(ScalaUtil.pad("",max+7)); t.target.allParams.indices.map(t.mapTgt2Src(_)).addString(b,"mu: (",", ",")\n");
          }
          
          if (analysis.getOptions().getFollowOption() > 0) {
            b.append("    source item --> target item:\n")
            for (tItem ← t.target.itemSet.kernel)
              for (sItem ← t.from(tItem))
                b.append(s"    - $sItem --> $tItem\n")
          }
        }
      }
      b.append("\n")
    }
    b.toString
  }

}

object Automaton {

  type PseudoLit = Literal[PseudoNode]

  /**
   * Constructs the automaton starting from the item set of the given start item.
   */
  def apply(startItem: StartItem, analysis: PSRAnalysis): Automaton = {
    import analysis._
    
    // A negative value means no limit on the number of states.
    val max = analysis.getOptions().getMaxOption()

    // The insertion-ordered map keeps values in creation order; since each state is numbered with
    // the map size at creation, the order equals the numbering.
    val states = mutable.LinkedHashMap[(ItemSet, Signature), State]()
    val workQueue = mutable.Queue[State]()
    val transitions = mutable.Buffer[Transition]()

    /**
     * Marks external parameters as multi parameters until nothing changes any more.
     */
    def determineMultiParameters() {
      // Multi-ness spreads along transitions, since a choice that is itself multi makes the target
      // multi. So the pass repeats while any setMulti call reports a change.
      var modified = true
      while (modified) {
        modified = false;
        for (t <- transitions) {
          def multiParameter(n: Parameter) = {
            n match {
              case p: ExtParameter => p.isMulti
              case _ => false
            }
          }
          for (v <- t.target.extParams; if !v.isMulti) {
            val choices = t.assignSpec.map(m => m(v));
            if (choices.size > 1 || choices.exists(multiParameter(_)))
              if (v.setMulti())
                modified = true;
          }
        }
      }
    }

    /**
     *  Returns the (uniquely determined) state with the given item set and the signature of the given partitioning.
     *  A newly created state is enqueued for processing.
     */
    def state(itemSet: ItemSet, p: Partitioning[LhsNodeRef]) = {

      val sig = p.signature
      states.getOrElseUpdate((itemSet, sig), {
        // Members are grouped by their signature class, and each class becomes one parameter. For
        // example, members x, y, z with classes (0,1,0) yield parameter 0 = {x,z} and parameter 1
        // = {y}.
        val mm = p.members.zip(sig.map).groupBy(_._2)
        val parameters = for (i ← 0 until sig.numUnique)
          yield new ExtParameter(i, mm(i).map(_._1).toSet)

        val s = new State(states.size, itemSet, parameters)
        workQueue += s
        s
      })
    }

    /**
     * Constructs an outgoing transition for a given state.
     */
    def addTransition(source: State, e: PseudoLit) {
      val shiftResult = source.itemSet.shift(e) // the heart of it all

      // The keys of the first choice are sorted and then refined by every choice. The shift must
      // therefore yield at least one choice, or head throws.
      val p = new Partitioning(shiftResult.choices.head.keys.toSeq.sorted(lhsNodeRefOrdering))
      for (f ← shiftResult.choices)
        p.splitBy(f)

      val target = state(shiftResult.newItemSet, p)

      // translate ShiftResult to an Assignment
      val pAssign = for (m ← shiftResult.choices)
        yield m.map {
        // Each choice is rewritten from raw keys into (target parameter, source parameter) pairs.
        case (param, src) ⇒
          (target.extParam(param), source.src2Param(src))
      }

      transitions += new Transition(source, e, pAssign, target, shiftResult.backMap)
    }

    /**
     * Main construction algorithm
     */
    state(analysis.makeItemSet(startItem), Partitioning.empty)
    // The limit is checked only before each dequeue, and one state can create several targets. The
    // count can therefore exceed max, and states still queued at that point keep no outgoing
    // transitions.
    while (workQueue.nonEmpty && (max < 0 || states.size <= max)) {
      val source = workQueue.dequeue();
      source.outgoing.foreach(addTransition(source, _))
    }
    determineMultiParameters();

    val allStates = states.values.toSeq;
    // Guards the invariant that position in the sequence equals state number, which toGraphML and
    // toString rely on.
    assert(allStates.zipWithIndex.forall(x ⇒ x._1.no == x._2))

    new Automaton(allStates, transitions, analysis)

  }

}
