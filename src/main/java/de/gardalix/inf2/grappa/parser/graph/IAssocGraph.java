/*
 * Lookup operations for a graph whose edges can be found by label, or by the node they touch and
 * the arm it fills. In AssocGraph these read tables filled by buildAsociationLists.
 */
package de.gardalix.inf2.grappa.parser.graph;

import de.gardalix.inf2.grappa.graph.IEdge;
import de.gardalix.inf2.grappa.graph.IGraph;
import de.gardalix.inf2.grappa.graph.INode;

import java.util.Collection;

public interface IAssocGraph<N extends INode,E extends IEdge<N>> extends IGraph<N,E>
{
	Collection<E> edges(ConsumableEdgeLabel label);

	E anyEdge(ConsumableEdgeLabel label);

	Collection<E> visitingEdges(N node);

	Collection<E> visitingEdges(N node, ConsumableEdgeLabel label, int arm);

	E anyVisitingEdge(N node, ConsumableEdgeLabel label, int arm);

	void buildAsociationLists();
}
