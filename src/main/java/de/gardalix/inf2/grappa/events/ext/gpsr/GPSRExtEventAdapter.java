/*
 * Implements every method of GPSRExtEventListener as a no-op, so a listener can extend it and
 * override only the events it needs. Because it implements all four listener sub-interfaces, each
 * instanceof check in the shown processedBy methods succeeds for it.
 */
package de.gardalix.inf2.grappa.events.ext.gpsr;

public class GPSRExtEventAdapter implements GPSRExtEventListener {

	@Override
	public void processEvent(Accept e) {
		
	}

	@Override
	public void processEvent(GSSEdge e) {

	}

	@Override
	public void processEvent(State e) {

	}

	@Override
	public void processEvent(DeletePFNode e) {

	}

	@Override
	public void processEvent(DeleteState e) {

	}

	@Override
	public void processEvent(Init e) {

	}

	@Override
	public void processEvent(Reduce e) {

	}

	@Override
	public void processEvent(Shift e) {

	}
	
	@Override
	public void processEvent(Memo e) {

	}

	@Override
	public void processEvent(Step e) {

	}

	@Override
	public void processEvent(Terminate e) {

	}

	@Override
	public void processEvent(Failed e) {

	}

	@Override
	public void processEvent(ParseForestNode e) {

	}


}
