package de.gardalix.inf2.grappa.generator.util

class Partitioning[A](val members: Seq[A]) {
  private var _partitions: Seq[Set[A]] = Seq(members.toSet)

  /**
   * Returns true if the number of partitions actually increased.
   */
  def splitBy[B](f: A=>B): Boolean = {
    val oldSize = _partitions.size
    // groupBy only splits each set and never merges two, so the count can only grow or stay the
    // same.
    _partitions = _partitions.flatMap { p: Set[A] => p.groupBy(f).values }
    _partitions.size > oldSize
  }

  /**
   * Throws NoSuchElementException when el lies in no partition, which is always the case for the
   * empty partitioning.
   */
  def index(el: A)  = _partitions.zipWithIndex.find(_._1.contains(el)).get._2

  override def toString = _partitions.map(_.mkString("{",",","}")).mkString("{", ", ", "}")

  /**
   * @return a `Signature` which assigns the same number to all group members
   * @see Signature
   */
  def signature: Signature = {
    val seq: Map[A, Int] = members.zipWithIndex.toMap
    val array = new Array[Int](members.size)
    for (p <- partitions if p.nonEmpty) {
      val p1 = p.map(seq)
      val min = p1.min
      // Each member position gets the smallest position in its partition, e.g. {a,c},{b} over
      // members a,b,c gives [0,1,0].
      for (i <- p1) array(i) = min
    }
    Signature(array)
  }

  def partitions = _partitions
}
object Partitioning {
  def empty[A]: Partitioning[A] = new Partitioning[A](Seq.empty)
}
