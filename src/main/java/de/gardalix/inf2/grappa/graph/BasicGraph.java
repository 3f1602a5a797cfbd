/*
 * A mutable graph over an alphabet: addNode and addEdge resolve label names through the alphabet,
 * then append the new node or edge to insertion-ordered lists that getNodes and getEdges return
 * directly; toString prints "({nodes}, {edges})".
 */
package de.gardalix.inf2.grappa.graph;

import de.gardalix.inf2.grappa.util.CollectionUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class BasicGraph implements IGraph<BasicNode, BasicEdge<BasicNode>> {

	private final IAlphabet<?, ?> alphabet;
	private final List<BasicNode> nodes = new ArrayList<>();
	private final List<BasicEdge<BasicNode>> edges = new ArrayList<>();

	public BasicGraph(IAlphabet<?, ?> alphabet) {
		this.alphabet = alphabet;
	}

	@Override
	public Collection<BasicNode> getNodes() {
		return nodes;
	}

	@Override
	public Collection<BasicEdge<BasicNode>> getEdges() {
		return edges;
	}

	@Override
	public BasicNode addNode(String name, String label) {
		// The lookup runs before anything is added, so if it throws for an unknown name the graph
		// stays unchanged.
		INodeLabel nodeLabel = alphabet.getNodeLabel(label);
		// BasicNode takes label first and name second, the reverse of this method's parameters.
		BasicNode node = new BasicNode(nodeLabel, name);
		nodes.add(node);
		return node;
	}

	/**
	 * Convenience form that creates an unnamed edge from the listed nodes.
	 */
	public BasicEdge<BasicNode> addEdge(String label, BasicNode... nodes) {
		return addEdge(null, label, Arrays.asList(nodes));
	}

	@Override
	public BasicEdge<BasicNode> addEdge(String name, String label,
			List<BasicNode> nodes) {
		IEdgeLabel edgeLabel = alphabet.getEdgeLabel(label);
		BasicEdge<BasicNode> edge = new BasicEdge<>(name, edgeLabel, nodes);
		edges.add(edge);
		return edge;
	}

	/**
	 * Randomizes the order later traversals see; which nodes and edges exist and how they connect
	 * stays the same.
	 */
	public void shuffle() {
		Collections.shuffle(nodes);
		Collections.shuffle(edges);
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		b.append("({");
		CollectionUtil.addString(b, nodes, ", ");
		b.append("}, {");
		CollectionUtil.addString(b, edges, ", ");
		b.append("})");
		return b.toString();
	}

}
