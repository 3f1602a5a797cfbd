package de.gardalix.inf2.grappa.generator.util

/**
 * Assigns numbers to objects to describe their distinctness.
 *
 * @param map an integer array representation of this signature
 */
class Signature private(val numUnique: Int, val map: Seq[Int]) {
  /** get the element at index i */
  def apply(i: Int) = map(i)

  def canEqual(other: Any): Boolean = other.isInstanceOf[Signature]

  override def equals(other: Any): Boolean = other match {
    case that: Signature =>
      (that canEqual this) &&
        numUnique == that.numUnique && map == that.map
    case _ => false
  }

  override def hashCode: Int =
    // Built from the same two fields that equals compares, so equal signatures hash alike.
    31 * numUnique + map.##

  override def toString: String =
    map.mkString("[", ",", "]#") + numUnique
}

object Signature {
  /**
   * Numbers each value by its first distinct occurrence, e.g. (x,y,x) gives [0,1,0]#2; indexOf
   * makes this quadratic in the length.
   */
  def apply[A](values: Seq[A]): Signature = {
    val uniqueVals = values.distinct
    new Signature(uniqueVals.size,
      values.map(uniqueVals.indexOf(_)))
  }

  val empty = new Signature(0, Seq())
}
