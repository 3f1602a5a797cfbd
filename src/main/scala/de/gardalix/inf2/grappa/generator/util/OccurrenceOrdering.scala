/*
 * Orders values by when compare first sees them, so results depend on earlier calls.
 */
package de.gardalix.inf2.grappa.generator.util

import scala.collection.mutable

class OccurrenceOrdering[A] extends Ordering[A]{
  private val map: mutable.Map[A, Int] = mutable.Map.empty

  private def occurrence(o: A): Int = map.getOrElseUpdate(o, map.size)

  override def compare(o1: A, o2: A): Int = occurrence(o1) - occurrence(o2)
}
