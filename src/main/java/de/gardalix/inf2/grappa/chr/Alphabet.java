package de.gardalix.inf2.grappa.chr;

import de.gardalix.inf2.grappa.graph.IAlphabet;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The node and edge labels of a grammar. The node labels always contain the
 * default node label, the label of nodes written without a type.
 */
public class Alphabet implements IAlphabet<NodeLabel, EdgeLabel> {

	/** The empty edge sequence; in no alphabet. */
	public static final EdgeLabel EPS = new EdgeLabel(EdgeKind.TERMINAL, "EPS", 0);
	/** The end of input; in no alphabet. */
	public static final EdgeLabel STOP = new EdgeLabel(EdgeKind.TERMINAL, "STOP", 0);

	private static final NodeLabel DEFAULT_NODE_LABEL = new NodeLabel("node");

	private final List<NodeLabel> nodeLabels = new ArrayList<>();
	private final List<EdgeLabel> edgeLabels = new ArrayList<>();

	public Alphabet() {
		nodeLabels.add(DEFAULT_NODE_LABEL);
	}

	public Alphabet copy() {
		Alphabet a = new Alphabet();
		nodeLabels.forEach(a::addNodeLabel);
		edgeLabels.forEach(a::addEdgeLabel);
		return a;
	}

	public void addNodeLabel(NodeLabel l) {
		if (!nodeLabels.contains(l))
			nodeLabels.add(l);
	}

	public void addEdgeLabel(EdgeLabel l) {
		if (!edgeLabels.contains(l))
			edgeLabels.add(l);
	}

	public NodeLabel getDefaultNodeLabel() {
		return DEFAULT_NODE_LABEL;
	}

	@Override
	public List<NodeLabel> getNodeLabels() {
		return nodeLabels;
	}

	@Override
	public List<EdgeLabel> getEdgeLabels() {
		return edgeLabels;
	}

	public List<EdgeLabel> getNontermLabels() {
		return edgeLabels.stream().filter(EdgeLabel::isNonterminal).collect(Collectors.toList());
	}

	/**
	 * @return {@code base} if no edge label has this name, else the first unused
	 *         name {@code base_1}, {@code base_2}, ...
	 */
	public String createUnusedEdgeLabel(String base) {
		String name = base;
		for (int ctr = 1; getEdgeLabel(name, null) != null; ctr++)
			name = base + "_" + ctr;
		return name;
	}
}
