package de.gardalix.inf2.grappa.events.ext;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlID;

/**
 * A node of the input graph. Nodes are referenced in events by their id, which is unique in the document.
 */
@XmlAccessorType(XmlAccessType.NONE)
public class Node implements OptionalNode {

    @XmlAttribute
    @XmlID
    private String id;

    @XmlAttribute
    private String name;

    @XmlAttribute
    private String label;

    @SuppressWarnings("unused")
    private Node() {
    }

    /**
     * A node whose name is its id.
     */
    public Node(String id, String label) {
        this(id, id, label);
    }

    public Node(String id, String name, String label) {
        this.id = id;
        this.name = name;
        this.label = label;
    }

    @Override
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public String toString() {
        return id;
    }
}
