/*
 * Builds the cartesian product with the first list varying fastest, so List(List(1,2),List(3))
 * gives List(1,3), List(2,3).
 */
package de.gardalix.inf2.grappa.util

object Util {
  def cartesian[E](dom: List[List[E]]) : List[List[E]] = dom match {
    case Nil => List(Nil)
    case hd :: tl => for {
      t <- cartesian(tl)
      h <- hd
    } yield (h :: t)
  }

}
