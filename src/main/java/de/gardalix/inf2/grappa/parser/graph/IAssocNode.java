/*
 * Lookup operations a node offers for the edges that reach it on a given label and arm.
 */
package de.gardalix.inf2.grappa.parser.graph;

import de.gardalix.inf2.grappa.graph.IEdge;
import de.gardalix.inf2.grappa.graph.INode;

import java.util.Collection;

public interface IAssocNode extends INode
{
	Collection<? extends IEdge<? extends IAssocNode>> visitingEdges(ConsumableEdgeLabel label, int arm);

	IEdge<? extends IAssocNode> anyVisitingEdge(ConsumableEdgeLabel label, int arm);
}
