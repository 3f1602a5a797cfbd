/*
 * Computes which literals a grammar literal can derive by repeated rule application, with nodes
 * abstracted to positions (SNode) or wildcards (AnyNode). reachable normalises a literal to this
 * form and maps results back to the caller's nodes. plainReachable returns terminals as themselves
 * and otherwise uses a memo table that computeReachable fills.
 */
package de.gardalix.inf2.grappa.chr

import scala.collection.JavaConverters._
import scala.collection.mutable

class Reachability(g: Grammar) {
  type RLit = Literal[RNode]
  private val reachableMap: mutable.Map[RLit, mutable.Set[RLit]] = mutable.Map.empty

  // Nodes equal to `any` are treated as wildcards; all other nodes are
  // replaced by their position and mapped back after the lookup.
  def reachable[A](any: A, lit: Literal[A]) = {
    // Repeated nodes keep their last index; e.g. (x,y,x) becomes (2,1,2), and mapping back through
    // lit.nodes restores (x,y,x).
    val mapping = lit.nodes.zipWithIndex.toMap
    val lit2 = lit.map { n => if( n == any ) AnyNode else SNode(mapping(n)) }
    plainReachable(lit2).map {
      _.map {
        case SNode(i) => lit.nodes(i)
        case AnyNode => any
      }
    }
  }

  def plainReachable[T <: RNode](lit: Literal[T]): collection.Set[RLit] =
    if (lit.label.isTerminal)
      collection.Set(lit)
    else
      reachableMap.get(lit).getOrElse(computeReachable(lit))

  private def computeReachable(lit: RLit): collection.Set[RLit] = {
    // Registered empty first so that recursive references to this literal find an entry instead of
    // queuing it again.
    reachableMap += lit -> mutable.Set.empty
    val todo = mutable.Set(lit)
    var oldSize = -1
    var curSize = 0
    // repeat until neither the reachable sets nor the work list grow any more
    while (curSize > oldSize) {
      oldSize = curSize
      val addToDo = mutable.Set.empty[RLit]
      for (l <- todo) {
        val set = reachableMap(l)
        for (rule <- g.getRules.asScala if rule.getLhs.label == l.label) {
          val nodeMap = RuleHelper.lhsNodes(rule).zip(l.nodes).toMap
          for (e <- RuleHelper.rhs(rule)) {
            // Body nodes absent from the left-hand side become wildcards.
            val rhsLit = e.map { nodeMap.getOrElse(_, AnyNode) }
            set += rhsLit
            if (rhsLit.label.isNonterminal) {
              set ++= reachableMap.getOrElseUpdate(rhsLit, {
                addToDo += rhsLit
                mutable.Set.empty
              })
            }
          }
        }
      }
      todo ++= addToDo
      // Sets only grow, so the loop stops after a pass that adds nothing.
      curSize = reachableMap.values.map(_.size).sum + todo.size
    }
    reachableMap(lit)
  }

}

sealed trait RNode
case class SNode(n: Int) extends RNode {
  override def toString = s"$n"
}
case object AnyNode extends RNode {
  override def toString = "-"
}
