/*
 * Top-level event that starts a parse. It holds the initial GSS state, written in full as a newTop
 * element, and the graph edge marking the start node, written only as an XML ID reference. Only
 * GPSRTopLevelEventListener instances receive it, and InstructionCreator forwards the init state
 * to its sink right after this event.
 */
package de.gardalix.inf2.grappa.events.ext.gpsr;

import de.gardalix.inf2.grappa.events.Event;
import de.gardalix.inf2.grappa.events.EventListener;
import de.gardalix.inf2.grappa.events.ext.Edge;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.XmlType;

@XmlType(namespace="https://www.unibw.de/inf2/grappa/gpsr/v1.10")
public class Init implements Event {
	@XmlElement(name = "newTop")
	private State initState;

	@XmlAttribute
	@XmlIDREF
	private Edge startNodeIndicator;

	/**
	 * Public no-arg constructor used by JAXB when reading, leaving both fields null.
	 */
	public Init() {
	}

	public Init(State state, Edge startNodeIndicator) {
		this.initState = state;
		this.startNodeIndicator = startNodeIndicator;
	}

	public State getInitState() {
		return initState;
	}

	public Edge getStartNodeIndicator() {
		return startNodeIndicator;
	}

	@Override
	public void processedBy(EventListener listener) {
		if (listener instanceof GPSRTopLevelEventListener) {
			((GPSRTopLevelEventListener) listener).processEvent(this);
		}
	}

	@Override
	public String toString() {
		final StringBuffer sb = new StringBuffer("Init{");
		if (initState != null) {
			sb.append("initState=").append(initState.getId());
		}
		if (startNodeIndicator != null) {
			sb.append(", startNodeIndicator=").append(startNodeIndicator.getId());
		}
		sb.append('}');
		return sb.toString();
	}
}
