/*
 * An event that, like Reduce, extends AbstractReduce and reports the nonterminal edge it produced,
 * but carries lists of nodes and edges instead of a rule and a length. All three fields are
 * written as XML ID references, so each referenced Node and Edge must also be marshalled elsewhere
 * in the same document under its ID.
 */
package de.gardalix.inf2.grappa.events.ext.gpsr;

import de.gardalix.inf2.grappa.events.EventListener;
import de.gardalix.inf2.grappa.events.ext.Edge;
import de.gardalix.inf2.grappa.events.ext.Node;

import java.util.Collections;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.XmlType;

@XmlType(namespace = "https://www.university.example/inf2/grappa/gpsr/v1.10")
public class Memo extends AbstractReduce {
    @XmlAttribute
    @XmlIDREF
    private Edge nonterm;

    @XmlAttribute
    @XmlIDREF
    private List<Node> nodes;

    @XmlAttribute
    @XmlIDREF
    private List<Edge> edges;

    /**
     * JAXB calls this no-argument constructor when unmarshalling; it may be private because JAXB
     * creates the object reflectively.
     */
    @SuppressWarnings("unused")
    private Memo() {
    }

    public Memo(Edge nonterm, List<Node> nodes, List<Edge> edges) {
        this.nonterm = nonterm;
        this.nodes = nodes;
        this.edges = edges;
    }

    @Override
    public Edge getNonterm() {
        return this.nonterm;
    }

    /**
     * After unmarshalling, a missing attribute leaves the field null, so callers get an immutable
     * empty list instead of a null.
     */
    public List<Node> getNodes() {
        return nodes == null ? Collections.emptyList() : nodes;
    }

    public List<Edge> getEdges() {
        return edges == null ? Collections.emptyList() : edges;
    }

    @Override
    public void processedBy(EventListener listener) {
        // Double dispatch: only a GPSRActionListener receives the event, and any other listener
        // ignores it without an error.
        if (listener instanceof GPSRActionListener)
            ((GPSRActionListener) listener).processEvent(this);
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("Memo{");
        // Needs nonterm to be set, so a Memo built by the no-argument constructor without a
        // nonterm cannot be printed; parentToString then appends the parent's part before the
        // closing brace.
        sb.append("nonterm=").append(nonterm.simpleRep());
        parentToString(sb);
        sb.append('}');
        return sb.toString();
    }
}
