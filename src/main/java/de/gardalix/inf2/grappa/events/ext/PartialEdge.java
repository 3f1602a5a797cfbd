/*
 * Holds an edge's id, label and ordered node positions, and converts those positions to and from
 * JAXB elements. Before marshalling, each Node becomes a NodeRef that is written as an IDREF, and
 * any other position becomes an empty Unknown element. After unmarshalling, the reverse mapping
 * restores each Node or UnknownNode.INSTANCE and drops the temporary list. The nodes field is the
 * public view, and xmlNodes is used only around JAXB processing.
 */
package de.gardalix.inf2.grappa.events.ext;

import java.util.List;
import java.util.stream.Collectors;

import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlIDREF;

/**
 * A nonterminal edge in a PTD parse, some of whose nodes may not be known yet ({@link UnknownNode#INSTANCE}).
 * In XML, each node position is a {@code <node ref="..."/>} or an {@code <unknown/>} element.
 */
@XmlAccessorType(XmlAccessType.NONE)
public class PartialEdge {

    @XmlAttribute
    private String id;

    @XmlAttribute
    private String label;

    /**
     * With XmlAccessType.NONE and no annotation, JAXB never touches this list, so it is filled
     * only by the constructor or afterUnmarshal.
     */
    private List<OptionalNode> nodes;

    /**
     * JAXB picks the element name from each entry's runtime class and keeps list order, so the
     * node positions survive a round trip.
     */
    @XmlElements({
            @XmlElement(name = "node", type = NodeRef.class),
            @XmlElement(name = "unknown", type = Unknown.class)
    })
    private List<Object> xmlNodes;

    @SuppressWarnings("unused")
    private PartialEdge() {
    }

    public PartialEdge(String id, String label, List<OptionalNode> nodes) {
        this.id = id;
        this.label = label;
        // The list is stored as given, not copied, so getNodes returns this same list.
        this.nodes = nodes;
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public List<OptionalNode> getNodes() {
        return nodes;
    }

    @SuppressWarnings("unused")
    private void beforeMarshal(Marshaller marshaller) {
        // A null node list gives a null xmlNodes, and then no position elements are written. For
        // example, [a, UnknownNode.INSTANCE, b] becomes [NodeRef(a), Unknown, NodeRef(b)].
        xmlNodes = nodes == null ? null : nodes.stream()
                .map(n -> n instanceof Node ? new NodeRef((Node) n) : new Unknown())
                .collect(Collectors.toList());
    }

    /**
     * The graph precedes the events in the document, so the node references are resolved already.
     */
    @SuppressWarnings("unused")
    private void afterUnmarshal(Unmarshaller unmarshaller, Object parent) {
        // Any entry that is not a NodeRef maps to the shared UnknownNode.INSTANCE. A NodeRef's ref
        // is the Node that JAXB resolved from the IDREF.
        nodes = xmlNodes == null ? null : xmlNodes.stream()
                .map(n -> n instanceof NodeRef ? ((NodeRef) n).ref : UnknownNode.INSTANCE)
                .collect(Collectors.toList());
        // The wrapper list is not needed once nodes is rebuilt, and beforeMarshal recreates it on
        // every marshal.
        xmlNodes = null;
    }

    @Override
    public String toString() {
        return "PartialEdge{id='" + id + "', label='" + label + "', nodes=" + nodes + '}';
    }

    /**
     * Only ref is mapped, and it is written as the referenced node's ID rather than as a nested
     * node.
     */
    @XmlAccessorType(XmlAccessType.NONE)
    private static class NodeRef {
        @XmlAttribute
        @XmlIDREF
        private Node ref;

        @SuppressWarnings("unused")
        private NodeRef() {
        }

        private NodeRef(Node ref) {
            this.ref = ref;
        }
    }

    /**
     * Carries no data; only its class matters, because it selects the unknown element name.
     */
    private static class Unknown {
    }
}
