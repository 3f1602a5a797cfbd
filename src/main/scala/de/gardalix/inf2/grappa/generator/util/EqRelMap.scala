/*
 * Stores one value per equivalence class of rel, keyed by that class's representative. Lookups,
 * additions and removals first map a key to its representative through getRep, while keySet and
 * iteration list every member of each stored class with the shared value. The companion builds
 * instances and rejects input that gives two values to one class.
 */
package de.gardalix.inf2.grappa.generator.util

import de.gardalix.inf2.grappa.util.datastructure.EqRel
import collection.JavaConverters._

class EqRelMap[A, +B] private (map: Map[A, B], val rel: EqRel[A])
  extends Map[A, B] {
  def get(el: A) = map.get(rel.getRep(el))

  override def apply(el: A) = map(rel.getRep(el))

  // every element of each stored representative's equivalence class is a key
  override lazy val keySet = map.keySet.flatMap(k => rel.getEqClass(k).asScala)

  //overriding this to make it faster
  override def contains(el: A) = map.contains(rel.getRep(el))

  def iterator: Iterator[(A, B)] = {
    val it = keySet.iterator
    new Iterator[(A, B)] {
      override def hasNext = it.hasNext

      override def next = {
        val k = it.next
        (k, apply(k))
      }
    }
  }

  //implementing these methods to keep map type in chaining operations
  def +[B1 >: B](kv: (A, B1)): EqRelMap[A, B1] = {
    val (k, v) = kv
    // Replaces the value for k's entire class, not just for k.
    new EqRelMap(map + (rel.getRep(k) -> v), rel)
  }

  def -(el: A) = new EqRelMap(map - rel.getRep(el), rel)

  def ++[B1 >: B](xs: Traversable[(A, B1)]): EqRelMap[A, B1] = {
    var m: EqRelMap[A, B1] = this
    for {x <- xs} {m = m + x}
    m
  }

  override def empty = new EqRelMap[A, B](map.empty, rel)
}

object EqRelMap {
  def apply[A, B](rel: EqRel[A], map: Map[A, B]): EqRelMap[A, B] = {
    val m = collection.mutable.Map.empty[A, B]

    for ((k, v) <- map) {
      // For example, if a and b share a representative and map to 1 and 2, this throws.
      val old = m.put(rel.getRep(k), v)
      if (old.isDefined && old.get != v)
        throw new IllegalArgumentException("map inconsistent with eq rel")
    }

    new EqRelMap[A, B](m.toMap, rel)
  }

  def apply[A, B](rel: EqRel[A], elems: (A, B)*): EqRelMap[A, B] = {
    var map = new EqRelMap[A, B](Map.empty[A, B], rel)
    // Each later pair silently overwrites an earlier value for the same class, with no consistency
    // check.
    for (kv <- elems) map += kv
    map
  }

}
