/*
 * Drives a generated shift-reduce automaton over a ConsumableGraph: run resets the stack, pushes
 * the start entry and calls the top state's action once per step until an accept sets the flag.
 * Shift and finishGoto push entries and stamp the consumed edge and nodes with the current step
 * count as consumption episode, which isNew later compares with the step an entry was pushed in.
 * Reduce pops the rule's entries, builds a nonterminal DG node from their derivations and asks the
 * state now on top to go on; that state is expected to call finishGoto. Each stack change fires an
 * event in the same order, so listeners can rebuild the derivation.
 */
package de.gardalix.inf2.grappa.parser.psr;

import de.gardalix.inf2.grappa.events.Event;
import de.gardalix.inf2.grappa.graph.BasicEdge;
import de.gardalix.inf2.grappa.graph.IEdge;
import de.gardalix.inf2.grappa.graph.INode;
import de.gardalix.inf2.grappa.parser.DGNode;
import de.gardalix.inf2.grappa.parser.GraphParser;
import de.gardalix.inf2.grappa.parser.NonterminalDGNode;
import de.gardalix.inf2.grappa.parser.ParseException;
import de.gardalix.inf2.grappa.parser.events.PSRParserEvent;
import de.gardalix.inf2.grappa.parser.graph.ConsumableEdgeLabel;
import de.gardalix.inf2.grappa.parser.graph.ConsumableGraph;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Base of generated PSR parsers: a stack of (state, edge, parameters) entries. The generated
 * states call shift, reduce, accept and finishGoto; relative(k, arm) reads the edge of the entry
 * k below the top.
 */
public abstract class PSRParser extends GraphParser {
	/**
	 * params has one slot per parameter of the state and is filled by setParam while this entry is
	 * on top; step is the step count at push time.
	 */
	private static class Entry {
		final PSRState state;
		final DGNode<ConsumableGraph.Node> dgNode;
		final ConsumableGraph.Node[] params;
		final int step;

		Entry(PSRState state, DGNode<ConsumableGraph.Node> dgNode, int step) {
			this.state = state;
			this.dgNode = dgNode;
			this.step = step;
			this.params = new ConsumableGraph.Node[state.getNumParams()];
		}
	}

	private final List<Entry> stack = new ArrayList<>();
	private boolean accepted;

	@Override
	public abstract ConsumableGraph getGraph();

	@Override
	public abstract ConsumableGraph makeGraph();

	@Override
	protected abstract ConsumableGraph.Node[] identifyStartNodes();

	protected abstract PSRState getStartState();

	protected void initParams(ConsumableGraph.Node[] n) {
	}

	@Override
	protected void prepareGraph() {
		getGraph().buildAsociationLists();
	}

	@Override
	protected boolean run(String name, INode[] startNodes) {
		ConsumableGraph.Node[] s = (ConsumableGraph.Node[]) startNodes;
		stack.clear();
		accepted = false;
		// Start nodes get episode 0, so isNew treats them as known for the start entry, whose step
		// is 0.
		for (ConsumableGraph.Node n : s)
			n.setConsumptionEpisode(0);
		IEdge<ConsumableGraph.Node> startEdge = makeStartEdge(s);
		stack.add(new Entry(getStartState(), new DGNode.Terminal<>(startEdge), 0));
		initParams(s);
		fire(new PSRParserEvent.InitEvent(startEdge, getStartState(), this, name));
		while (!accepted) {
			PSRState top = top().state;
			steps++;
			fire(new PSRParserEvent.BeginStepEvent(steps, top));
			// A false action ends the parse with an error; a ParseException thrown by reduce
			// instead leaves run uncaught.
			boolean ok = top.action();
			fire(new PSRParserEvent.EndStepEvent(steps, top, ok));
			if (!ok) {
				error(String.format("No action in state %s at step %d", top.longName(), steps));
				return false;
			}
		}
		// Accepting is not enough: every edge and node of the graph must have been consumed.
		if (getGraph().unconsumedEdges().isEmpty() && getGraph().unconsumedNodes().isEmpty())
			return true;
		error("Accepted, but not consumed: " + getGraph().unconsumedEdges() + " " + getGraph().unconsumedNodes());
		return false;
	}

	@Override
	protected Event terminationEvent(String name, boolean success) {
		return new PSRParserEvent.TerminationEvent(this, name, success);
	}

	private Entry top() {
		return stack.get(stack.size() - 1);
	}

	protected ConsumableGraph.Node param(int i) {
		return top().params[i];
	}

	protected void setParam(int i, ConsumableGraph.Node n) {
		top().params[i] = n;
	}

	protected ConsumableGraph.Node relative(int k, int arm) {
		// k = 0 is the top entry; arm selects which node of that entry's edge is returned.
		return stack.get(stack.size() - 1 - k).dgNode.getEdge().getNode(arm);
	}

	/**
	 * Whether the node was unknown when the top entry was pushed: unconsumed, or consumed in a
	 * later step (nodes are consumed with the step number as episode).
	 */
	protected boolean isNew(ConsumableGraph.Node n) {
		// Example: with the top entry pushed at step 5, a node consumed at step 7 is new, one
		// consumed at step 5 or earlier is not.
		return !n.isConsumed() || n.getConsumptionEpisode() > top().step;
	}

	protected IEdge<ConsumableGraph.Node> makeEdge(ConsumableEdgeLabel label, ConsumableGraph.Node... nodes) {
		return new BasicEdge<>(label, Arrays.asList(nodes));
	}

	protected void shift(ConsumableGraph.Edge cand, PSRState target) {
		cand.setConsumptionEpisode(steps);
		for (ConsumableGraph.Node n : cand.getNodes())
			n.setConsumptionEpisode(steps);
		stack.add(new Entry(target, new DGNode.Terminal<>(cand), steps));
		fire(new PSRParserEvent.ShiftEvent(cand, target));
	}

	/**
	 * Pops the top len entries and returns their derivations in rule order.
	 */
	private List<DGNode<ConsumableGraph.Node>> pop(int len) {
		List<Entry> top = stack.subList(stack.size() - len, stack.size());
		List<DGNode<ConsumableGraph.Node>> children = new ArrayList<>();
		top.forEach(e -> children.add(e.dgNode));
		top.clear();
		return children;
	}

	protected void reduce(Reducer r, IEdge<ConsumableGraph.Node> nt) {
		List<ConsumableGraph.Node> created = r.getCreated();
		List<ConsumableGraph.Node> context = r.getContext();
		// Created and context nodes are read and the event fired before popping, so listeners pop
		// the same popLen derivations.
		fire(new PSRParserEvent.ReduceEvent(r.getRuleName(), r.getPopLen(), nt, created, context));
		NonterminalDGNode<ConsumableGraph.Node> dgNode =
			new NonterminalDGNode<>(nt, r.getRuleName(), pop(r.getPopLen()), created, context);
		// After the pop, the top is the entry below the rule's entries; if its state has no goto,
		// the parse aborts with a ParseException.
		PSRState top = top().state;
		if (!top.goTo(dgNode)) {
			error(String.format("No goto on %s in state %s at step %d", nt, top.longName(), steps));
			throw new ParseException();
		}
	}

	protected void finishGoto(NonterminalDGNode<ConsumableGraph.Node> dgNode, PSRState target) {
		for (ConsumableGraph.Node n : dgNode.getEdge().getNodes())
			n.setConsumptionEpisode(steps);
		stack.add(new Entry(target, dgNode, steps));
		fire(new PSRParserEvent.GotoEvent(target));
	}

	/**
	 * Accepts without popping, so the accepting state keeps its parameters for the events.
	 */
	protected void accept(Reducer r, IEdge<ConsumableGraph.Node> nt) {
		// Only the flag ends the loop in run; the stack is left as it is.
		fire(new PSRParserEvent.AcceptEvent(r.getRuleName(), r.getPopLen(), nt, top().state, r.getCreated()));
		accepted = true;
	}
}
