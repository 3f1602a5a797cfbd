package de.gardalix.inf2.grappa.util.ordering

/**
 * A partial ordering given explicitly by the set of all smaller elements.
 */
trait ExplicitPartialOrdering[T] extends PartialOrdering[T] {
  def allLt(x: T): scala.collection.Set[T]
  
  /**
   * allLt(y) must list only elements strictly below y, or lt becomes reflexive.
   */
  override def lt(x: T, y: T) = allLt(y).contains(x)
    
}
