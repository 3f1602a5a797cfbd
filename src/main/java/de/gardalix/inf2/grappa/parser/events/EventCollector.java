/*
 * Turns a dependency graph into the event model's Node and Edge objects, giving each one an
 * identifier that is unique within this collector. makeGraph converts and registers all nodes
 * first and then all edges, so later lookups by graph element find the same objects. The lookups
 * findNode and findEdge throw on elements that were never registered. findOrMakeEdge converts and
 * registers an edge on first request. Every generated id, from any method, goes through the shared
 * ids set.
 */
package de.gardalix.inf2.grappa.parser.events;

import de.gardalix.inf2.grappa.events.ext.Edge;
import de.gardalix.inf2.grappa.events.ext.Graph;
import de.gardalix.inf2.grappa.events.ext.Node;
import de.gardalix.inf2.grappa.graph.IEdge;
import de.gardalix.inf2.grappa.graph.IGraph;
import de.gardalix.inf2.grappa.graph.INode;
import de.gardalix.inf2.grappa.util.StringUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class EventCollector {

  /** Set of all generated IDs */
  private final Set<String> ids;

  /** Mapping from dg nodes to nodes */
  private Map<INode, Node> nodeMap;

  /** Mapping from dg edges to edges */
  private Map<IEdge<?>, Edge> edgeMap;

  /**
   * Counter for edges without a name; it is pre-incremented, so the first unnamed edge proposes
   * "e1".
   */
  private int edgeCtr;

  public EventCollector() {
    ids = new HashSet<>();
    nodeMap = new HashMap<>();
    edgeMap = new HashMap<>();
  }

  /**
   * Resolves only nodes registered by makeGraph; an unregistered node raises a RuntimeException
   * rather than returning null.
   */
  protected Node findNode(INode n) {
    Node node = nodeMap.get(n);
    if (node == null) {
      throw new RuntimeException("Unknown node " + n);
    }
    return node;
  }

  protected Edge findEdge(IEdge<?> e) {
    Edge edge = edgeMap.get(e);
    if (edge == null) {
      throw new RuntimeException("Unknown edge " + e);
    }
    return edge;
  }

  /**
   * Covers edges absent from the graph. The new Edge is stored, so a second call for the same edge
   * returns the same object and uses no further id.
   */
  protected Edge findOrMakeEdge(IEdge<?> e) {
    Edge edge = edgeMap.get(e);
    if (edge != null) {
      return edge;
    }
    Edge img = makeEdge(e);
    edgeMap.put(e, img);
    return img;
  }

  /**
   * Create the graph to be included in an {@link de.gardalix.inf2.grappa.events.ext.ExtEventSeq}. Nodes and edges of
   * the dependency graph are processed and converted accordingly.
   *
   * @param graphName the name or identifier of the graphs
   * @param graph     the dependency graph
   * @return the graph
   */
  protected Graph makeGraph(String graphName, IGraph<?, ?> graph) {
    Graph g = new Graph(graphName);
    // Nodes are registered before any edge is converted, because makeEdge resolves each edge's
    // endpoints through nodeMap.
    for (INode n : graph.getNodes()) {
      Node img = makeNode(n);
      nodeMap.put(n, img);
      g.addNode(img);
    }
    for (IEdge<?> e : graph.getEdges()) {
      Edge img = makeEdge(e);
      edgeMap.put(e, img);
      g.addEdge(img);
    }
    return g;
  }

  protected Node makeNode(INode n) {
    String name = n.getName();
    String id = StringUtil.convertToIdentifier(name);
    return new Node(makeUniqueId(id), name, n.getLabel().getName());
  }

  protected Edge makeEdge(IEdge<?> e) {
    List<Node> nodes = mkNodeList(e.getNodes());
    // With a name, the id is derived from it; without one, it becomes "e" plus the counter, for
    // example "e1", then "e2".
    String id = e.getName() == null
      ? makeUniqueId("e", ++edgeCtr)
      : makeUniqueId(StringUtil.convertToIdentifier(e.getName()));
    return new Edge(id, e.getLabel().getName(), nodes);
  }

  protected List<Node> mkNodeList(List<? extends INode> nodes) {
    return nodes.stream()
      .map(nodeMap::get)
      .collect(Collectors.toList());
  }

  /**
   * Suffixes a counter until the set accepts the id: if "a" and "a_0" are taken, "a" yields "a_1".
   * The returned id is recorded, so it is never handed out twice.
   */
  protected String makeUniqueId(String proposed) {
    int i = 0;
    String id = proposed;
    while (!ids.add(id)) {
      id = proposed + "_" + i++;
    }
    return id;
  }

  /**
   * Appends numbers starting at start until one is free: with prefix "e", start 3 and "e3" taken,
   * the result is "e4".
   */
  protected String makeUniqueId(String prefix, int start) {
    int i = start;
    String id;
    do {
      id = prefix + i++;
    } while (!ids.add(id));
    return id;
  }

}
