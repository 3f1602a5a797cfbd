package de.gardalix.inf2.grappa.parser.psr;

import de.gardalix.inf2.grappa.graph.INode;
import de.gardalix.inf2.grappa.parser.DGNode;
import de.gardalix.inf2.grappa.parser.graph.AssocGraph;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * A node of the graph-structured stack: an automaton state with its parameters, the nodes and
 * edges consumed so far, and the GSS edges to its predecessors. Equal states are merged.
 */
public abstract class GPSRState<N extends INode> {
	protected ConsumedInfo consumed;
	public final int id;
	final List<Predecessor<N>> preds = new ArrayList<>();
	private final Set<List<Object>> gotos = new HashSet<>();

	public GPSRState(ConsumedInfo consumed, Predecessor<N> prev, int id) {
		this.consumed = consumed;
		this.id = id;
		if (prev != null)
			preds.add(prev);
	}

	public abstract SingleQueueGPSRParser<N> getParser();

	public abstract boolean hasConflicts();

	public abstract int getIndex();

	public abstract int getNumParams();

	public abstract List<?> getParams();

	protected abstract void action();

	/**
	 * Goes on with a derived nonterminal edge; the generated states add the new top.
	 */
	public void goTo(DGNode<N> dgNode, ConsumedInfo newConsumed, int cat) {
	}

	/**
	 * False if this state has gone on with the derivation and consumption before.
	 */
	protected boolean newGoto(DGNode<N> dgNode, ConsumedInfo newConsumed) {
		List<Object> key = new ArrayList<>();
		key.add(dgNode);
		key.add(newConsumed);
		return gotos.add(key);
	}

	public boolean allConsumed() {
		AssocGraph graph = getParser().getGraph();
		return consumed.numConsumedEdges() == graph.getEdges().size() && consumed.numConsumedNodes() == graph.getNodes().size();
	}

	public List<AssocGraph.Node> consumedNodes() {
		return getParser().getGraph().getNodes().stream().filter(consumed::isConsumedNode).collect(Collectors.toList());
	}

	public List<AssocGraph.Edge> consumedEdges() {
		return getParser().getGraph().getEdges().stream().filter(consumed::isConsumedEdge).collect(Collectors.toList());
	}

	public String shortName() {
		return "q" + getIndex();
	}

	public String longName() {
		return getParams().stream().map(String::valueOf).collect(Collectors.joining(",", shortName() + "(", ")"));
	}
}
