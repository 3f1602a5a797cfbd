/*
 * Holds the state number and mutually conflicting triggers for one reported conflict.
 */
package de.gardalix.inf2.grappa.generator.psr

class Conflict(val stateIndex: Int, val triggers: Iterable[Trigger]) {
  override def toString: String = triggers.map(_.triggerToString).mkString(s"conflict in state $stateIndex between {", ", ", "}")
}
