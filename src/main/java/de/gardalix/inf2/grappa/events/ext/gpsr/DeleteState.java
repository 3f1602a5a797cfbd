/*
 * Standalone event announcing that one GSS state is removed, delivered only to
 * GPSRCreateEventListener instances. InstructionCreator builds one for each state in a
 * DeleteAction's deletion list.
 */
package de.gardalix.inf2.grappa.events.ext.gpsr;

import de.gardalix.inf2.grappa.events.Event;
import de.gardalix.inf2.grappa.events.EventListener;

public class DeleteState implements Event {

	private final State state;

	public DeleteState(State state) {
		this.state = state;
	}

	public State getState() {
		return state;
	}

	@Override
	public void processedBy(EventListener listener) {
		if (listener instanceof GPSRCreateEventListener) {
			((GPSRCreateEventListener) listener).processEvent(this);
		}
	}

	@Override
	public String toString() {
		final StringBuffer sb = new StringBuffer("DeleteState{");
		// A null state yields "DeleteState{}".
		if (state != null) {
			sb.append(state.getId());
		}
		sb.append('}');
		return sb.toString();
	}

}
