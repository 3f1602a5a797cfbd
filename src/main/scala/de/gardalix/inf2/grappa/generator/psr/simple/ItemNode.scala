package de.gardalix.inf2.grappa.generator.psr.simple

import de.gardalix.inf2.grappa.generator.psr.Item
import scala.collection.mutable.Queue

/**
 * A node in an internal item graph, e.g. that of an item set.
 */
class ItemNode(val item: Item) {

  def children: Seq[ItemNode] = children_
  def parents: Seq[ItemNode] = parents_

  private var parents_ : List[ItemNode] = Nil
  private var children_ : List[ItemNode] = Nil

  private[psr] def addChild(child: ItemNode): Unit = {
    // Both directions are updated together so parents stays the inverse of children. Lists are
    // prepended, so order is reversed, and repeating a call records the link twice.
    children_ ::= child
    child.parents_ ::= this
  }

  /**
   * Returns the closure roots of this item, i.e. ancestor nodes which have no parents.
   */
  def kernels: Seq[ItemNode] = {
    var roots: List[ItemNode] = Nil
    val visited = scala.collection.mutable.Set.empty[ItemNode]
    val queue = Queue[ItemNode](this)
    while (queue.nonEmpty) {
      val n = queue.dequeue()
      // The visited set is needed because closure edges may point back to existing nodes and form
      // cycles.
      if (visited.add(n)) {
        if (n.parents.isEmpty)
          roots ::= n
        else
          queue ++= n.parents
      }
    }
    // Fails when every ancestor has a parent, i.e. the node is reachable only through a cycle.
    assert(roots.nonEmpty)
    roots
  }

  /**
   * Set of NodeSources which are passed into this item
   */
  def kernelParams = kernels map (_.item.params) reduce (_ & _)

  /** Returns the set of ancestor nodes in the closure */
  def ancestors: collection.Set[ItemNode] = {
    val collect = scala.collection.mutable.Set.empty[ItemNode]
    def traverse(n: ItemNode): Unit = {
      collect += n
      for (p <- n.parents; if !collect.contains(p)) {
        traverse(p)
      }
    }
    // Traversal starts from the parents, so this node itself is included only when it lies on a
    // cycle.
    for (n <- parents) {
      traverse(n)
    }
    collect
  }
}
