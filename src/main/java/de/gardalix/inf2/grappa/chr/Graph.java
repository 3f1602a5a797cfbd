/*
 * Holds a graph as an unmodifiable node list and edge list, where every node an edge touches is
 * also in the node list, and prints it with nodes numbered by their position.
 */
package de.gardalix.inf2.grappa.chr;

import de.gardalix.inf2.grappa.util.CollectionUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class Graph {

	private final List<Node> nodes;
	private final List<Edge> edges;

	public Graph(Collection<Node> nodes, Collection<Edge> edges) {
		// In case the nodes does not contain the nodes induced
		// by edges, we have to add them here.
		Set<Node> collectedNodes = new LinkedHashSet<>(nodes);
		edges.forEach(e -> collectedNodes.addAll(e.getNodes()));
		this.nodes = Collections.unmodifiableList(new ArrayList<>(collectedNodes));
		this.edges = Collections.unmodifiableList(new ArrayList<>(edges));
	}

	public Graph isomorphicCopy() {
		return GraphMapping.newInjectiveMapping().image(this);
	}

	public List<Node> getNodes() {
		return nodes;
	}

	public List<Edge> getEdges() {
		return edges;
	}

	@Override
	public String toString() {
		// Nodes print as their position in the node list, so the text depends on node order, not
		// node identity.
		Map<Node, Integer> index = new HashMap<>();
		int num = 0;
		for (Node n : nodes) {
			index.put(n, num++);
		}
		StringBuilder b = new StringBuilder();
		if (edges.isEmpty()) {
			b.append("<> ");
		} else {
			for (Edge e : edges) {
				b.append(e.getLabel().getName());
				List<Integer> ns = e.getNodes().stream().map(index::get).collect(Collectors.toList());
				CollectionUtil.addString(b, ns, "(", ",", ") ");
			}
		}
		// num is the node count here; four nodes print as {0,...,3}.
		switch (num) { // for readability of small numbers we use a special case
		case 0:
			break;
		case 1:
			b.append("{0}");
			break;
		case 2:
			b.append("{0,1}");
			break;
		case 3:
			b.append("{0,1,2}");
			break;
		default:
			b.append("{0,...,").append(num - 1).append("}");
			break;
		}
		return b.toString();
	}

}
