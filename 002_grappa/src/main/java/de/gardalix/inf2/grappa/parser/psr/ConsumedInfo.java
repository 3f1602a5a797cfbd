package de.gardalix.inf2.grappa.parser.psr;

import de.gardalix.inf2.grappa.graph.IEdge;
import de.gardalix.inf2.grappa.graph.INode;
import de.gardalix.inf2.grappa.parser.graph.INumbered;

import java.util.BitSet;
import java.util.Collection;

/**
 * The nodes and edges a GSS state has consumed, as bit sets over their numbers. Immutable; equal
 * contents make equal states.
 */
public class ConsumedInfo {
	private final BitSet nodes;
	private final BitSet edges;

	public ConsumedInfo(Collection<? extends INode> startNodes) {
		this(new BitSet(), new BitSet());
		addNodes(startNodes);
	}

	private ConsumedInfo(BitSet nodes, BitSet edges) {
		this.nodes = nodes;
		this.edges = edges;
	}

	private static int num(Object o) {
		return ((INumbered) o).getNum();
	}

	private void addNodes(Collection<? extends INode> ns) {
		for (INode n : ns)
			if (n != null)
				nodes.set(num(n));
	}

	public boolean isConsumedNode(Object n) {
		return nodes.get(num(n));
	}

	public boolean isConsumedEdge(Object e) {
		return edges.get(num(e));
	}

	public boolean existsAndUnconsumed(INode n) {
		return n != null && !isConsumedNode(n);
	}

	public int numConsumedEdges() {
		return edges.cardinality();
	}

	/**
	 * This plus the edge and its nodes.
	 */
	public ConsumedInfo with(IEdge<?> e) {
		ConsumedInfo c = new ConsumedInfo((BitSet) nodes.clone(), (BitSet) edges.clone());
		c.edges.set(num(e));
		c.addNodes(e.getNodes());
		return c;
	}

	/**
	 * This plus the nodes; this itself if it has them all.
	 */
	public ConsumedInfo withNodes(Collection<? extends INode> ns) {
		if (ns.stream().allMatch(n -> n == null || isConsumedNode(n)))
			return this;
		ConsumedInfo c = new ConsumedInfo((BitSet) nodes.clone(), (BitSet) edges.clone());
		c.addNodes(ns);
		return c;
	}

	public ConsumedInfo union(ConsumedInfo other) {
		ConsumedInfo c = new ConsumedInfo((BitSet) nodes.clone(), (BitSet) edges.clone());
		c.nodes.or(other.nodes);
		c.edges.or(other.edges);
		return c;
	}

	/**
	 * What this consumed beyond the other.
	 */
	public ConsumedInfo minus(ConsumedInfo other) {
		ConsumedInfo c = new ConsumedInfo((BitSet) nodes.clone(), (BitSet) edges.clone());
		c.nodes.andNot(other.nodes);
		c.edges.andNot(other.edges);
		return c;
	}

	public boolean sharesEdges(ConsumedInfo other) {
		return edges.intersects(other.edges);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ConsumedInfo && ((ConsumedInfo) o).nodes.equals(nodes) && ((ConsumedInfo) o).edges.equals(edges);
	}

	@Override
	public int hashCode() {
		return 31 * nodes.hashCode() + edges.hashCode();
	}

	@Override
	public String toString() {
		return "nodes " + nodes + ", edges " + edges;
	}
}
