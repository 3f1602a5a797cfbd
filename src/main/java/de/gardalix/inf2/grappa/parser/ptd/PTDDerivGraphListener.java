package de.gardalix.inf2.grappa.parser.ptd;

import de.gardalix.inf2.grappa.graph.BasicEdge;
import de.gardalix.inf2.grappa.graph.INode;
import de.gardalix.inf2.grappa.parser.DGNode;
import de.gardalix.inf2.grappa.parser.NonterminalDGNode;
import de.gardalix.inf2.grappa.parser.events.PTDParserEvent;
import de.gardalix.inf2.grappa.parser.events.PTDParserEventListener;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Builds the derivation tree of a PTD parse: each expansion collects the DG nodes of the
 * terminal edges it reads and of the expansions it contains; its end closes them into a
 * nonterminal DG node, and the outermost one is the root.
 */
public class PTDDerivGraphListener implements PTDParserEventListener {

    private final Deque<List<DGNode<INode>>> frames = new ArrayDeque<>();

    private boolean initialized;

    private DGNode<INode> root;

    public boolean hasBeenInitialized() {
        return initialized;
    }

    public DGNode<INode> getRoot() {
        return root;
    }

    @Override
    public void processEvent(PTDParserEvent.InitEvent e) {
        initialized = true;
        frames.clear();
        root = null;
    }

    @Override
    public void processEvent(PTDParserEvent.BeginExpandEvent e) {
        frames.push(new ArrayList<>());
    }

    @Override
    public void processEvent(PTDParserEvent.ReadTerminalEvent e) {
        frames.peek().add(new DGNode.Terminal<INode>(e.edge));
    }

    @Override
    public void processEvent(PTDParserEvent.EndExpandEvent e) {
        List<DGNode<INode>> children = frames.pop();
        DGNode<INode> node = new NonterminalDGNode<>(new BasicEdge<INode>(e.label, e.lhsNodes), e.rule,
                children, e.createdNodes, e.contextNodes);
        if (frames.isEmpty())
            root = node;
        else
            frames.peek().add(node);
    }

    @Override
    public void processEvent(PTDParserEvent.TerminationEvent e) {
    }
}
