/*
 * Builds a GraphML document in memory. Callers register each node or group under a key object,
 * connect keys with edges, and then call toString to render the whole graph. Every key maps to its
 * node in one map, and groups also write into that map, so a key must be unique across the whole
 * nesting. Only top-level nodes go in the nodes list, because a group draws its own children. All
 * edges are stored here and drawn after every node.
 */
package de.gardalix.inf2.grappa.graphml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Draw a yworks graphml graph
 * 
 */
public class GraphML<A> implements GraphMLGraph<A> {

  /**
   * This is the one key lookup for nodes at any depth, because GraphMLGroup registers its children
   * through register on the root graph.
   */
  final private Map<A, GraphMLNode> nodeMap = new HashMap<A, GraphMLNode>();
  final private List<GraphMLNode> nodes = new ArrayList<GraphMLNode>();
  final private List<GraphMLEdge> edges = new ArrayList<GraphMLEdge>();

  @Override
  public GraphMLNode addNode(A obj) {
    if (isUnknown(obj)) {
      GraphMLNode node = new GraphMLNode();
      nodes.add(node);
      register(obj, node);
      return node;
    } else {
      // A key already registered anywhere, including inside a group, is rejected.
      throw new RuntimeException("adding " + obj + " twice.");
    }
  }

  @Override
  public GraphMLGroup<A> addGroup(A obj) {
    if (isUnknown(obj)) {
      GraphMLGroup<A> node = new GraphMLGroup<A>(this);
      nodes.add(node);
      register(obj, node);
      return node;
    } else {
      throw new RuntimeException("adding " + obj + " twice.");
    }
  }

  @Override
  public boolean isUnknown(A obj) {
    return !nodeMap.containsKey(obj);
  }

  void register(A obj, GraphMLNode node) {
    nodeMap.put(obj, node);
  }

  @Override
  public GraphMLEdge addEdge(A source, A target) {
    // Both endpoints must already be registered, at any nesting depth. The edge stores the
    // resolved nodes, not the keys.
    GraphMLNode src = nodeMap.get(source);
    GraphMLNode tgt = nodeMap.get(target);
    if (src == null) {
      throw new IllegalArgumentException("Source node for " + source + " missing.");
    }
    if (tgt == null) {
      throw new IllegalArgumentException("Target node for " + target + " missing.");
    }
    GraphMLEdge edge = new GraphMLEdge(src, tgt);
    edges.add(edge);
    return edge;
  }

  /**
   * The d0 and d1 key ids declared here are the ids that nodes and edges name in their data
   * elements.
   */
  private static final String BEGIN = "" //
      + "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" //
      + "<graphml xmlns=\"http://graphml.graphdrawing.org/xmlns/graphml\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n" //
      + "         xsi:schemaLocation=\"http://graphml.graphdrawing.org/xmlns/graphml http://www.yworks.com/xml/schema/graphml/1.0/ygraphml.xsd\" xmlns:y=\"http://www.yworks.com/xml/graphml\">\n" //
      + "  <key id=\"d0\" for=\"node\" yfiles.type=\"nodegraphics\"/>\n" //
      + "  <key id=\"d1\" for=\"edge\" yfiles.type=\"edgegraphics\"/>\n" //
      + "  <graph edgedefault=\"directed\">\n";

  private static final String END = "" //
      + "  </graph>\n" // 
      + "</graphml>\n";

  @Override
  public String toString() {
    StringBuilder b = new StringBuilder();
    b.append(BEGIN);
    // Nodes are written first and edges after them, each in insertion order.
    for (GraphMLNode n : nodes) {
      n.draw(b);
    }
    for (GraphMLEdge e : edges) {
      e.draw(b);
    }
    b.append(END);
    return b.toString();
  }
}
