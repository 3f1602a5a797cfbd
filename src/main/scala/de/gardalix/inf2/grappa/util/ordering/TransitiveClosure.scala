package de.gardalix.inf2.grappa.util.ordering

import scala.collection.mutable

/**
 * A simple strategy to compute the transitive closure of a partial order.
 * Works analogous to Kahn's algorithm for topological sorting. Basically we do a
 * breadth first traversal where we only queue those nodes which already had all of their
 * predecessors visited. We make use of the fact that through topological
 * sorting, all predecessors must have been queued before their successor, and thus require less
 * bookeeping.
 * This is correct iff there are no cycles in the graph. A cycle leaves some nodes unvisited,
 * which is detected and rejected with an IllegalArgumentException.
 * The resulting closure is stored in a map for rapid retrieval
 *
 * @param order an Iterable of pairs of nodes, which are to be interpreted as "lhs less than rhs" (lhs < rhs)
 * @tparam T the type of nodes
 */
class TransitiveClosure[T](order: Iterable[(T, T)]) extends ExplicitPartialOrdering[T] {

  // the map which stores the closure
  private val ltMap = mutable.Map.empty[T, Set[T]]

  // the elements in topological order, computed at construction time
  val orderedElements: List[T] = {

    /**
     * Our inner representation for a node.
     *
     * @param element the actually payload
     */
    class Node(val element: T) {
      /** all smaller-than-nodes */
      val pred = mutable.Buffer.empty[T]
      /** all bigger-than-nodes */
      val succ = mutable.Buffer.empty[Node]
      /** the number of direct smaller-than-nodes */
      var indegree: Int = 0
    }

    // create all nodes, and a temporary map to look them up
    val nodes: Seq[Node] = order.map(_._1).++(order.map(_._2)).toSeq.distinct.map(new Node(_))
    val map2Node: Map[T, Node] = nodes.map(n => (n.element, n)).toMap

    // link all nodes per the given order
    for ((less, greater) <- order) {
      val lessNode = map2Node(less)
      val greaterNode = map2Node(greater)
      // A duplicate pair adds both a pred entry and a succ entry, so indegree still reaches zero.
      greaterNode.pred += less
      lessNode.succ += greaterNode
      greaterNode.indegree += 1
    }

    // now calculate the closure
    val elements: mutable.ListBuffer[T] = mutable.ListBuffer.empty[T]
    val queue = mutable.Queue.empty[Node]
    queue.++=(nodes.filter(_.indegree == 0)) // all nodes for which all predecessors have been visited
    while (queue.nonEmpty) {
      val node: Node = queue.dequeue()
      elements += node.element
      node.succ.foreach { succ: Node =>
        succ.indegree -= 1
        // A node is queued only after its last direct predecessor is dequeued, so each node is
        // queued exactly once.
        if (succ.indegree == 0) queue += succ
      }
      // Every pred was dequeued earlier, so its ltMap entry is already complete. Example: a<b, b<c
      // gives c the set {b} ++ {a}.
      ltMap += node.element -> (node.pred.toSet ++ node.pred.flatMap(ltMap))
    }

    // Nodes on a cycle never reach indegree zero and are never emitted. An empty order passes this
    // check with zero nodes.
    if (elements.length != nodes.length) throw new IllegalArgumentException("oder contains a cycle")

    elements.toList
  }

  /**
   * Elements that appear in no pair get the empty set.
   */
  override def allLt(el: T): Set[T] = ltMap.getOrElse(el, Set.empty)
  def getOrder: Iterable[(T, T)] = ltMap.toIterable.flatMap { case (x, set) => set.map((_, x)) }
}
