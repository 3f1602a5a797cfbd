package de.gardalix.inf2.grappa.parser.psr;

import de.gardalix.inf2.grappa.events.Event;
import de.gardalix.inf2.grappa.graph.BasicEdge;
import de.gardalix.inf2.grappa.graph.IEdge;
import de.gardalix.inf2.grappa.graph.IEdgeLabel;
import de.gardalix.inf2.grappa.graph.INode;
import de.gardalix.inf2.grappa.parser.DGNode;
import de.gardalix.inf2.grappa.parser.GraphParser;
import de.gardalix.inf2.grappa.parser.NonterminalDGNode;
import de.gardalix.inf2.grappa.parser.graph.AssocGraph;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

/**
 * Base of generated GPSR parsers: a graph-structured stack whose top states wait in one queue,
 * fewest consumed edges first. Each state is processed in one step; a new state equal to a
 * waiting one is merged into it, and a second derivation of the same GSS edge is packed into a
 * choice. The parse succeeds with at least one accept.
 */
public abstract class SingleQueueGPSRParser<N extends INode> extends GraphParser {
	protected int stateCtr;
	private final PriorityQueue<GPSRState<N>> queue = new PriorityQueue<>(
		Comparator.comparingInt((GPSRState<N> s) -> s.consumed.numConsumedEdges()).thenComparingInt(s -> s.id));
	private final Map<GPSRState<N>, GPSRState<N>> tops = new HashMap<>();
	private boolean accepted;

	@Override
	public abstract AssocGraph getGraph();

	@Override
	public abstract AssocGraph makeGraph();

	@Override
	protected abstract N[] identifyStartNodes();

	protected abstract GPSRState<N> getStartState(N[] nodes);

	protected void clearTopQueue() {
		queue.clear();
		tops.clear();
	}

	@Override
	protected void prepareGraph() {
		getGraph().buildAsociationLists();
	}

	@Override
	protected boolean run(String name, INode[] startNodes) {
		@SuppressWarnings("unchecked")
		N[] nodes = (N[]) startNodes;
		clearTopQueue();
		stateCtr = 0;
		accepted = false;
		GPSRState<N> start = getStartState(nodes);
		fire(new GPSRParserEvent.InitEvent(name, this, makeStartEdge(nodes), start));
		canonical(start, null);
		do {
			while (!queue.isEmpty()) {
				GPSRState<N> s = queue.poll();
				tops.remove(s);
				step(s, s::action);
			}
		} while (resume());
		if (!accepted)
			error(String.format("No derivation found after %d steps", steps));
		return accepted;
	}

	/**
	 * Processes s in one step, in which the body runs.
	 */
	protected void step(GPSRState<N> s, Runnable body) {
		steps++;
		fire(new GPSRParserEvent.BeginStepEvent(steps, s));
		body.run();
		fire(new GPSRParserEvent.EndStepEvent(steps, s));
	}

	/**
	 * Called when the queue is empty; true if it has given new work.
	 */
	protected boolean resume() {
		return false;
	}

	@Override
	protected Event terminationEvent(String name, boolean success) {
		return new GPSRParserEvent.TerminationEvent(name, this, success);
	}

	protected ConsumedInfo getSucc(ConsumedInfo consumed, IEdge<N> cand) {
		return consumed.with(cand);
	}

	/**
	 * The waiting state equal to s, with pred added; s itself, enqueued, if there is none.
	 */
	private GPSRState<N> canonical(GPSRState<N> s, Predecessor<N> pred) {
		GPSRState<N> old = tops.get(s);
		if (old == null) {
			tops.put(s, s);
			queue.add(s);
			fire(new GPSRParserEvent.NewTopStateEvent(s));
			if (pred != null)
				linked(s, pred);
			return s;
		}
		old.preds.add(pred);
		linked(old, pred);
		fire(new GPSRParserEvent.OverlapEvent(old, s));
		return old;
	}

	/**
	 * Called with each GSS edge added to a state in the queue.
	 */
	protected void linked(GPSRState<N> top, Predecessor<N> pred) {
	}

	protected void shiftAction(IEdge<N> cand, GPSRState<N> newState, int cat) {
		Predecessor<N> pred = newState.preds.get(0);
		fire(new GPSRParserEvent.ShiftEvent(canonical(newState, pred), cand, pred));
	}

	protected void addTop(IEdge<? extends N> nt, GPSRState<N> newTop, int cat) {
		newTop.consumed = newTop.consumed.withNodes(nt.getNodes());
		Predecessor<N> pred = newTop.preds.get(0);
		GPSRState<N> old = tops.get(newTop);
		if (old != null)
			for (Predecessor<N> p : old.preds)
				if (p.state == pred.state && p.dgNode.getEdge().matches(nt)) {
					p.pack(pred.dgNode);
					fire(new GPSRParserEvent.RepeatedGotoEvent(old, pred));
					return;
				}
		fire(new GPSRParserEvent.GotoEvent(canonical(newTop, pred), pred));
	}

	/**
	 * All paths of n GSS edges down from s.
	 */
	private List<List<Predecessor<N>>> paths(GPSRState<N> s, int n) {
		List<List<Predecessor<N>>> result = new ArrayList<>();
		if (n == 0)
			result.add(new ArrayList<>());
		else
			for (Predecessor<N> p : s.preds)
				for (List<Predecessor<N>> path : paths(p.state, n - 1)) {
					path.add(0, p);
					result.add(path);
				}
		return result;
	}

	/**
	 * The derivations along a path, in rule order.
	 */
	private List<DGNode<N>> children(List<Predecessor<N>> path) {
		List<DGNode<N>> children = new ArrayList<>();
		for (Predecessor<N> p : path)
			children.add(0, p.dgNode);
		return children;
	}

	/**
	 * Called with each path a reduction pops, its derivation and the terminals it consumed; for an
	 * accept, the terminals are null.
	 */
	protected void reduced(IEdge<N> nt, DGNode<N> dgNode, List<Predecessor<N>> path, ConsumedInfo terminals) {
	}

	/**
	 * Goes on from the end of a reduced path.
	 */
	protected void goTo(GPSRState<N> end, DGNode<N> dgNode, ConsumedInfo newConsumed, int cat) {
		end.goTo(dgNode, newConsumed, cat);
	}

	protected void reduceAction(GPSRState<N> s, String rule, int numPop, IEdgeLabel label, List<N> ntNodes,
			List<N> created, List<N> context, int cat) {
		IEdge<N> nt = new BasicEdge<>(label, ntNodes);
		fire(new GPSRParserEvent.ReduceEvent(nt, rule, numPop));
		for (List<Predecessor<N>> path : paths(s, numPop)) {
			GPSRState<N> end = path.isEmpty() ? s : path.get(path.size() - 1).state;
			NonterminalDGNode<N> dgNode = new NonterminalDGNode<>(nt, rule, children(path), created, context);
			reduced(nt, dgNode, path, s.consumed.minus(end.consumed));
			goTo(end, dgNode, s.consumed, cat);
		}
	}

	protected void acceptAction(GPSRState<N> s, String rule, int numPop, IEdgeLabel label, List<N> created) {
		IEdge<N> nt = new BasicEdge<>(label, Collections.emptyList());
		for (List<Predecessor<N>> path : paths(s, numPop)) {
			accepted = true;
			DGNode<N> root = new NonterminalDGNode<>(nt, rule, children(path), created, Collections.emptyList());
			reduced(nt, root, path, null);
			fire(new GPSRParserEvent.AcceptEvent(root, rule, numPop, nt));
		}
	}
}
