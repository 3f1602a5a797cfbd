package de.gardalix.inf2.grappa.events.ext.gpsr;

import de.gardalix.inf2.grappa.events.EventListener;

/**
 * Events that may contain deletions or different detailed content of
 * an parse action.
 */
public interface GPSRActionListener extends EventListener {

	void processEvent(Reduce e);
	
	void processEvent(Accept e);

	void processEvent(Shift e);
	
	void processEvent(Memo e);
	
	void processEvent(Failed e);
	
}
