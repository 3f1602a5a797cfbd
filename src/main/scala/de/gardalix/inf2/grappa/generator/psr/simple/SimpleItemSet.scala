/*
 * Builds item sets by expanding a kernel's closure into a graph of ItemNodes and wrapping the
 * kernel together with its item-to-node map. Equality and hashing look only at the kernel, because
 * the private constructor is reached only through apply, which derives the closure from the
 * kernel. mkString lists the kernel, then the sorted closure items numbered after it, and can add
 * an edge summary of the graph.
 */
package de.gardalix.inf2.grappa.generator.psr.simple

import de.gardalix.inf2.grappa.generator.psr.{ Item, ItemSet, KernelItem, NodeSource }
import scala.collection.mutable.Queue
import scala.collection.mutable.LinkedHashMap

/**
 * A simple item set implementation.
 */
object SimpleItemSet {

  /** Factory method to build item sets */
  def apply(kernel: IndexedSeq[KernelItem]): ItemSet = {
    // A LinkedHashMap keeps insertion order, so allItems yields kernel items first and then
    // closure items in discovery order.
    val item2Node = LinkedHashMap.empty[Item, ItemNode]
    val workQueue = Queue.empty[ItemNode]

    for (item ← kernel) {
      val node = new ItemNode(item)
      item2Node.put(item, node)
      workQueue += node
    }

    while (workQueue.nonEmpty) {
      val cur = workQueue.dequeue
      for (newItem ← cur.item.closure) {
        // An item that already has a node only gains an edge and is not queued again. Each item is
        // therefore expanded once, and cycles terminate: if A's closure yields B and B's yields A,
        // then B just links back to A's node.
        item2Node.get(newItem) match {
          case Some(node) ⇒ {
            cur.addChild(node)
          }
          case None ⇒ {
            val node = new ItemNode(newItem)
            item2Node.put(newItem, node)
            cur.addChild(node)
            workQueue += node
          }
        }
      }
    }

    new SimpleItemSet(kernel, item2Node)
  }

}

class SimpleItemSet private (val kernel: IndexedSeq[KernelItem],
  val nodes: collection.Map[Item, ItemNode]) extends ItemSet {

  def allItems = nodes.keySet

  def makeItemSet(kernel: IndexedSeq[KernelItem],
    shiftedItem: KernelItem ⇒ collection.Set[Item]) = SimpleItemSet(kernel)

  // Canonical object contract

  def canEqual(other: Any) = other.isInstanceOf[SimpleItemSet]
  override def equals(other: Any) = other match {
    case that: SimpleItemSet ⇒
      (that canEqual this) &&
        kernel == that.kernel
    case _ ⇒ false
  }
  /**
   * Hashes only the kernel so that it stays consistent with equals.
   */
  override def hashCode(): Int = kernel.##

  def mkString(mapper: (NodeSource) ⇒ String): String = {
    val b = new StringBuilder
    def appendItem(pos: Int, item: Item) = {
      b.append(f"   $pos%2d) ").
        append(item.mkString(mapper)).
        append("\n")
    }
    b.append("---[kernel]--------\n")
    for ((item, pos) ← kernel.zipWithIndex) {
      appendItem(pos, item)
    }
    // Sorting by printed text keeps the output order stable. Numbering continues after the kernel,
    // so with 3 kernel items the first closure item is 3.
    val closure = (allItems -- kernel).toSeq sortBy (_.mkString(mapper))
    if (closure.nonEmpty) {
      b.append("---[closure]-------\n")
      for ((item, pos) ← closure.zipWithIndex) {
        appendItem(pos + kernel.size, item)
      }

      if (analysis.getOptions().getFollowOption() > 0) {
        b.append("-------------------\n")
        b.append(graph(kernel ++ closure)).append("\n")
      }
    }
    b.append("-------------------\n")
    b.toString
  }

  private def children(item: Item): Seq[Item] =
    nodes(item).children map (_.item)

  private def graph(items: Seq[Item]): String = {
    val arrows =
      // Yields entries such as "0->{3,4}", where each number is the index into items. Child order
      // follows the children list, which is newest first.
      items.indices filter (pos ⇒ children(items(pos)).nonEmpty) map (pos ⇒
        pos + "->" +
          children(items(pos)).map(items.indexOf(_)).mkString("{", ",", "}"))
    arrows.mkString(", ")
  }
}
