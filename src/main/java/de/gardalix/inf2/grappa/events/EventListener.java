package de.gardalix.inf2.grappa.events;

/**
 * Base of all event listeners. Subinterfaces declare {@code processEvent} methods for the events they handle.
 */
public interface EventListener {

    /**
     * Dispatch the event to the matching {@code processEvent} method of this listener, if any.
     */
    default void process(Event event) {
        event.processedBy(this);
    }
}
