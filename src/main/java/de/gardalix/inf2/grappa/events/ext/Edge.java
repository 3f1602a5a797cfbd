package de.gardalix.inf2.grappa.events.ext;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlID;
import javax.xml.bind.annotation.XmlIDREF;

/**
 * An edge of the input graph, or a nonterminal edge created by a reduction. Its nodes are referenced by id.
 */
@XmlAccessorType(XmlAccessType.NONE)
public class Edge {

    @XmlAttribute
    @XmlID
    private String id;

    @XmlAttribute
    private String label;

    @XmlAttribute
    @XmlIDREF
    private List<Node> nodes;

    @SuppressWarnings("unused")
    private Edge() {
    }

    public Edge(String id, String label, List<Node> nodes) {
        this.id = id;
        this.label = label;
        this.nodes = nodes;
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public List<Node> getNodes() {
        return nodes == null ? Collections.emptyList() : nodes;
    }

    /**
     * Compact form {@code label(n1,n2,...)} with the node ids.
     */
    public String simpleRep() {
        return label + getNodes().stream().map(Node::getId).collect(Collectors.joining(",", "(", ")"));
    }

    @Override
    public String toString() {
        return "Edge{id='" + id + "', " + simpleRep() + '}';
    }
}
