/*
 * Step action for a failed parse attempt that carries nothing but the inherited deletion lists; it
 * is delivered only to GPSRActionListener instances, and toString lists just those deletions.
 */
package de.gardalix.inf2.grappa.events.ext.gpsr;

import de.gardalix.inf2.grappa.events.EventListener;

import javax.xml.bind.annotation.XmlType;

@XmlType(namespace="https://www.unibw.de/inf2/grappa/gpsr/v1.10")
public class Failed extends DeleteAction {

	@Override
	public void processedBy(EventListener listener) {
		if (listener instanceof GPSRActionListener) {
			((GPSRActionListener) listener).processEvent(this);
		}
	}

	@Override
	public String toString() {
		final StringBuffer sb = new StringBuffer("Failed{");
		parentToString(sb);
		sb.append('}');
		return sb.toString();
	}

}
