package de.gardalix.inf2.grappa.parser.graph;

import de.gardalix.inf2.grappa.graph.IEdge;
import de.gardalix.inf2.grappa.graph.IGraph;
import de.gardalix.inf2.grappa.graph.INode;

import java.util.Collection;

/**
 * A graph whose nodes and edges are consumed while parsing; it keeps the unconsumed ones in
 * association lists per label and per node arm.
 */
public interface IConsumableGraph<N extends INode, E extends IEdge<N>> extends IGraph<N, E> {
	void buildAsociationLists();

	Collection<N> unconsumedNodes();

	Collection<E> unconsumedEdges();

	Collection<E> unconsumedEdges(ConsumableEdgeLabel label);

	E anyUnconsumedEdge(ConsumableEdgeLabel label);

	Collection<E> unconsumedEdges(N node, ConsumableEdgeLabel label, int arm);

	E anyUnconsumedEdge(N node, ConsumableEdgeLabel label, int arm);
}
