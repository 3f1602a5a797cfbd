/*
 * Records that the parser read one terminal edge; like the other PTD events, it is passed only to
 * a PTDExtEventListener, and its edge is stored in XML as an ID reference.
 */
package de.gardalix.inf2.grappa.events.ext.ptd;

import de.gardalix.inf2.grappa.events.Event;
import de.gardalix.inf2.grappa.events.EventListener;
import de.gardalix.inf2.grappa.events.ext.Edge;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.XmlType;

/**
 * Reading of a terminal edge.
 */
@XmlType(namespace="https://www.unibw.de/inf2/grappa/ptd/v1.1")
public class PTDReadTerminal implements Event {

	/**
	 * Written as an XML ID reference, so the referenced edge must also be serialized with its ID
	 * elsewhere in the same document.
	 */
	@XmlAttribute
	@XmlIDREF
	private Edge term;

	/**
	 * No-argument constructor used only by JAXB when reading XML.
	 */
	@SuppressWarnings("unused")
	private PTDReadTerminal() {
		// should not be used
	}

	public PTDReadTerminal(Edge term) {
		this.term = term;
	}

	public Edge getTerm() {
		return term;
	}

	@Override
	public void processedBy(EventListener listener) {
		if (listener instanceof PTDExtEventListener) {
			((PTDExtEventListener) listener).processEvent(this);
		}
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer("PTDReadTerminal{");
		sb.append("term=").append(term);
		sb.append('}');
		return sb.toString();
	}
}
