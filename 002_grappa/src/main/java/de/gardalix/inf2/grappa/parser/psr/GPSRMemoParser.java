package de.gardalix.inf2.grappa.parser.psr;

import de.gardalix.inf2.grappa.graph.IEdge;
import de.gardalix.inf2.grappa.graph.INode;
import de.gardalix.inf2.grappa.parser.DGNode;
import de.gardalix.inf2.grappa.parser.NonterminalDGNode;

/**
 * Base of memoizing GPSR parsers: each derivation found by a reduction is memoised, and a shift
 * that would start a nonterminal already derived from the same nodes goes to that nonterminal
 * instead, reusing the derivations that contain the shifted edge and none of the consumed ones.
 */
public abstract class GPSRMemoParser<N extends INode> extends SingleQueueGPSRParser<N> {
	public abstract int memoSize();

	protected abstract void updateMemos(IEdge<N> nt, Memo<N> deriv);

	@Override
	protected void reduced(IEdge<N> nt, DGNode<N> dgNode, ConsumedInfo terminals) {
		updateMemos(nt, new Memo<>(dgNode, terminals));
	}

	@SafeVarargs
	protected final void exp(GPSRState<N> state, IEdge<N> cand, Runnable shift, Memo<N>... memos) {
		boolean found = false;
		for (Memo<N> memo : memos) {
			if (memo == null)
				continue;
			boolean fired = false;
			for (Memo<N> d : memo.derivations()) {
				if (!d.getTerminals().isConsumedEdge(cand) || d.getTerminals().sharesEdges(state.consumed))
					continue;
				found = true;
				if (!fired)
					fire(new GPSRParserEvent.MemoEvent(memo, state));
				fired = true;
				ConsumedInfo newConsumed = state.consumed.union(d.getTerminals());
				if (state.newGoto(d.getDgNode(), newConsumed)) {
					NonterminalDGNode<N> n = d.getDgNode().asNonterminal();
					state.goTo(new NonterminalDGNode<>(n.getEdge(), n.getRule(), n.getChildren(), n.getCreatedNodes(),
						n.getContextNodes()), newConsumed, 0);
				}
			}
		}
		if (!found)
			shift.run();
	}
}
