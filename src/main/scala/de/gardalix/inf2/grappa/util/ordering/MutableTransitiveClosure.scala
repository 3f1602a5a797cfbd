/*
 * Stores a less-than relation keyed by the greater element and closes it transitively on demand;
 * declareLt and setModified mark it stale, and allLt or getOrder recompute it first.
 */
package de.gardalix.inf2.grappa.util.ordering

import scala.collection.mutable

trait MutableTransitiveClosure[T] extends ExplicitPartialOrdering[T] with Iterable[T] {
  private val ltMap = mutable.Map.empty[T, mutable.Set[T]]
  private var closureComputed = false

  def declareLt(x: T, y: T): Unit = {
    closureComputed = false
    ltMap.getOrElseUpdate(y, mutable.Set.empty[T]) += x
  }

  override def allLt(el: T): scala.collection.Set[T] = {
    if (!closureComputed) computeClosure()
    ltMap.getOrElse(el, Set.empty)
  }

  private def computeClosure(): Unit = {
    // Set first so the allLt calls below read current sets instead of recursing.
    closureComputed = true
    foreach { later =>
      ltMap get later match {
        // One pass, so an entry is fully closed only if its smaller elements were iterated
        // earlier.
        case Some(set) => set ++= set.flatMap(allLt)
        case None      => ()
      }
    }
  }
  def setModified(): Unit = {
    closureComputed = false
  }

  def getOrder: Iterable[(T, T)] = {
    if (!closureComputed) computeClosure()
    ltMap.toSeq.flatMap { case (x, set) => set.map((_, x)) }
  }
}
