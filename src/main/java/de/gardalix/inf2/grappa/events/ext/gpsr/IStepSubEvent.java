/*
 * Event that may be part of a step; its deletion methods throw by default, so only implementers
 * that override them, such as DeleteAction, accept deletions.
 */
package de.gardalix.inf2.grappa.events.ext.gpsr;

import de.gardalix.inf2.grappa.events.Event;

public interface IStepSubEvent extends Event {

	default void deletePFNode(ParseForestNode del) {
		throw new RuntimeException("cannot delete pf node in a " + getClass().getName());
	}
	
	default void deleteState(State del) {
		throw new RuntimeException("cannot delete state in a " + getClass().getName());
	}

}
