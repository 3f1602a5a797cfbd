/*
 * Turns a PSR event sequence into a script of records through a Creator. create wraps the run in
 * creator.begin(seq, "psr.js") and creator.end(seq), and passes each event of the sequence to
 * process. The processEvent overloads first declare the states and nonterminal edges that an event
 * introduces. Then they emit the event's record, whose idref params point to those declarations.
 * States get generated ids s1, s2, … from stateCtr, while nonterminal edges keep their own ids.
 */
package de.gardalix.inf2.grappa.events.log;

import de.gardalix.inf2.grappa.events.ext.Edge;
import de.gardalix.inf2.grappa.events.ext.ExtEventSeq;
import de.gardalix.inf2.grappa.events.ext.psr.PSRAccept;
import de.gardalix.inf2.grappa.events.ext.psr.PSRExtEventListener;
import de.gardalix.inf2.grappa.events.ext.psr.PSRInit;
import de.gardalix.inf2.grappa.events.ext.psr.PSRReduce;
import de.gardalix.inf2.grappa.events.ext.psr.PSRShift;
import de.gardalix.inf2.grappa.events.ext.psr.PSRTerminate;
import de.gardalix.inf2.grappa.events.ext.psr.State;

public class PSRScriptCreator implements PSRExtEventListener {
    private final Creator creator;
    /**
     * Counter for state ids, kept per instance. The ids restart at s1 for each new
     * PSRScriptCreator.
     */
    private int stateCtr = 0;

    public PSRScriptCreator(Creator creator) {
        this.creator = creator;
    }

    public void create(ExtEventSeq seq) {
        creator.begin(seq, "psr.js");

        seq.getEvents().forEach(this::process);

        creator.end(seq);
    }


    private void makeState(State s) {
        // Pre-increment, so the first state gets "s1" and the third gets "s3".
        String id = "s" + (++stateCtr);

        // Every call declares the state again with a fresh id, so each State object must reach
        // makeState only once. With JSONCreator, a second declare of the same object throws.
        creator.declare(s, id);
        creator.beginCall("state");
        creator.stringParam("id", id);
        creator.intParam("number", s.getNo());
        creator.stringParam("shortName", s.getShortName());
        creator.stringParam("longName", s.getLongName());
        creator.endCall();
    }

    private void makeNonterm(Edge nonterm) {
        // The edge is declared under its own id, and the record repeats that id.
        creator.declare(nonterm, nonterm.getId());
        creator.beginCall("nonterm");
        creator.stringParam("id", nonterm.getId());
        creator.stringParam("label", nonterm.getLabel());
        // The edge's nodes are looked up as already declared ids. Nothing in this class declares
        // them.
        creator.idrefsParam("nodes", nonterm.getNodes());
        creator.endCall();
    }


    @Override
    public void processEvent(PSRAccept e) {
        creator.comment("accept");
        // The state and start edge are declared before the accept record refers to them. Otherwise
        // getId would throw.
        makeState(e.getAcceptingState());
        makeNonterm(e.getStartEdge());

        creator.beginCall("accept");
        creator.stringParam("rule", e.getRule());
        creator.intParam("len", e.getReduceLength());
        creator.idrefParam("nonterm", e.getStartEdge());
        // For rule "3" this gives "accept (rule 3)".
        creator.stringParam("logText", "accept (rule " + e.getRule() + ")");
        creator.idrefParam("acceptingState", e.getAcceptingState());
        creator.idrefsParam("createdNodes", e.getCreatedNodes());
        creator.endCall();
        creator.comment("");
    }

    @Override
    public void processEvent(PSRInit e) {
        creator.comment("*** init ***");
        makeState(e.getStartState());
        creator.beginCall("init");
        creator.idrefParam("state", e.getStartState());
        // The start node indicator is written as an idref, so it must already be declared.
        creator.idrefParam("startNodes", e.getStartNodeIndicator());
        creator.endCall();
        creator.comment("");
        creator.comment("");
    }

    @Override
    public void processEvent(PSRReduce e) {
        creator.comment("reduce");
        makeState(e.getNewState());
        makeNonterm(e.getNonterm());
        creator.beginCall("reduce");
        creator.stringParam("rule", e.getRule());
        creator.intParam("len", e.getReduceLength());
        creator.idrefParam("nonterm", e.getNonterm());
        // For rule "R2" with reduce length 3 this gives "reduce rule R2 (pop 3)".
        creator.stringParam("logText", "reduce rule " + e.getRule() + " (pop " + e.getReduceLength() + ")");
        creator.idrefParam("newState", e.getNewState());
        creator.idrefsParam("createdNodes", e.getCreatedNodes());
        creator.idrefsParam("contextNodes", e.getContextNodes());
        creator.endCall();
        creator.comment("");
    }

    @Override
    public void processEvent(PSRShift e) {
        creator.comment("shift");
        // Only the new state is declared here. The shifted edge is referenced below and so must
        // have been declared earlier.
        makeState(e.getNewState());
        Edge edge = e.getShiftedEdge();
        creator.beginCall("shift");
        creator.idrefParam("edge", edge);
        // The log text combines the edge id with its simpleRep.
        creator.stringParam("logText", "shift " + edge.getId() + ": " + edge.simpleRep());
        creator.idrefParam("newState", e.getNewState());
        creator.endCall();
        creator.comment("");
    }

    @Override
    public void processEvent(PSRTerminate e) {
        // Only the comment text depends on success. The record carries the flag as a boolean.
        if (e.isSuccess()) {
            creator.comment("*** terminate successfully ***");
        } else {
            creator.comment("*** terminate with failure ***");
        }
        creator.beginCall("terminate");
        creator.booleanParam("success", e.isSuccess());
        creator.endCall();
        creator.comment("");
    }


}
