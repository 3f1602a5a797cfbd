package de.gardalix.inf2.grappa.events.ext.ptd;

import de.gardalix.inf2.grappa.events.Event;
import de.gardalix.inf2.grappa.events.EventListener;
import de.gardalix.inf2.grappa.events.ext.Node;
import de.gardalix.inf2.grappa.events.ext.PartialEdge;

import java.util.Collections;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.XmlType;

/**
 * This event documents the end of a top-down expansion step: the expanded nonterminal edge together with the newly
 * created nodes and the context nodes.
 */
@XmlType(namespace="https://www.unibw.de/inf2/grappa/ptd/v1.1")
public class PTDEndExpand implements Event {

    /**
     * Nonterminal edge to be expanded.
     */
    @XmlElement
    private PartialEdge nonterm;

    /**
     * Newly created nodes.
     */
    @XmlAttribute
    @XmlIDREF
    private List<Node> createdNodes;

    /**
     * Context nodes.
     */
    @XmlAttribute
    @XmlIDREF
    private List<Node> contextNodes;

    @SuppressWarnings("unused")
    private PTDEndExpand() {
        // should not be used
    }

    public PTDEndExpand(PartialEdge nonterm, List<Node> createdNodes, List<Node> contextNodes) {
        super();
        this.nonterm = nonterm;
        this.createdNodes = createdNodes;
        this.contextNodes = contextNodes;
    }

    /**
     * Nonterminal edge to be expanded.
     */
    public PartialEdge getNonterm() {
        return nonterm;
    }

    /**
     * Newly created nodes.
     */
    public List<Node> getCreatedNodes() {
        return createdNodes == null ? Collections.emptyList() : createdNodes;
    }

    /**
     * Context nodes.
     */
    public List<Node> getContextNodes() {
        return contextNodes == null ? Collections.emptyList() : contextNodes;
    }

    @Override
    public void processedBy(EventListener listener) {
        if (listener instanceof PTDExtEventListener) {
            ((PTDExtEventListener) listener).processEvent(this);
        }
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer("PTDEndExpand{");
        sb.append("nonterm=").append(nonterm);
        sb.append(", createdNodes=").append(createdNodes);
        sb.append(", contextNodes=").append(contextNodes);
        sb.append('}');
        return sb.toString();
    }
}
