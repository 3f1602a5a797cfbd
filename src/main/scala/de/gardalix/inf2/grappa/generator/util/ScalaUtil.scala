package de.gardalix.inf2.grappa.generator.util

object ScalaUtil {

  /**
   * @return true iff the list is completely sorted
   */
  def isSorted[T](l: Seq[T])(implicit ord: Ordering[T]): Boolean = {
    import Ordering.Implicits.infixOrderingOps
    // Guards it.next() below, which would throw on an empty sequence.
    if (l.size < 2) true else {
      val it = l.iterator
      var prev = it.next()
      while (it.hasNext) {
        val next = it.next()
        // Only a strict descent fails, so equal neighbours still count as sorted.
        if (prev > next) {
          return false
        }
        prev = next
      }
      true
    }
  }

  /**
   * Returns `o.toString`, with spaces appended so it is at least length characters long.
   */
  def pad(o: Any, length: Int): String = {
    val s: String = o.toString
    val b = new StringBuilder(length)
    b append s
    // The range is empty when s is already long enough, so longer strings are never truncated.
    for (_ <- 1 to (length - s.length)) {
      b.append(' ')
    }
    b.toString
  }

}
