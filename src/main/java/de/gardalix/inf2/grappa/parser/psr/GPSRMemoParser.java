package de.gardalix.inf2.grappa.parser.psr;

import de.gardalix.inf2.grappa.graph.IEdge;
import de.gardalix.inf2.grappa.graph.INode;
import de.gardalix.inf2.grappa.parser.DGNode;
import de.gardalix.inf2.grappa.parser.NonterminalDGNode;
import de.gardalix.inf2.grappa.parser.graph.AssocGraph;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Base of memoizing GPSR parsers: each derivation found by a reduction is memoised. The first state
 * to make a shift that may start a memoised nonterminal (exp) makes it and starts a part of the
 * parse; a later state that would shift the same edge to a state of the same index and parameters,
 * over more consumed nodes and edges, waits instead. When no state is left and that part is over,
 * the waiting state goes to the derivations of the part that end at the first state (memo events),
 * as its own shift would have found the same ones; but as soon as the part looks up the consumption
 * of a node or edge the two states differ in, or reduces below the first state, it makes the shift.
 */
public abstract class GPSRMemoParser<N extends INode> extends SingleQueueGPSRParser<N> {
	public abstract int memoSize();

	protected abstract void updateMemos(IEdge<N> nt, Memo<N> deriv);

	/**
	 * The part of the parse that follows a shift of a state.
	 */
	private static class Part<N extends INode> {
		final GPSRState<N> state;
		final ConsumedInfo.Reads reads = new ConsumedInfo.Reads();
		final List<Memo<N>> derivs = new ArrayList<>();
		boolean passed;

		Part(GPSRState<N> state) {
			this.state = state;
		}
	}

	/**
	 * A state that waits for a part instead of making its shift.
	 */
	private static class Wait<N extends INode> {
		final GPSRState<N> state;
		final Part<N> part;
		final Runnable shift;
		/** What the state consumed beyond the part's state */
		final ConsumedInfo more;

		Wait(GPSRState<N> state, Part<N> part, Runnable shift, ConsumedInfo more) {
			this.state = state;
			this.part = part;
			this.shift = shift;
			this.more = more;
		}
	}

	/** The parts by shifted edge, index and parameters of the state shifted to */
	private final Map<List<Object>, List<Part<N>>> parts = new HashMap<>();
	/** The parts by the GSS edges of the shifts that started them */
	private final Map<Predecessor<N>, Part<N>> started = new IdentityHashMap<>();
	/** The parts each state belongs to */
	private final Map<GPSRState<N>, Set<Part<N>>> within = new IdentityHashMap<>();
	private final List<Wait<N>> waiting = new ArrayList<>();
	private ConsumedInfo.Reads reads;
	private GPSRState<N> target;
	private boolean capturing;
	private Part<N> starting;

	@Override
	protected void clearTopQueue() {
		super.clearTopQueue();
		parts.clear();
		started.clear();
		within.clear();
		waiting.clear();
	}

	private Set<Part<N>> within(GPSRState<N> s) {
		return within.getOrDefault(s, Collections.emptySet());
	}

	@Override
	protected void linked(GPSRState<N> top, Predecessor<N> pred) {
		Set<Part<N>> set = within.computeIfAbsent(top, s -> new HashSet<>());
		set.addAll(within(pred.state));
		Part<N> p = started.get(pred);
		if (p != null)
			set.add(p);
	}

	@Override
	protected void step(GPSRState<N> s, Runnable body) {
		reads = new ConsumedInfo.Reads();
		ConsumedInfo c = s.consumed;
		s.consumed = c.reading(reads);
		try {
			super.step(s, body);
		} finally {
			s.consumed = c;
		}
		List<Wait<N>> dirty = new ArrayList<>();
		for (Part<N> p : within(s)) {
			p.reads.add(reads);
			for (Wait<N> w : waiting)
				if (w.part == p && (p.passed || p.reads.differ(w.more)))
					dirty.add(w);
		}
		// a waiting state whose part has looked up what they differ in, or reduced below, shifts at once
		waiting.removeAll(dirty);
		for (Wait<N> w : dirty)
			step(w.state, w.shift);
	}

	@Override
	protected void goTo(GPSRState<N> end, DGNode<N> dgNode, ConsumedInfo newConsumed, int cat) {
		ConsumedInfo c = end.consumed;
		end.consumed = c.reading(reads);
		try {
			end.goTo(dgNode, newConsumed.reading(null), cat);
		} finally {
			end.consumed = c;
		}
	}

	@Override
	protected void shiftAction(IEdge<N> cand, GPSRState<N> newState, int cat) {
		if (capturing) {
			target = newState;
			return;
		}
		if (starting != null)
			started.put(newState.preds.get(0), starting);
		super.shiftAction(cand, newState, cat);
	}

	@Override
	protected void reduced(IEdge<N> nt, DGNode<N> dgNode, List<Predecessor<N>> path, ConsumedInfo terminals) {
		for (int i = 0; i < path.size(); i++) {
			Part<N> p = started.get(path.get(i));
			if (p != null && (terminals == null || i < path.size() - 1))
				p.passed = true;
		}
		if (terminals == null)
			return;
		Memo<N> memo = new Memo<>(dgNode, terminals);
		updateMemos(nt, memo);
		Part<N> p = path.isEmpty() ? null : started.get(path.get(path.size() - 1));
		if (p != null)
			p.derivs.add(memo);
	}

	/**
	 * A shift that may start a memoised nonterminal: made, or left to the part of another state.
	 */
	@SafeVarargs
	protected final void exp(GPSRState<N> state, IEdge<N> cand, Runnable shift, Memo<N>... memos) {
		capturing = true;
		shift.run();
		capturing = false;
		List<Part<N>> ps = parts.computeIfAbsent(Arrays.asList(cand, target.getIndex(), target.getParams()), k -> new ArrayList<>());
		for (Part<N> p : ps)
			if (state.consumed.contains(p.state.consumed) && !state.consumed.equals(p.state.consumed)) {
				ConsumedInfo more = state.consumed.minus(p.state.consumed);
				if (!touches(cand, more)) {
					waiting.add(new Wait<>(state, p, shift, more));
					return;
				}
			}
		ps.add(starting = new Part<>(state));
		shift.run();
		starting = null;
	}

	/**
	 * Whether an edge at a node of the shifted edge is consumed in more: the part would look it up,
	 * so waiting for it would be in vain.
	 */
	private boolean touches(IEdge<N> cand, ConsumedInfo more) {
		return cand.getNodes().stream()
			.anyMatch(n -> getGraph().visitingEdges((AssocGraph.Node) n).stream().anyMatch(more::isConsumedEdge));
	}

	/**
	 * Goes on with the waiting states whose parts are over, or with one of them if there are none.
	 */
	@Override
	protected boolean resume() {
		if (waiting.isEmpty())
			return false;
		Set<Part<N>> busy = new HashSet<>();
		for (Wait<N> w : waiting)
			busy.addAll(within(w.state));
		List<Wait<N>> ready = new ArrayList<>();
		for (Wait<N> w : waiting)
			if (!busy.contains(w.part))
				ready.add(w);
		boolean forced = ready.isEmpty();
		if (forced)
			ready.add(waiting.get(0));
		waiting.removeAll(ready);
		// the waits of a state are next to each other; each state goes on in one step
		for (int i = 0, j; i < ready.size(); i = j) {
			for (j = i; j < ready.size() && ready.get(j).state == ready.get(i).state; )
				j++;
			List<Wait<N>> ws = ready.subList(i, j);
			step(ready.get(i).state, () -> ws.forEach(w -> resume(w, forced)));
		}
		return true;
	}

	private void resume(Wait<N> w, boolean forced) {
		GPSRState<N> s = w.state;
		Part<N> p = w.part;
		if (forced || p.passed || p.reads.differ(w.more)) {
			w.shift.run();
			return;
		}
		for (Part<N> q : within(s))
			q.reads.add(p.reads);
		for (Memo<N> m : p.derivs) {
			fire(new GPSRParserEvent.MemoEvent(m, s));
			NonterminalDGNode<N> n = m.getDgNode().asNonterminal();
			goTo(s, new NonterminalDGNode<>(n.getEdge(), n.getRule(), n.getChildren(), n.getCreatedNodes(), n.getContextNodes()),
				s.consumed.union(m.getTerminals()), 0);
		}
	}
}
