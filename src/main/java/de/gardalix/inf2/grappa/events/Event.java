package de.gardalix.inf2.grappa.events;

/**
 * An event of a parse. Listeners receive it by double dispatch: {@link EventListener#process(Event)} calls
 * {@link #processedBy(EventListener)}, which hands the event to the listener if it is of the matching kind.
 */
public interface Event {

    /**
     * Pass this event to the listener if the listener processes events of this kind; otherwise do nothing.
     */
    void processedBy(EventListener listener);
}
