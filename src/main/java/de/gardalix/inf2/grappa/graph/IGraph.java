package de.gardalix.inf2.grappa.graph;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public interface IGraph<N extends INode, E extends IEdge<N>> {

	public Collection<N> getNodes();
	public Collection<E> getEdges();

	/**
	 * Adds a new node with the given name and label.
	 * 
	 * @param name the node name
	 * @param label the name of the node label
	 * @return the newly created node
	 */
	N addNode(String name, String label);

	E addEdge(String name, String label, List<N> nodes);

	default <N1 extends INode, E1 extends IEdge<N1>, G1 extends IGraph<N1, E1>> void add(G1 other) {
		Map<N1, N> nodeMap = new HashMap<>();
		for (N1 n : other.getNodes()) {
			N newNode = addNode(n.getName(), n.getLabel().getName());
			nodeMap.put(n, newNode);
		}
		for (E1 e : other.getEdges()) {
			addEdge(e.getName(), e.getLabel().getName(), e.getNodes().stream().map(nodeMap::get)
					.collect(Collectors.toList()));
		}
	}

}
