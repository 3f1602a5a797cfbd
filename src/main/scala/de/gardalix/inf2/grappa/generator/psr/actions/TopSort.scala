/*
 * Orders group elements topologically by a partial ordering over their selector elements. Each
 * group becomes a node, with an edge from one node to another when some member of the first is
 * less than some member of the second. Nodes are emitted once no unemitted predecessor remains,
 * and non-cycle groups are taken before cycles. The result must contain every input.
 */
package de.gardalix.inf2.grappa.generator.psr.actions

import de.gardalix.inf2.grappa.util.ordering.PartialOrdering

import scala.collection.mutable.{Buffer, Queue}

private[actions] object TopSort {

  private class TopSortNode(val element: GroupElement) {
    /**
     * Records the edge this to that: that gains this element as a predecessor and one more
     * incoming edge.
     */
    def <(that: TopSortNode) {
      that.pred += element
      this.succ += that
      that.indegree += 1
    }

    var indegree: Int = 0
    val pred: Buffer[GroupElement] = Buffer.empty
    val succ: Buffer[TopSortNode] = Buffer.empty
  }

  private[actions] def topsort(order: PartialOrdering[SelectorElement],
                               unsortedElements: Seq[GroupElement]): Vector[GroupElement] = {
    val unsortedNodes = unsortedElements map { new TopSortNode(_) }

    val nonCycleRoots: Queue[TopSortNode] = Queue.empty
    val cycleRoots: Queue[TopSortNode] = Queue.empty

    /* Prueft, ob zwei Knoten eine Vorgaengerbeziehung haben. */
    def lt(x: TopSortNode, y: TopSortNode): Boolean = {
      // Excludes a node paired with itself, so a node never points to itself.
      x != y && (x.element.elements exists { act1 => y.element.elements
        .exists { act2 => order.lt(act1, act2) } })
    }

    /* Fuegt einen Wurzelknoten der passenden Menge der Wurzeln hinzu. */
    def addRoot(n: TopSortNode) = n.element match {
      // Cycles wait in their own queue, so every ready non-cycle group is emitted first.
      case cycle: Cycle => cycleRoots += n
      case actionGroup: ActionGroup => nonCycleRoots += n
    }

    /* Einsortieren */
    (unsortedNodes) foreach { node1 => (unsortedNodes) foreach { node2 =>
      // All ordered pairs are checked. If the relation holds both ways between two nodes, both
      // keep a nonzero indegree and are never emitted.
      if (lt(node1, node2)) node1 < node2 }}

    for (n <- unsortedNodes if n.indegree == 0) addRoot(n)

    var sortedActions = Vector.empty[GroupElement]
    var actionOrder = List.empty[(GroupElement, GroupElement)]

    while (!nonCycleRoots.isEmpty || !cycleRoots.isEmpty) {
      /* Waehlt einen Knoten aus der Wurzelmenge aus und gibt ihn aus. Dabei werden
       * nichtzyklische Knoten bevorzugt. */
      val node = if (!nonCycleRoots.isEmpty) nonCycleRoots dequeue()
      else cycleRoots dequeue()

      sortedActions = sortedActions :+ node.element

      /* Ordnungsbeziehungen der Vorgaenger dieses Knotens auflisten */
      for (earlier <- node.pred) actionOrder = (earlier, node.element) :: actionOrder

      /* Nachfolger aktualisieren */
      for (s <- node.succ) {
        s.indegree -= 1
        // A successor becomes a root only after its last predecessor is emitted.
        if (s.indegree == 0) addRoot(s)
      }
    }

    // Fails when a node was never emitted, as happens with mutually ordered groups.
    require { sortedActions.length == unsortedNodes.length }
    sortedActions
  }
}
