/*
 * Standalone event announcing that one parse forest node is removed, delivered only to
 * GPSRCreateEventListener instances. InstructionCreator builds one for each node in a
 * DeleteAction's deletion list.
 */
package de.gardalix.inf2.grappa.events.ext.gpsr;

import de.gardalix.inf2.grappa.events.Event;
import de.gardalix.inf2.grappa.events.EventListener;

public class DeletePFNode implements Event {

	private final ParseForestNode pfNode;

	public DeletePFNode(ParseForestNode pfNode) {
		this.pfNode = pfNode;
	}

	public ParseForestNode getPfNode() {
		return pfNode;
	}

	@Override
	public void processedBy(EventListener listener) {
		if (listener instanceof GPSRCreateEventListener) {
			((GPSRCreateEventListener) listener).processEvent(this);
		}
	}

	@Override
	public String toString() {
		final StringBuffer sb = new StringBuffer("DeletePFNode{");
		// A null node yields just the empty braces.
		if (pfNode != null) {
			sb.append(pfNode.getId());
		}
		sb.append('}');
		return sb.toString();
	}

}
