package de.gardalix.inf2.grappa.events.ext.gpsr;

import de.gardalix.inf2.grappa.events.EventListener;

/**
 * Events that initiate steps or terminate.
 */
public interface GPSRTopLevelEventListener extends EventListener {

	void processEvent(Init e);

	void processEvent(Step e);

	void processEvent(Terminate e);

}
