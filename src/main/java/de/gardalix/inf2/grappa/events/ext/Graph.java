/*
 * Holds the named input graph of a parse record as lists of nodes and edges, kept in insertion
 * order, which JAXB writes as node elements before edge elements.
 */
package de.gardalix.inf2.grappa.events.ext;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The input graph of a parse: its nodes, then its edges, in the order they were added.
 */
@XmlAccessorType(XmlAccessType.NONE)
@XmlType(propOrder = {"nodes", "edges"})
public class Graph {

    @XmlAttribute
    private String name;

    // Start empty so that addNode and addEdge work on a graph built in code.
    @XmlElement(name = "node")
    private List<Node> nodes = new ArrayList<>();

    @XmlElement(name = "edge")
    private List<Edge> edges = new ArrayList<>();

    // Used by JAXB when reading, which fills name, nodes and edges.
    @SuppressWarnings("unused")
    private Graph() {
    }

    public Graph(String name) {
        this.name = name;
    }

    // Appends without checking for duplicate ids.
    public void addNode(Node node) {
        nodes.add(node);
    }

    public void addEdge(Edge edge) {
        edges.add(edge);
    }

    public String getName() {
        return name;
    }

    public List<Node> getNodes() {
        return nodes;
    }

    public List<Edge> getEdges() {
        return edges;
    }

    @Override
    public String toString() {
        return "Graph{name='" + name + "', nodes=" + nodes + ", edges=" + edges + '}';
    }
}
