/*
 * Holds the output items of fixOrdering: Plain keeps an element in place, while each SetMarker and
 * GetMarker pair shares one id.
 */
package de.gardalix.inf2.grappa.util.ordering

sealed trait FixedOrdering[A]
case class SetMarker[A](id: Int, element: A) extends FixedOrdering[A] 
case class GetMarker[A](id: Int, element: A) extends FixedOrdering[A]

case class Plain[A](val element: A) extends FixedOrdering[A]
