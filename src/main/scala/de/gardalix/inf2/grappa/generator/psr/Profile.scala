/*
 * Pairs an edge label with the argument positions whose nodes are known, kept in ascending order,
 * so profiles built from a set, a predicate or a pseudo-node literal compare and hash equal when
 * label and positions match.
 */
package de.gardalix.inf2.grappa.generator.psr

import de.gardalix.inf2.grappa.chr.{EdgeLabel, Literal}

private[psr] class Profile private(val label: EdgeLabel, val known: Seq[Int]) {
  def this(label: EdgeLabel, known: Set[Int]) = this(label, known.toSeq.sorted)
  /**
   * Keeps the positions from 0 until the arity that satisfy the predicate, which are already in
   * ascending order.
   */
  def this(label: EdgeLabel, known: Int => Boolean) = this(label, (0 until label.arity).filter(known))
  def this(e: Literal[PseudoNode]) = this(e.label, (i: Int) => e.nodes(i).isKnownBefore)

  // safety checks
  require(known.isEmpty || (known.head >= 0 && known.last < label.arity))

  def canEqual(other: Any): Boolean = other.isInstanceOf[Profile]

  override def equals(other: Any): Boolean = other match {
    case that: Profile =>
      (that canEqual this) &&
        label == that.label &&
        known == that.known
    case _ => false
  }

  override def hashCode(): Int = 31 * label.hashCode() + known.hashCode()

  override def toString = s"Profile(${(label +: known).mkString(", ")})"
}
