package de.gardalix.inf2.grappa.events.ext.gpsr;

import de.gardalix.inf2.grappa.events.EventListener;

/**
 * Events that are not part of a Step for the sake of creating a parse forest.
 */
public interface GPSRCreateEventListener extends EventListener {

	void processEvent(GSSEdge e);

	void processEvent(State e);

	void processEvent(DeletePFNode e);

	void processEvent(DeleteState e);

}
