/*
 * Abstract script writer: subclasses fix the call syntax, while this class fixes what is written
 * for a sequence's graph and metadata. begin writes the header, then one graph call, a node call
 * for each node and an edge call for each edge, and then the eventSeq call. After that, callers
 * write their own event calls and finish with end. Every call is framed by beginCall and endCall,
 * with parameters added in between, and an object is declared before anything refers to it by ID.
 */
package de.gardalix.inf2.grappa.events.log;

import de.gardalix.inf2.grappa.events.ext.Edge;
import de.gardalix.inf2.grappa.events.ext.ExtEventSeq;
import de.gardalix.inf2.grappa.events.ext.Graph;
import de.gardalix.inf2.grappa.events.ext.Node;

import java.util.List;

/**
 * This class captures the differences between different kinds of script creator:
 * parentheses and commas for the arguments differ, comments can be written differently.
 */
public abstract class Creator {

    public abstract void header(ExtEventSeq eventSeq, String prelude);

    public abstract void end(ExtEventSeq eventSeq);

    /**
     * declare an entry that may be referenced later
     */
    public abstract void declare(Object entry, String id);

    /**
     * begin a function call with the given name
     */
    public abstract void beginCall(String functionName);

    /**
     * end the current function call
     */
    public abstract void endCall();

    public abstract void intParam(String paramName, int value);

    public abstract void booleanParam(String paramName, boolean value);

    public abstract void stringParam(String paramName, String value);

    public abstract void idrefParam(String paramName, Object value);

    public abstract void idrefsParam(String paramName, List<?> value);

    public abstract void comment(String comment);

    /**
     * Must run before any event output, because edges and later events refer to the nodes and
     * edges declared here.
     */
    public void begin(ExtEventSeq eventSeq, String prelude) {
        header(eventSeq, prelude);
        makeGraph(eventSeq.getGraph());
        makeEventSeq(eventSeq);
    }

    /**
     * Runs after makeGraph, so the eventSeq call follows all graph declarations.
     */
    private void makeEventSeq(ExtEventSeq eventSeq) {
        comment("");
        comment("event sequence");
        beginCall("eventSeq");
        stringParam("parser", eventSeq.getParser());
        stringParam("timestamp", eventSeq.getTimestamp());
        endCall();
    }

    private void makeGraph(Graph graph) {
        comment("");
        comment("graph " + graph.getName());
        beginCall("graph");
        stringParam("name", graph.getName());
        endCall();

        // Nodes are declared before edges so that the nodes parameter of each edge call can refer
        // to them by ID.
        for (Node node : graph.getNodes()) {
            declare(node, node.getId());
            beginCall("node");
            stringParam("id", node.getId());
            stringParam("name", node.getName());
            stringParam("label", node.getLabel());
            endCall();
        }
        for (Edge edge : graph.getEdges()) {
            declare(edge, edge.getId());
            beginCall("edge");
            stringParam("id", edge.getId());
            stringParam("label", edge.getLabel());
            idrefsParam("nodes", edge.getNodes());
            endCall();
        }
    }
}
