package de.gardalix.inf2.grappa.parser;

import de.gardalix.inf2.grappa.events.Event;
import de.gardalix.inf2.grappa.events.EventListener;
import de.gardalix.inf2.grappa.graph.BasicEdge;
import de.gardalix.inf2.grappa.graph.BasicEdgeLabel;
import de.gardalix.inf2.grappa.graph.IEdge;
import de.gardalix.inf2.grappa.graph.IGraph;
import de.gardalix.inf2.grappa.graph.INode;
import de.gardalix.inf2.grappa.parser.graph.ConsumableAlphabet;
import de.gardalix.inf2.grappa.util.MessageBoard;
import de.gardalix.inf2.grappa.util.datastructure.Vector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Base of all generated graph parsers: listeners, messages, steps and timing of one parse.
 */
public abstract class GraphParser {
	private final List<EventListener> listeners = new ArrayList<>();
	private final MessageBoard messages = new MessageBoard(false);
	protected int steps;
	private double startNodeTime;
	private double parsingTime;

	public abstract IGraph<?, ?> getGraph();

	public abstract IGraph<?, ?> makeGraph();

	public abstract ConsumableAlphabet getAlphabet();

	/**
	 * Finds the start nodes; reports each one it cannot find and throws a ParseException.
	 */
	protected abstract INode[] identifyStartNodes();

	/**
	 * Builds the association lists of the graph before a parse.
	 */
	protected abstract void prepareGraph();

	/**
	 * Runs the parse proper from the start nodes and returns whether it succeeded.
	 */
	protected abstract boolean run(String name, INode[] startNodes);

	protected abstract Event terminationEvent(String name, boolean success);

	public void addListener(EventListener listener) {
		listeners.add(listener);
	}

	public void removeAllListeners() {
		listeners.clear();
	}

	protected void fire(Event event) {
		for (EventListener listener : listeners)
			event.processedBy(listener);
	}

	protected void error(String msg) {
		messages.error(null, "%s", msg);
	}

	public MessageBoard getMessages() {
		return messages;
	}

	public int getSteps() {
		return steps;
	}

	/** in ms */
	public double getStartNodeIdentificationTime() {
		return startNodeTime;
	}

	/** in ms */
	public double getPlainParsingTime() {
		return parsingTime;
	}

	public boolean parse(String name) {
		messages.reset();
		steps = 0;
		startNodeTime = parsingTime = 0;
		prepareGraph();
		boolean success = false;
		long t = System.nanoTime();
		try {
			INode[] startNodes = identifyStartNodes();
			long t1 = System.nanoTime();
			startNodeTime = (t1 - t) / 1e6;
			try {
				success = run(name, startNodes);
			} finally {
				parsingTime = (System.nanoTime() - t1) / 1e6;
			}
		} catch (ParseException e) {
			// the reason is on the message board
		}
		fire(terminationEvent(name, success));
		return success;
	}

	/**
	 * The virtual start edge over the start nodes; it is not part of the graph.
	 */
	protected <N extends INode> IEdge<N> makeStartEdge(N[] startNodes) {
		return new BasicEdge<>(new BasicEdgeLabel("start_edge", startNodes.length), Arrays.asList(startNodes));
	}

	/**
	 * Maps each node to its Parikh image: how often it sits at which arms of which edge labels.
	 */
	protected Function<INode, Vector<NeighborhoodEdge>> computeStartParikhImages() {
		final Map<INode, Vector<NeighborhoodEdge>> images = new HashMap<>();
		for (IEdge<?> e : getGraph().getEdges())
			for (INode n : new LinkedHashSet<INode>(e.getNodes())) {
				int[] arms = new int[e.arity()];
				for (int i = 0; i < arms.length; i++)
					arms[i] = e.getNode(i) == n ? 0 : -1;
				Vector<NeighborhoodEdge> v = new Vector<>(new NeighborhoodEdge(e.getLabel(), arms));
				images.merge(n, v, Vector::plus);
			}
		return n -> images.getOrDefault(n, Vector.nullVector());
	}
}
