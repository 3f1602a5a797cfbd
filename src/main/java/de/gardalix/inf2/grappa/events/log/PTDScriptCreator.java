/*
 * Turns a PTD event sequence into a script of records through a Creator. create wraps the run in
 * creator.begin(seq, "ptd.js") and creator.end(seq), and passes each event to process. Expand
 * events declare their nonterminal under a generated id nt1, nt2, … before the record refers to
 * it. Terminal edges and nodes are only referenced, so they must be declared elsewhere.
 */
package de.gardalix.inf2.grappa.events.log;

import de.gardalix.inf2.grappa.events.ext.ExtEventSeq;
import de.gardalix.inf2.grappa.events.ext.PartialEdge;
import de.gardalix.inf2.grappa.events.ext.UnknownNode;
import de.gardalix.inf2.grappa.events.ext.ptd.PTDBeginExpand;
import de.gardalix.inf2.grappa.events.ext.ptd.PTDEndExpand;
import de.gardalix.inf2.grappa.events.ext.ptd.PTDExtEventListener;
import de.gardalix.inf2.grappa.events.ext.ptd.PTDInit;
import de.gardalix.inf2.grappa.events.ext.ptd.PTDReadTerminal;
import de.gardalix.inf2.grappa.events.ext.ptd.PTDTerminate;

public class PTDScriptCreator implements PTDExtEventListener {
    private final Creator creator;

    /**
     * Counter for nonterminal ids, kept per instance.
     */
    private int nontermCtr = 0;

    public PTDScriptCreator(Creator creator) {
        this.creator = creator;
        // Registering the shared unknown node with a null id lets node lists that contain it be
        // written as null instead of failing the declared check. This happens in the constructor,
        // so the declaration is in place before any event.
        creator.declare(UnknownNode.INSTANCE, null);
    }

    public void create(ExtEventSeq seq) {
        creator.begin(seq, "ptd.js");

        seq.getEvents().forEach(this::process);


        creator.end(seq);
    }

    @Override
    public void processEvent(PTDBeginExpand e) {
        creator.comment("begin expand");
        // Both begin and end expand declare the nonterminal they receive. The same PartialEdge
        // object passed to both would be declared twice.
        makeNonterm(e.getNonterm());
        creator.beginCall("beginExpand");
        creator.idrefParam("nonterm", e.getNonterm());
        creator.stringParam("rule", e.getRule());
        creator.endCall();
        creator.comment("");
    }

    @Override
    public void processEvent(PTDEndExpand e) {
        creator.comment("end expand");
        makeNonterm(e.getNonterm());
        creator.beginCall("endExpand");
        creator.idrefParam("nonterm", e.getNonterm());
        creator.idrefsParam("createdNodes", e.getCreatedNodes());
        creator.idrefsParam("contextNodes", e.getContextNodes());
        creator.endCall();
        creator.comment("");
    }

    @Override
    public void processEvent(PTDInit e) {
        creator.comment("*** init ***");
        // The init record carries no params, only its op.
        creator.beginCall("init");
        creator.endCall();
        creator.comment("");
    }

    @Override
    public void processEvent(PTDReadTerminal e) {
        creator.comment("read terminal edge");
        creator.beginCall("readTerminal");
        // The terminal edge is written as an idref, so it must already be declared.
        creator.idrefParam("edge", e.getTerm());
        creator.endCall();
        creator.comment("");
    }

    @Override
    public void processEvent(PTDTerminate e) {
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

    private void makeNonterm(PartialEdge nonterm) {
        // Pre-increment, so the ids start at "nt1".
        String id = "nt" + (++nontermCtr);
        creator.declare(nonterm, id);
        creator.beginCall("nonterm");
        creator.stringParam("id", id);
        creator.stringParam("label", nonterm.getLabel());
        creator.idrefsParam("nodes", nonterm.getNodes());
        creator.endCall();
    }

}
