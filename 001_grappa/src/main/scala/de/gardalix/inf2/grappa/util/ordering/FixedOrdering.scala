package de.gardalix.inf2.grappa.util.ordering

sealed trait FixedOrdering[A]
/**
 * A SetMarker and a GetMarker with the same id refer to the same element.
 */
case class SetMarker[A](id: Int, element: A) extends FixedOrdering[A] 
case class GetMarker[A](id: Int, element: A) extends FixedOrdering[A]
