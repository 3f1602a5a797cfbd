package de.gardalix.inf2.grappa.generator.psr.code

import de.gardalix.inf2.grappa.chr.{EdgeLabel, Literal}
import de.gardalix.inf2.grappa.generator.psr._
import de.gardalix.inf2.grappa.generator.psr.simple.SimpleItemSet
import java.io.PrintStream

import de.gardalix.inf2.grappa.util.Debug
import de.gardalix.inf2.grappa.util.Debug.Facility._

import scala.collection.mutable

/**
 * Memo analysis.
 *
 * @param codeGen associated code generator
 */

class MemoAnalysis (codeGen: PSRCodeGenerator){
  import codeGen.getAnalysis
  private def auto = getAnalysis.getAutomaton
  private def out: PrintStream = codeGen.out

  type PseudoLit = Literal[PseudoNode]
  
  /**
   * Get all memos employed by the parser
   * @return sequence of memos
   */
  def getAllMemos: IndexedSeq[Memo] = allMemos
  /**
   * Null until init() assigns it.
   */
  private var allMemos : IndexedSeq[Memo] = _

  def lookups : Map[Transition, Set[MemoLookup]] = trans2Lookups
  private var trans2Lookups : Map[Transition, Set[MemoLookup]] = Map.empty

  /**
   * Initialiser.
   */
   def init() = {
    val allMemosSet = mutable.Set[Memo]()
    for ( (s, index) <- auto.states.zipWithIndex ) {
      if (Debug.test(CODE_GENERATOR, 10)) { out.println("state " + index) }
      val aItemSet = s.itemSet.asInstanceOf[SimpleItemSet]
      val shift2Memo = mutable.Map[PseudoLit, mutable.Set[PseudoLit]]()
      for ( (tIt, tItNode) <- aItemSet.nodes
            if tIt.isTerminal ) {
        val nonterms =
          (for ( a <- tItNode.ancestors;
                 e <- a.item.future.headOption )
           yield s.matchingPseudoLits(e, a.item)).flatten
        // Every pseudo-literal this terminal item may shift collects the nonterminals expected by
        // its ancestors, merged across items.
        for ( lit <- s.matchingPseudoLits(tIt.future.head, tIt) )
          (shift2Memo.getOrElseUpdate(lit, mutable.Set()) ++= nonterms)
      }
      for ( (lit, nonterms) <- shift2Memo ) {
        val memos = nonterms map makeMemo
        // Keeps only memos whose arm set is minimal for its label: if A(0) and A(0,1) both occur,
        // A(0,1) is dropped because A(0) < A(0,1).
        val effMemos = memos filterNot (m => memos exists (m0 => m0 < m))
        allMemosSet ++= effMemos
        val useMemos =
          for (nt <- nonterms) yield {
            val ms = effMemos filter (_.fits(nt))
            // Each nonterminal pseudo-literal must fit exactly one kept memo. If none or several
            // fit, init() aborts.
            assert( ms.size == 1, "found "+ms+" for "+nt )
            MemoLookup(ms.head, ms.head.arms map (nt.nodes(_).asInstanceOf[Parameter]))
          }
        val ts = auto.outgoing(s) filter (_.edge == lit)
        // Each shifted pseudo-literal must label exactly one outgoing transition of the state.
        assert( ts.length == 1, "found "+ts+" for "+lit )
        trans2Lookups += ts.head -> useMemos.toSet
        if (Debug.test(CODE_GENERATOR, 10)) {
        out.println("   shift "+lit+" -> memo "+(nonterms mkString ", "))
        out.println("       use memo "+(effMemos mkString ", "))
        out.println("       apply "+(useMemos mkString ", "))
        }
      }
                             
    }
    // The order comes from a mutable set and is unspecified, but once fixed it decides each memo's
    // name in memoName.
    allMemos = allMemosSet.toIndexedSeq
    if (Debug.test(CODE_GENERATOR, 5)) {
      out.println("all memos: "+ allMemosSet.mkString(", "))
      out.println("Use the following memos:")
      for ( (s, index) <- auto.states.zipWithIndex ) {
        out.println("  in state "+index+":")
        for (t <- auto.outgoing(s) if (t.edge.label.isTerminal) )
          out.println("     shift "+t.edge+": "+(lookups(t) mkString ", "))
      }
    }
  }

  /**
   * Construct memo associated with pseudo-literal
   * @param lit pseudo-literal
   * @return constructed memo
   */
  private def makeMemo(lit: PseudoLit): Memo = {
    // Arms are the indices of nodes that are neither UnreadNode nor OldNode, e.g. nodes (p,
    // UnreadNode, q) give arms (0, 2).
    val known = for ( (node, i)<- lit.nodes.zipWithIndex;
                      if node != UnreadNode && node != OldNode )
                yield i

    Memo(lit.label, known)
  }

  /**
   * returns the name used for the code of a given memo
   */
  def memoName(memo: Memo): String = {
    // The name is the memo's position in allMemos. Before init() the field is null, so this call
    // throws.
    val index = allMemos.indexOf(memo)
    if (index >= 0) s"memo$index"
    else throw new IllegalArgumentException(s"$memo is not listed")
  }
}


/**
 * Description of a memoizer.
 * @param label label/relation that is memoized
 * @param arms "known" arms, i.e. those which are to be already evaluated.
 */
case class Memo(label: EdgeLabel, arms: IndexedSeq[Int]) {
  override def toString = label.getName + arms.mkString("(",",",")")

  /**
   * Does a given pseudo-literal fall under this memo?
   * @param lit the pseudo-literal to check
   * @return whether lit is of the same label as this memo and has the
   *   nodes that are to be memoized already bound.
   */
  def fits (lit: Literal[PseudoNode]) =
    // Every memoized arm must be bound before the literal is reached.
    lit.label == label && (arms forall (lit.nodes(_).isKnownBefore))

  /**
   * Is this memo <b>subsumed</b> by some other given memo?
   * @param that the other memo to check
   * @return `true` iff that memo has the same label and declares to
   *   memoize all arms this memo does
   */
  def <= (that: Memo) = label == that.label &&
                        (arms forall (that.arms contains _))

  /**
   * Is this memo <b>properly subsumed</b> by some other given memo?
   * @param that the other memo to check
   * @return `true` iff that memo has the same label and declares to
   *   memoize all arms this memo does and differs from this memo.
   */
  def < (that: Memo) = this != that && this <= that
}

/**
 * Description of a memo lookup in a parse function: Which memo is to
 * be applied with which arguments.
 * @param memo memo to be employed
 * @param nodes parameters, currently, as their order is dictated by
 *   the memo, this is just the list of parameters that fill the
 *   `memo.arms` in the same order.
 */
case class MemoLookup(memo: Memo, nodes: IndexedSeq[Parameter]) {
  override def toString = memo+" with "+ (nodes mkString("(",", ",")"))
}
