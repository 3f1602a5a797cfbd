package de.gardalix.inf2.grappa.generator.psr

import de.gardalix.inf2.grappa.chr.{Edge, Literal}
import de.gardalix.inf2.grappa.util.Debug
import de.gardalix.inf2.grappa.util.Debug.Facility.AUTOMATON

import scala.collection.mutable

class State(val no : Int,
            val itemSet : ItemSet,
            val extParams : IndexedSeq[ExtParameter]) {
  type PseudoLit = Literal[PseudoNode]

  type PartiallyKnownLit = Literal[Option[NodeSource]]

  type Red = Reduction[Parameter]
  type ReductionLit = Literal[Parameter]

  // cached(!) list of all parameters
  lazy val allParams : IndexedSeq[Parameter] = itemSet.params map src2Param

  /**
   * Yields -1 when p is not among allParams.
   */
  def indexOfParameter(p : Parameter) = allParams.indexOf(p)

  // reduce triggers registered for this state
  private[this] val _reduceTriggers = mutable.Set.empty[ReduceTrigger]
  def reduceTriggers : scala.collection.Set[ReduceTrigger] = _reduceTriggers
  private[psr] def addReduceTrigger(trigger : ReduceTrigger) : Unit =
    _reduceTriggers += trigger

  def extParam(ref : LhsNodeRef) : ExtParameter = {
    // Throws NoSuchElementException when no external parameter lists this reference.
    extParams find { _.refs contains ref } get
  }

  def reductions : scala.collection.Set[Red] =
    itemSet.reductions map { r => Reduction(r.rule, r.nt map src2Param, r.items) }

  // translates a node refrence into either a local or global parameter
  // TODO cache results if too slow
  def src2Param(src: NodeSource) : Parameter = {
    src match {
      // Relative sources already are parameters; only LHS references are looked up in extParams.
      case x : Relative => x
      case x : LhsNodeRef => extParam(x)
    }
  }

  /**
   * Compute the set of pseudo-edges that constitute positive constraints
   * for any reduction in this itemset. This will contain both edges to / from
   * new nodes and existing edges.
   *
   * @return the set of pseudo-edges that define the transitions out of this
   *         state.
   */
  def outgoing: scala.collection.Set[PseudoLit] = {
    // Keeps first-seen order and merges duplicates produced by different items.
    val collect = mutable.LinkedHashSet.empty[PseudoLit]
    itemSet.allItems foreach { item =>
      // Items with an empty future add nothing.
      for (e: Edge <- item.future.headOption)
        collect ++= matchingPseudoLits(e, item)
    }
    if (Debug.test(AUTOMATON, 10)) {
      // debug print goto
      println(s"state $no, all outgoing:")
      collect foreach { lit => println(s"    $lit") }
    }
    collect
  }

  // TODO return type should be Iterator[PseudoLit]
  // TODO pull out the anonymous function
  def matchingPseudoLits(e: de.gardalix.inf2.grappa.chr.Edge, item : Item): List[PseudoLit] = {
    assert (itemSet.allItems.contains(item))
    e cartesian (c => item.getMatcher(c) match {
      case ContextNode(not) =>
        // A context node may be unread, old, or any parameter of this state except those in not.
        val known = allParams.toSet -- not.map(src2Param)
        UnreadNode :: OldNode :: (known.toList : List[PseudoNode])
      case UnreadNode => List(UnreadNode)
      case src : NodeSource => List(src2Param(src))
    })
  }
}
