package de.gardalix.inf2.grappa.util.ordering

/**
 * Being a case class, two Plain values are equal exactly when their elements are equal.
 */
case class Plain[A](val element: A) extends FixedOrdering[A]
