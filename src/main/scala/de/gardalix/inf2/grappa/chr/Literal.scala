/*
 * Fixed-arity labelled tuple over any element type; map and cartesian rebuild it with the same
 * label, and equality and hashing use label and node sequence.
 */
package de.gardalix.inf2.grappa.chr
import de.gardalix.inf2.grappa.util.Util

class Literal[+A](val label: EdgeLabel, val nodes: IndexedSeq[A]) {
  assert {
    nodes.size == label.arity
  }

  def map[B](f: A => B): Literal[B] =
    new Literal[B](this.label, this.nodes map f)

  def cartesian[B](f: A => Iterable[B]): List[Literal[B]] =
    Util.cartesian(this.nodes.map {
      f(_).toList
    }.toList).map { l =>
      new Literal[B](this.label, l.toIndexedSeq)
    }

  override def toString: String = label.getName + nodes.mkString("(", ",", ")")

  /**
   * The type argument is erased, so any Literal passes this check regardless of its element type.
   */
  def canEqual(other: Any): Boolean = other.isInstanceOf[Literal[A]]

  override def equals(other: Any): Boolean = other match {
    case that: Literal[A] =>
      (that canEqual this) &&
        label == that.label &&
        nodes == that.nodes
    case _ => false
  }

  override def hashCode(): Int = {
    31 * label.hashCode() + nodes.hashCode()
  }
}
