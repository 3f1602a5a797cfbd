/*
 * Rebuilds the derivation tree of a PSR parse by mirroring the parser's stack from its events: a
 * shift pushes a terminal DG node, a reduce replaces the top len nodes with one nonterminal node
 * built from them, and an accept builds the root from the top len nodes. An init event resets
 * everything, so one listener can follow several parses in turn.
 */
package de.gardalix.inf2.grappa.parser.psr;

import de.gardalix.inf2.grappa.graph.INode;
import de.gardalix.inf2.grappa.parser.DGNode;
import de.gardalix.inf2.grappa.parser.NonterminalDGNode;
import de.gardalix.inf2.grappa.parser.events.PSRParserEvent;
import de.gardalix.inf2.grappa.parser.events.PSRParserEventAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Rebuilds the derivation of a PSR parse from its events on a stack of its own.
 */
public class PSRDerivGraphListener extends PSRParserEventAdapter {
	private final List<DGNode<INode>> stack = new ArrayList<>();
	private DGNode<INode> root;
	private boolean initialized;

	public boolean hasBeenInitialized() {
		return initialized;
	}

	public DGNode<INode> getRoot() {
		return root;
	}

	private List<DGNode<INode>> pop(int len) {
		// The sublist is a view of the stack, so it is copied before clearing it, which removes
		// those entries from the stack; the copy keeps bottom-to-top order, which is rule order,
		// e.g. stack [a,b,c] with len 2 gives [b,c] and leaves [a].
		List<DGNode<INode>> top = stack.subList(stack.size() - len, stack.size());
		List<DGNode<INode>> children = new ArrayList<>(top);
		top.clear();
		return children;
	}

	@Override
	public void processEvent(PSRParserEvent.InitEvent e) {
		stack.clear();
		root = null;
		initialized = true;
	}

	@Override
	public void processEvent(PSRParserEvent.ShiftEvent e) {
		stack.add(new DGNode.Terminal<>(e.edge));
	}

	@Override
	public void processEvent(PSRParserEvent.ReduceEvent e) {
		stack.add(new NonterminalDGNode<>(e.nt, e.rule, pop(e.len), e.createdNodes, e.contextNodes));
	}

	@Override
	public void processEvent(PSRParserEvent.AcceptEvent e) {
		root = new NonterminalDGNode<>(e.nt, e.rule, pop(e.len), e.createdNodes, Collections.emptyList());
	}
}
