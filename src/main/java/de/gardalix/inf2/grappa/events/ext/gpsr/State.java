/*
 * A parser state within the graph-structured stack. It has an ID that other events refer to, a
 * number, a short and a long name, and ID references to the host-graph nodes and edges it
 * consumed. GSS edges leaving the state are added one by one through addOutgoing. The outgoing
 * list has no XML annotation and the class maps only annotated fields, so it is never serialized
 * and is empty after unmarshalling. A GPSRCreateEventListener receives the state through
 * processedBy.
 */
package de.gardalix.inf2.grappa.events.ext.gpsr;

import de.gardalix.inf2.grappa.events.Event;
import de.gardalix.inf2.grappa.events.EventListener;
import de.gardalix.inf2.grappa.events.ext.Edge;
import de.gardalix.inf2.grappa.events.ext.Node;
import de.gardalix.inf2.grappa.events.ext.OptionalNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlID;
import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.XmlType;

@XmlType(namespace = "https://www.university.example/inf2/grappa/gpsr/v1.10")
@XmlAccessorType(XmlAccessType.NONE)
public class State implements Event {
    @XmlAttribute
    @XmlID
    private String id;

    @XmlAttribute
    private int no;

    /**
     * The XML attributes are named "short", "long", "cn" and "ce", not after the fields.
     */
    @XmlAttribute(name = "short", required = true)
    private String shortName;

    @XmlAttribute(name = "long", required = true)
    private String longName;

    @XmlAttribute(name = "cn")
    @XmlIDREF
    private List<Node> consumedNodes;

    @XmlAttribute(name = "ce")
    @XmlIDREF
    private List<Edge> consumedEdges;

    /**
     * Created on the first addOutgoing call, so a state with no outgoing edges holds no list.
     */
    private List<GSSEdge> outgoing;

    @SuppressWarnings("unused")
    private State() {
    }

    /**
     * id, shortName and longName must be non-null or a NullPointerException is thrown; the
     * consumed lists may be null and then read as empty.
     */
    public State(String id, int no, String shortName, String longName, List<Node> consumedNodes, List<Edge> consumedEdges) {
        this.no = no;
        this.id = Objects.requireNonNull(id);
        this.shortName = Objects.requireNonNull(shortName);
        this.longName = Objects.requireNonNull(longName);
        this.consumedNodes = consumedNodes;
        this.consumedEdges = consumedEdges;
    }

    public String getId() {
        return id;
    }

    public int getNo() {
        return no;
    }

    public String getShortName() {
        return shortName;
    }

    public String getLongName() {
        return longName;
    }

    public List<Node> getConsumedNodes() {
        return consumedNodes == null ? Collections.emptyList() : consumedNodes;
    }

    public List<Edge> getConsumedEdges() {
        return consumedEdges == null ? Collections.emptyList() : consumedEdges;
    }

    /**
     * Keeps insertion order and does not check for duplicates, so adding the same GSSEdge twice
     * stores it twice.
     */
    public void addOutgoing(GSSEdge edge) {
        if (outgoing == null)
            outgoing = new ArrayList<>();
        outgoing.add(edge);
    }

    public List<GSSEdge> getOutgoing() {
        return outgoing == null ? Collections.emptyList() : outgoing;
    }

    @Override
    public void processedBy(EventListener listener) {
        if (listener instanceof GPSRCreateEventListener)
            ((GPSRCreateEventListener) listener).processEvent(this);
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("State{");
        sb.append("id=").append(id);
        sb.append(",no=").append(getNo());
        sb.append(",longName=").append(longName);
        // Only the IDs of consumed nodes and edges are printed; both lists come from the null-safe
        // getters, so a state with none prints "cn=[]".
        sb.append(",cn=").append(getConsumedNodes().stream().map(OptionalNode::getId).collect(Collectors.toList()));
        sb.append(",ce=").append(getConsumedEdges().stream().map(Edge::getId).collect(Collectors.toList()));
        sb.append('}');
        return sb.toString();
    }
}
