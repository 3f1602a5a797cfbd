/*
 * Event with no fields that marks the start of a PTD run; it is passed only to PTD listeners and
 * prints as fixed text.
 */
package de.gardalix.inf2.grappa.events.ext.ptd;

import de.gardalix.inf2.grappa.events.Event;
import de.gardalix.inf2.grappa.events.EventListener;

import javax.xml.bind.annotation.XmlType;

/**
 * Initial state. Nothing is done so far.
 */
@XmlType(namespace="https://www.unibw.de/inf2/grappa/ptd/v1.1")
public class PTDInit implements Event {

	@Override
	public void processedBy(EventListener listener) {
		// Listeners of other types ignore this event without error.
		if (listener instanceof PTDExtEventListener) {
			((PTDExtEventListener) listener).processEvent(this);
		}
	}

	@Override
	public String toString() {
		return "PTDInit{}";
	}
}
