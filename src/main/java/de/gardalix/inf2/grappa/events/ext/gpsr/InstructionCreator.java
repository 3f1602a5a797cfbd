/*
 * Top-level listener that passes each Init, Step and Terminate event to the sink and then flattens
 * its contents: the init state after Init, and each step sub-element, through the inner action
 * listener, after Step. Within a step, reduce-like actions precede their new top states and added
 * edges, and each edge's forest nodes precede the edge. Deletions follow as DeleteState and
 * DeletePFNode events. The inner listener is a field initializer, so it exists before any event
 * arrives.
 */
package de.gardalix.inf2.grappa.events.ext.gpsr;

import de.gardalix.inf2.grappa.events.EventListener;

/**
 * Reorders events into graph parse instruction order and forwards them to a sink.
 */
public class InstructionCreator implements GPSRTopLevelEventListener {

	private final EventListener sink;

	public InstructionCreator(EventListener sink) {
		this.sink = sink;
	}

	@Override
	public void processEvent(Init e) {
		sink.process(e);
		sink.process(e.getInitState());
	}

	@Override
	public void processEvent(Step e) {
		sink.process(e);
		// Sub-elements go to the inner action listener rather than straight to the sink, so each
		// is expanded in order right after its step.
		e.getSubElements().forEach(step::process);
	}

	@Override
	public void processEvent(Terminate e) {
		sink.process(e);
	}

	private final GPSRActionListener step = new GPSRActionListener() {

		private void addedEdge(GSSEdge e) {
			e.getPfNodes().forEach(sink::process);
			sink.process(e);
		}

		@Override
		public void processEvent(Shift e) {
			sink.process(e);
			if (e.getNewTopState() != null) {
				sink.process(e.getNewTopState());
			}
			addedEdge(e.getAddedEdge());
		}

		@Override
		public void processEvent(Reduce e) {
			abstractReduce(e);
		}

		@Override
		public void processEvent(Memo e) {
			abstractReduce(e);
		}

		@Override
		public void processEvent(Failed e) {
			sink.process(e);
			deletions(e);
		}

		// Unlike the other actions, Accept reaches the sink last, after its forest nodes and
		// deletions.
		@Override
		public void processEvent(Accept e) {
			e.getPfNodes().forEach(sink::process);
			deletions(e);
			sink.process(e);
		}

		private void abstractReduce(AbstractReduce e) {
			sink.process(e);
			e.getNewTopStates().forEach(sink::process);
			e.getAddedEdges().forEach(this::addedEdge);
			deletions(e);
		}

		// State deletions are always emitted before forest node deletions.
		private void deletions(DeleteAction e) {
			for (State s : e.getDeleteStates()) {
				sink.process(new DeleteState(s));
			}
			for (ParseForestNode n : e.getDeletePFNodes()) {
				sink.process(new DeletePFNode(n));
			}
		}
	};
}
