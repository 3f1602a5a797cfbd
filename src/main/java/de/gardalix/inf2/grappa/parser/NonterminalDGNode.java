/*
 * Stores one derived nonterminal edge with the name of its rule, its child derivation nodes and
 * two further node lists. The constructor copies each list it is given into a new ArrayList, so
 * later changes to the caller's lists do not reach the node, but the getters return the stored
 * lists themselves. GPSRMemoParser.resume uses these getters to build a fresh node for each reused
 * derivation.
 */
package de.gardalix.inf2.grappa.parser;

import de.gardalix.inf2.grappa.graph.IEdge;
import de.gardalix.inf2.grappa.graph.INode;

import java.util.ArrayList;
import java.util.List;

/**
 * A nonterminal edge derived by a rule; its children are the derivations of the right-hand side
 * edges in rule order.
 */
public class NonterminalDGNode<N extends INode> extends DGNode<N> {
	private final IEdge<? extends N> edge;
	private final String rule;
	private final List<DGNode<N>> children;
	private final List<N> created;
	private final List<N> context;

	public NonterminalDGNode(IEdge<? extends N> edge, String rule, List<? extends DGNode<N>> children,
			List<? extends N> created, List<? extends N> context) {
		this.edge = edge;
		this.rule = rule;
		this.children = new ArrayList<>(children);
		this.created = new ArrayList<>(created);
		this.context = new ArrayList<>(context);
	}

	@Override
	public IEdge<? extends N> getEdge() {
		return edge;
	}

	@Override
	public List<DGNode<N>> getChildren() {
		return children;
	}

	public String getRule() {
		return rule;
	}

	public List<N> getCreatedNodes() {
		return created;
	}

	public List<N> getContextNodes() {
		return context;
	}

	@Override
	public String toString() {
		// A rule named "r" gives "r: " followed by the edge's own toString.
		return rule + ": " + edge;
	}
}
