package de.gardalix.inf2.grappa.events.ext.ptd;

import de.gardalix.inf2.grappa.events.EventListener;

/**
 * Implementers of this interface will be called when a PTD-specific event occurs.
 */
public interface PTDExtEventListener extends EventListener {

    /**
     * Process a "PTD Init" event.
     *
     * @param e
     *            event to be processed
     */
    void processEvent(PTDInit e);

    /**
     * Process a "PTD Begin Expand" event.
     *
     * @param e
     *            event to be processed
     */
    void processEvent(PTDBeginExpand e);

    /**
     * Process a "PTD End Expand" event.
     *
     * @param e
     *            event to be processed
     */
    void processEvent(PTDEndExpand e);

    /**
     * Process a "PTD Read Terminal" event.
     *
     * @param e
     *            event to be processed
     */
    void processEvent(PTDReadTerminal e);

    /**
     * Process a "PTD Terminate" event.
     *
     * @param e
     *            event to be processed
     */
    void processEvent(PTDTerminate e);

}
