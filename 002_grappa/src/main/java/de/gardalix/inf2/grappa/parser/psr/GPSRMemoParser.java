package de.gardalix.inf2.grappa.parser.psr;

import de.gardalix.inf2.grappa.graph.IEdge;
import de.gardalix.inf2.grappa.graph.INode;
import de.gardalix.inf2.grappa.parser.DGNode;

/**
 * Base of memoizing GPSR parsers: each derivation found by a reduction is memoised in the memo
 * store of the generated parser, cleared with the top queue before each parse.
 */
public abstract class GPSRMemoParser<N extends INode> extends SingleQueueGPSRParser<N> {
	public abstract int memoSize();

	protected abstract void updateMemos(IEdge<N> nt, Memo<N> deriv);

	@Override
	protected void reduced(IEdge<N> nt, DGNode<N> dgNode, ConsumedInfo terminals) {
		updateMemos(nt, new Memo<>(dgNode, terminals));
	}

	/**
	 * A shift that may start a nonterminal memoised for the given nodes. The shift always runs:
	 * going to the memoised derivations instead would be right only if every derivation of that
	 * nonterminal were known here, which the queue order does not guarantee (it gave duplicate
	 * derivations), so the memos serve as a store only.
	 */
	@SafeVarargs
	protected final void exp(GPSRState<N> state, IEdge<N> cand, Runnable shift, Memo<N>... memos) {
		shift.run();
	}
}
