/*
 * Carries the outcome of parsing as one flag; like the other PTD events, it forwards itself only
 * to a PTDExtEventListener and is written to XML as an attribute.
 */
package de.gardalix.inf2.grappa.events.ext.ptd;

import de.gardalix.inf2.grappa.events.Event;
import de.gardalix.inf2.grappa.events.EventListener;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Parsing has finished either successfully or in failure.
 */
@XmlType(namespace="https://www.unibw.de/inf2/grappa/ptd/v1.1")
public class PTDTerminate implements Event {

	@XmlAttribute
	private boolean success;

	/**
	 * Exists so that JAXB can create the object when reading XML; success is then set from the
	 * attribute and stays false if the attribute is absent.
	 */
	@SuppressWarnings("unused")
	private PTDTerminate() {
		// should not be used
	}

	public PTDTerminate(boolean success) {
		super();
		this.success = success;
	}

	public boolean isSuccess() {
		return success;
	}

	@Override
	public void processedBy(EventListener listener) {
		if (listener instanceof PTDExtEventListener) {
			((PTDExtEventListener) listener).processEvent(this);
		}
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer("PTDTerminate{");
		sb.append("success=").append(success);
		sb.append('}');
		return sb.toString();
	}
}
