package de.gardalix.inf2.grappa.events.ext.gpsr;

/**
 * Interface of all external GPSR Events.
 */
public interface GPSRExtEventListener extends GPSRTopLevelEventListener, GPSRActionListener, GPSRCreateEventListener, GPSRParseForestEventListener {

}
