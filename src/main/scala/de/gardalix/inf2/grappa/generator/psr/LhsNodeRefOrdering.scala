/*
 * Compares LhsNodeRef values by kernel item using the injected ordering, falling back to arm.
 */
package de.gardalix.inf2.grappa.generator.psr

  class LhsNodeRefOrdering(itemOrdering: Ordering[KernelItem]) extends Ordering[LhsNodeRef] {
    override def compare(x: LhsNodeRef, y: LhsNodeRef): Int = {
      val compareItems = itemOrdering.compare(x.item, y.item)
      if (compareItems == 0)
        // Only equal items reach here, so arm never outweighs item order.
        x.arm.compare(y.arm)
      else
        compareItems
    }
  }
