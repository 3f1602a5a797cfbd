package de.gardalix.inf2.grappa.events.ext.gpsr;

import de.gardalix.inf2.grappa.events.EventListener;

/**
 * Events for creation of parse forest. The exact position in a step, or the
 * initialization may matter.
 */
public interface GPSRParseForestEventListener extends EventListener {

	void processEvent(ParseForestNode e);

}
