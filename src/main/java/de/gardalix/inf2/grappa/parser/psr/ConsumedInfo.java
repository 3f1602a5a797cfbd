package de.gardalix.inf2.grappa.parser.psr;

import de.gardalix.inf2.grappa.graph.IEdge;
import de.gardalix.inf2.grappa.graph.INode;
import de.gardalix.inf2.grappa.parser.graph.INumbered;

import java.util.BitSet;
import java.util.Collection;
import java.util.function.BiConsumer;

/**
 * The nodes and edges a GSS state has consumed, as bit sets over their numbers. Immutable; equal
 * contents make equal states.
 */
public class ConsumedInfo {
	private final BitSet nodes;
	private final BitSet edges;
	private Reads reads;

	/**
	 * The nodes and edges whose consumption a parse looked up, and whether it looked up the
	 * number of consumed edges or nodes.
	 */
	static class Reads {
		private final BitSet nodes = new BitSet();
		private final BitSet edges = new BitSet();
		private boolean count;

		void add(Reads other) {
			nodes.or(other.nodes);
			edges.or(other.edges);
			count |= other.count;
		}

		/**
		 * Whether a lookup would answer otherwise with more consumed.
		 */
		boolean differ(ConsumedInfo more) {
			return more.nodes.intersects(nodes) || more.edges.intersects(edges) || count && !(more.edges.isEmpty() && more.nodes.isEmpty());
		}
	}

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
		if (reads != null)
			reads.nodes.set(num(n));
		return nodes.get(num(n));
	}

	public boolean isConsumedEdge(Object e) {
		if (reads != null)
			reads.edges.set(num(e));
		return edges.get(num(e));
	}

	public boolean existsAndUnconsumed(INode n) {
		return n != null && !isConsumedNode(n);
	}

	public int numConsumedEdges() {
		if (reads != null)
			reads.count = true;
		return edges.cardinality();
	}

	public int numConsumedNodes() {
		if (reads != null)
			reads.count = true;
		return nodes.cardinality();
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

	/**
	 * What this consumed beyond the other.
	 */
	public ConsumedInfo minus(ConsumedInfo other) {
		return combine(other, BitSet::andNot);
	}

	public ConsumedInfo union(ConsumedInfo other) {
		return combine(other, BitSet::or);
	}

	private ConsumedInfo combine(ConsumedInfo other, BiConsumer<BitSet, BitSet> op) {
		ConsumedInfo c = new ConsumedInfo((BitSet) nodes.clone(), (BitSet) edges.clone());
		op.accept(c.nodes, other.nodes);
		op.accept(c.edges, other.edges);
		return c;
	}

	/**
	 * This consumption, logging its lookups to the reads.
	 */
	ConsumedInfo reading(Reads r) {
		ConsumedInfo c = new ConsumedInfo(nodes, edges);
		c.reads = r;
		return c;
	}

	public boolean contains(ConsumedInfo other) {
		ConsumedInfo more = other.minus(this);
		return more.nodes.isEmpty() && more.edges.isEmpty();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ConsumedInfo && ((ConsumedInfo) o).nodes.equals(nodes) && ((ConsumedInfo) o).edges.equals(edges);
	}

	@Override
	public int hashCode() {
		return 31 * nodes.hashCode() + edges.hashCode();
	}
}
