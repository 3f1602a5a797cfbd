/*
 * Turns a GPSR event sequence into script calls through a Creator. create has the Creator write
 * the graph and header, then passes each top-level event to process, which comes from the
 * implemented listener interfaces. Each handler declares the states, nonterminal edges and
 * parse-forest nodes it introduces before any call refers to them by ID. Reduce and memo share the
 * goto, new-state and added-edge output of abstractReduce.
 */
package de.gardalix.inf2.grappa.events.log;

import de.gardalix.inf2.grappa.events.ext.Edge;
import de.gardalix.inf2.grappa.events.ext.ExtEventSeq;
import de.gardalix.inf2.grappa.events.ext.gpsr.AbstractReduce;
import de.gardalix.inf2.grappa.events.ext.gpsr.Accept;
import de.gardalix.inf2.grappa.events.ext.gpsr.DeleteAction;
import de.gardalix.inf2.grappa.events.ext.gpsr.Failed;
import de.gardalix.inf2.grappa.events.ext.gpsr.GPSRActionListener;
import de.gardalix.inf2.grappa.events.ext.gpsr.GPSRTopLevelEventListener;
import de.gardalix.inf2.grappa.events.ext.gpsr.GSSEdge;
import de.gardalix.inf2.grappa.events.ext.gpsr.Init;
import de.gardalix.inf2.grappa.events.ext.gpsr.Memo;
import de.gardalix.inf2.grappa.events.ext.gpsr.ParseForestNode;
import de.gardalix.inf2.grappa.events.ext.gpsr.Reduce;
import de.gardalix.inf2.grappa.events.ext.gpsr.Shift;
import de.gardalix.inf2.grappa.events.ext.gpsr.State;
import de.gardalix.inf2.grappa.events.ext.gpsr.Step;
import de.gardalix.inf2.grappa.events.ext.gpsr.Terminate;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Convert a GPSR event sequence to a log script.
 */
public class GPSRScriptCreator implements GPSRTopLevelEventListener, GPSRActionListener {

    /**
     * Receives every call, parameter, comment and declaration that this class produces.
     */
    private final Creator creator;

    /**
     * Creator is a format-specific generator for log files/log
     * scripts.
     */
    public GPSRScriptCreator(Creator creator) {
        this.creator = creator;
    }

    /**
     * Order matters: begin runs first so that graph nodes and edges are declared before events
     * refer to them, and end runs once after the last event.
     */
    public void create(ExtEventSeq eventSeq) {
        creator.begin(eventSeq, "gpsr.js");
        eventSeq.getEvents().forEach(this::process);
        creator.end(eventSeq);
    }

    /**
     * Declares the state before its state call so that later calls can refer to it; the children
     * are written as ID references, so they must already be declared states.
     */
    private void makeState(State state, List<State> children) {
        creator.declare(state, state.getId());

        creator.beginCall("state");
        creator.stringParam("id", state.getId());
        creator.intParam("number", state.getNo());
        creator.stringParam("shortName", state.getShortName());
        creator.stringParam("longName", state.getLongName());
        creator.idrefsParam("consumedNodes", state.getConsumedNodes());
        creator.idrefsParam("consumedEdges", state.getConsumedEdges());
        creator.idrefsParam("children", children);
        creator.endCall();
    }

    /**
     * The edge's parse-forest nodes are declared first because the addedEdge call refers to pfRoot
     * by ID; source and target must already be declared states.
     */
    private void addedEdge(GSSEdge addedEdge) {
        addedEdge.getPfNodes().forEach(this::makePFNode);

        creator.beginCall("addedEdge");
        creator.idrefParam("source", addedEdge.getSource());
        creator.idrefParam("target", addedEdge.getTarget());
        creator.idrefParam("pfRoot", addedEdge.getPfRoot());
        creator.endCall();
    }

    @Override
    public void processEvent(Init e) {
        creator.comment("");
        creator.comment("*** init ***");
        // The initial state is written with an empty children list before the init call refers to
        // it.
        makeState(e.getInitState(), Collections.emptyList());
        creator.beginCall("init");
        creator.idrefParam("state", e.getInitState());
        creator.idrefParam("startNodes", e.getStartNodeIndicator());
        creator.endCall();
    }

    @Override
    public void processEvent(Step e) {
        creator.comment("");
        creator.comment(String.format("*** step %d ***", e.getStep()));

        creator.beginCall("step");
        creator.intParam("number", e.getStep());
        creator.idrefParam("currentState", e.getState());
        creator.idrefsParam("otherTops", e.getOtherTops());
        // Example: step 3 in a state with ID s4 and long name q gives the text Step 3, state s4:
        // q.
        creator.stringParam("logText", "Step " + e.getStep() + ", state " + stateRep(e.getState()));
        creator.endCall();

        // subelements: actions
        e.getSubElements().forEach(this::process);
    }

    @Override
    public void processEvent(Terminate e) {
        creator.comment("");
        if (e.isSuccess()) {
            creator.comment("*** terminate successfully ***");
        } else {
            creator.comment("*** terminate with failure ***");
        }
        creator.beginCall("terminate");
        creator.booleanParam("success", e.isSuccess());
        creator.endCall();
    }

    @Override
    public void processEvent(Reduce e) {
        creator.comment("reduce");
        Edge nonterm = e.getNonterm();
        // The nonterminal edge is declared here, before the reduce call refers to it by ID.
        makeNonterm(nonterm);

        creator.beginCall("reduce");
        creator.stringParam("rule", e.getRule());
        creator.intParam("len", e.getReduceLen());
        creator.idrefParam("nonterm", nonterm);
        // Example: rule r2 popping 3, with one added edge from state s5 named q, gives reduce rule
        // r2 (pop 3), goto state s5: q.
        creator.stringParam("logText", String.format("reduce rule %s (pop %d)%s", e.getRule(), e.getReduceLen(), reduceDetails(e)));
        creator.endCall();

        abstractReduce(e);
    }

    private void makeNonterm(Edge nonterm) {
        creator.declare(nonterm, nonterm.getId());
        creator.beginCall("nonterm");
        creator.stringParam("id", nonterm.getId());
        creator.stringParam("label", nonterm.getLabel());
        creator.idrefsParam("nodes", nonterm.getNodes());
        creator.endCall();
    }

    @Override
    public void processEvent(Accept e) {
        creator.comment("accept");
        Edge nonterm = e.getNonterm();
        makeNonterm(nonterm);

        creator.beginCall("accept");
        creator.stringParam("rule", e.getRule());
        creator.intParam("len", e.getReduceLen());
        creator.idrefParam("nonterm", nonterm);
        creator.stringParam("logText", String.format("accept (rule %s)", e.getRule()));
        creator.endCall();

        // Forest nodes are declared before the pfRoot call refers to the root; accept writes no
        // goto or new-state output, only deletions.
        e.getPfNodes().forEach(this::makePFNode);
        creator.beginCall("pfRoot");
        creator.idrefParam("pfRoot", e.getPfRoot());
        creator.endCall();

        deletions(e);
    }

    @Override
    public void processEvent(Shift e) {
        creator.comment("shift");

        Edge edge = e.getShiftedEdge();

        creator.beginCall("shift");
        creator.idrefParam("edge", edge);
        creator.stringParam("logText", String.format("shift %s: %s, create state %s",
                edge.getId(), edge.simpleRep(), stateRep(e.getAddedEdge().getSource())));
        creator.endCall();

        // The state call is written only when a new top state is reported, with the added edge's
        // target as its one child, and it comes before addedEdge so that references to it resolve.
        if (e.getNewTopState() != null) {
            makeState(e.getNewTopState(), Collections.singletonList(e.getAddedEdge().getTarget()));
        }
        addedEdge(e.getAddedEdge());
    }

    @Override
    public void processEvent(Memo e) {
        creator.comment("memo");
        creator.beginCall("memo");
        // The memo nonterminal is only referred to here, not declared, so it must already have
        // been declared, for example by an earlier reduce.
        creator.idrefParam("nonterm", e.getNonterm());
        creator.idrefsParam("nodes", e.getNodes());
        creator.idrefsParam("edges", e.getEdges());
        creator.stringParam("logText", String.format("memo%s", reduceDetails(e)));
        creator.endCall();

        abstractReduce(e);
    }

    @Override
    public void processEvent(Failed e) {
        creator.comment("failed");
        creator.beginCall("failed");
        creator.endCall();

        deletions(e);
    }

    /**
     * Declares the forest node, then writes one of three call shapes by kind; the node's own ID
     * goes in as a string because this call defines it, while its edge and children are ID
     * references.
     */
    private void makePFNode(ParseForestNode pfNode) {
        creator.declare(pfNode, pfNode.getId());
        switch (pfNode.getKind()) {
            case terminal:
                creator.beginCall("terminalPF");
                creator.stringParam("pfNode", pfNode.getId());
                creator.idrefParam("edge", pfNode.getEdge());
                creator.endCall();
                break;
            case nonterminal:
                creator.beginCall("nonterminalPF");
                creator.stringParam("pfNode", pfNode.getId());
                creator.idrefParam("edge", pfNode.getEdge());
                creator.stringParam("rule", pfNode.getRule());
                creator.idrefsParam("createdNodes", pfNode.getCreatedNodes());
                creator.idrefsParam("contextNodes", pfNode.getContextNodes());
                creator.idrefsParam("children", pfNode.getChildren());
                creator.endCall();
                break;
            case choice:
                creator.beginCall("choicePF");
                creator.stringParam("pfNode", pfNode.getId());
                creator.idrefsParam("children", pfNode.getChildren());
                creator.endCall();
                break;
            default:
                // Any kind other than terminal, nonterminal or choice aborts script creation.
                throw new RuntimeException("invalid ParseForestNodeKind " + pfNode.getKind());
        }
    }

    private void deletions(DeleteAction e) {
        for (State del : e.getDeleteStates()) {
            creator.beginCall("deleteState");
            creator.idrefParam("state", del);
            creator.endCall();
        }
        for (ParseForestNode del : e.getDeletePFNodes()) {
            creator.beginCall("deletePFNode");
            creator.idrefParam("pfNode", del);
            creator.endCall();
        }
    }

    private void abstractReduce(AbstractReduce e) {
        if (e.isGotoCanceled()) {
            creator.beginCall("gotoCanceled");
            creator.endCall();
        }

        // The children of each new state are the targets of the added edges whose source is that
        // exact object (compared with ==); e.g. edges s1 to t1, s1 to t2 and s2 to t3 give s1 the
        // children [t1, t2].
        for (State s : e.getNewTopStates()) {
            List<State> children = e.getAddedEdges().stream()
                    .filter(ed -> ed.getSource() == s)
                    .map(GSSEdge::getTarget)
                    .collect(Collectors.toList());
            makeState(s, children);
        }

        // Edges are written after all new states are declared, since addedEdge refers to their
        // sources and targets.
        e.getAddedEdges().forEach(this::addedEdge);

        deletions(e);
    }

    /**
     * Builds the log suffix: one goto clause per added edge in list order, plus a note when the
     * repeated goto was canceled; with no added edges and no cancel, the suffix is empty.
     */
    private static String reduceDetails(AbstractReduce reduce) {
        StringBuilder b = new StringBuilder();
        List<GSSEdge> addedEdges = reduce.getAddedEdges();
        for (GSSEdge e : addedEdges) {
            b.append(", goto state ")
                    .append(stateRep(e.getSource()));
        }
        if (reduce.isGotoCanceled()) {
            b.append(", prevent repeated goto for ")
                    .append(reduce.getNonterm().simpleRep());
        }
        return b.toString();
    }

    private static String stateRep(State s) {
        return s.getId() + ": " + s.getLongName();
    }

}
