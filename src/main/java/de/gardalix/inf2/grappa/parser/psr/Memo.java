package de.gardalix.inf2.grappa.parser.psr;

import de.gardalix.inf2.grappa.graph.INode;
import de.gardalix.inf2.grappa.parser.DGNode;

import java.util.ArrayList;
import java.util.List;

/**
 * A memoised derivation of a nonterminal edge with the terminals it consumed; further
 * derivations are chained by add.
 */
public class Memo<N extends INode> {
	private final DGNode<N> dgNode;
	private final ConsumedInfo terminals;
	private final List<Memo<N>> chained = new ArrayList<>();

	public Memo(DGNode<N> dgNode, ConsumedInfo terminals) {
		this.dgNode = dgNode;
		this.terminals = terminals;
		chained.add(this);
	}

	public DGNode<N> getDgNode() {
		return dgNode;
	}

	public ConsumedInfo getTerminals() {
		return terminals;
	}

	public void add(Memo<N> other) {
		chained.add(other);
	}

	public int size() {
		return chained.size();
	}
}
