/*
 * Records a run of PTD parser events in an ExtEventSeq, turning each PTDParserEvent into its ext
 * counterpart. InitEvent must come first. It builds a new sequence from the parser's graph, the
 * parser's class name and the current time, and every later handler appends to that sequence. Node
 * and edge references are mapped through the inherited findNode, findEdge and mkNodeList, and
 * absent nodes become UnknownNode.
 */
package de.gardalix.inf2.grappa.parser.events;

import de.gardalix.inf2.grappa.events.ext.ExtEventSeq;
import de.gardalix.inf2.grappa.events.ext.OptionalNode;
import de.gardalix.inf2.grappa.events.ext.PartialEdge;
import de.gardalix.inf2.grappa.events.ext.UnknownNode;
import de.gardalix.inf2.grappa.events.ext.ptd.PTDBeginExpand;
import de.gardalix.inf2.grappa.events.ext.ptd.PTDEndExpand;
import de.gardalix.inf2.grappa.events.ext.ptd.PTDInit;
import de.gardalix.inf2.grappa.events.ext.ptd.PTDReadTerminal;
import de.gardalix.inf2.grappa.events.ext.ptd.PTDTerminate;
import de.gardalix.inf2.grappa.graph.IEdgeLabel;
import de.gardalix.inf2.grappa.graph.INode;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

public class PTDEventCollector extends EventCollector implements PTDParserEventListener {

    /**
     * Stays null until the first InitEvent, and each later InitEvent replaces it, so getEvents
     * returns only the latest run.
     */
    private ExtEventSeq events;

    public ExtEventSeq getEvents() {
        return events;
    }

    public void processEvent(PTDParserEvent.InitEvent e) {
        this.events = new ExtEventSeq(makeGraph(e.name, e.parser.getGraph()), e.parser.getClass().getCanonicalName(), new Date().toString());
        this.events.addEvent(new PTDInit());
    }

    public void processEvent(PTDParserEvent.ReadTerminalEvent e) {
        this.events.addEvent(new PTDReadTerminal(findEdge(e.edge)));
    }

    public void processEvent(PTDParserEvent.BeginExpandEvent e) {
        PartialEdge nonterm = mkPartialEdge(null, e.label, e.nodes);
        this.events.addEvent(new PTDBeginExpand(nonterm, e.name));
    }

    public void processEvent(PTDParserEvent.EndExpandEvent e) {
        PartialEdge nonterm = mkPartialEdge(null, e.label, e.lhsNodes);
        this.events.addEvent(new PTDEndExpand(nonterm, mkNodeList(e.createdNodes), mkNodeList(e.contextNodes)));
    }

    public void processEvent(PTDParserEvent.TerminationEvent e) {
        // With no prior InitEvent, a failed termination is ignored while a successful one throws
        // IllegalStateException.
        if (this.events != null) {
            this.events.addEvent(new PTDTerminate(e.success));
        } else if (e.success) {
            throw new IllegalStateException("missing InitEvent");
        }
    }

    private OptionalNode mkOptNode(INode n) {
        // Nodes [n1, null] map to [findNode(n1), UnknownNode.INSTANCE], keeping their order.
        return (n == null) ? UnknownNode.INSTANCE: findNode(n);
    }

    private PartialEdge mkPartialEdge(String id, IEdgeLabel label, List<? extends INode> nodes) {
        return new PartialEdge(id,
                label.getName(),
                nodes.stream()
                     .map(this::mkOptNode)
                     .collect(Collectors.toList()));
    }

}
