/*
 * Attaches lookahead triggers to each state of the analysis's automaton: one per reduction, and
 * one per outgoing transition on a terminal. Their follow sets are lazy and are built from the
 * items' lookahead literals, rewritten into pseudo literals of that state. At debug level 5 they
 * are printed afterwards.
 */
package de.gardalix.inf2.grappa.generator.psr.lookahead

import de.gardalix.inf2.grappa.generator.common.AnalysisStage
import de.gardalix.inf2.grappa.generator.psr.{
  Automaton, Item, State, LhsNodeRef,
  ReduceTrigger, ShiftTrigger, PSRAnalysis,
  PseudoNode}
import de.gardalix.inf2.grappa.chr.Literal
import de.gardalix.inf2.grappa.util.Debug

class LookaheadTransfer(analysis: PSRAnalysis)
  extends AnalysisStage[PSRAnalysis](analysis, "Lookahead transfer") {

  override protected def analyze() =
    if (auto == null)
      out.println("Skipping lookahead transfer because there is no CFA.")
    else if (auto.states.flatMap(_.extParams).exists(_.isMulti))
      out.println("Skipping lookahead transfer because CFA has multi parameters.")
    else {
      // The timer covers only trigger computation, not the debug output.
      timer.start()
      computeTriggers()
      timer.stop()
      output()
    }
  
  private def output() = if (Debug.test(Debug.Facility.CONFLICTS, 5)) {
    // Sorting the string forms keeps the printed sets in a stable order.
    def show(s: Iterable[_]) = s.map(_.toString).toSeq.sorted mkString " "
    for (s <- auto.states) {
      out.println(s"State ${s.no}:")
      for (t <- auto.outgoing(s) if t.edge.label.isTerminal) {
        out.println("  "+t.triggerToString)
        out.println("    follow  = "+show(t.follow))
        out.println("    follow* = "+show(t.followAll))
        out.println("    follow+ = "+show(t.followAllAfter))
      }
      for (r <- s.reduceTriggers) {
        out.println("  "+r.triggerToString)
        out.println("    follow  = "+show(r.follow))
        out.println("    follow* = "+show(r.followAll))
      }
    }
  }
  
  private def auto: Automaton = analysis.getAutomaton
  
  type PseudoLit = Literal[PseudoNode]
  
  private def computeTriggers() = for (s <- auto.states) {
    // Translates the lookahead literals of the given items into pseudo literals of state s
    def combine(items: collection.Set[Item], 
      conv: Item=>Set[Literal[LookaheadNode]]):
        // A reference from a lookahead node resolves through this state's extParam, so equal
        // literals from different items merge in the result set.
        collection.Set[PseudoLit] = for {
      item <- items
      lit <- conv(item)
    } yield lit map { n: LookaheadNode =>
      n.toPseudoNode { ref: LhsNodeRef => s.extParam(ref) }
    }
    // The cast fails with a ClassCastException if the item set is not a LookaheadItemSet.
    val itemset = s.itemSet.asInstanceOf[LookaheadItemSet]
    for (red <- s.reductions) s.addReduceTrigger(new ReduceTrigger {
      // Being lazy, follow sets are computed only when read, for example by output().
      lazy val follow = { 
        combine(red.items, itemset.next(_))
      }
      lazy val followAll = {
        combine(red.items, itemset.nextAll _)
      }
      val reduction = red
      val isAccept = red.nt.label == analysis.grammar.getStart
    })
    for (t <- auto.outgoing(s) if t.edge.label.isTerminal) {
      // Only items able to shift over this edge contribute; the assert requires at least one.
      val items = itemset.allItems filter (_.canShift(t.edge))
      assert(items.nonEmpty)
      t.setTrigger(new ShiftTrigger {
        lazy val follow = combine(items, itemset.next(_))
        lazy val followAll = combine(items, itemset.nextAll _)
        lazy val followAllAfter = combine(items, itemset.nextAllAfter _)
        val edge = t.edge
        val trans = t
      })
    }
  }
  
}
