/*
 * Turns a graph into a new GraphML structure by picking a shape for each node and edge from its
 * label's name. Shapes are registered by label or by plain name into two maps, and draw looks them
 * up, falling back to a default NodeShape or a Box for names with no entry. All nodes are written
 * before any edge, so edge shapes that add edges to those nodes run after the nodes exist.
 */
package de.gardalix.inf2.grappa.processor.graphml;

import de.gardalix.inf2.grappa.graph.GraphComp;
import de.gardalix.inf2.grappa.graph.IEdge;
import de.gardalix.inf2.grappa.graph.IEdgeLabel;
import de.gardalix.inf2.grappa.graph.IGraph;
import de.gardalix.inf2.grappa.graph.INode;
import de.gardalix.inf2.grappa.graph.INodeLabel;
import de.gardalix.inf2.grappa.graphml.GraphML;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class GraphToGraphML {

  /**
   * Keyed by label name, so label objects with equal names share one shape, and registering a name
   * again replaces the earlier shape.
   */
  private final Map<String, NodeShape> nodeShapes = new HashMap<String, NodeShape>();
  private final Map<String, EdgeShape> edgeShapes = new HashMap<String, EdgeShape>();
  /**
   * The defaults have no setters and are reused by every draw call on this instance.
   */
  private final NodeShape defaultNodeShape = new NodeShape();
  private final EdgeShape defaultEdgeShape = new Box();

  public GraphToGraphML() {
  }

  public GraphML<GraphComp> draw(IGraph<?,?> graph) {
    return draw(graph.getNodes(), graph.getEdges());
  }

  public GraphML<GraphComp> draw(Collection<? extends INode> nodes, Collection<? extends IEdge<?>> edges) {
    GraphML<GraphComp> gml = new GraphML<GraphComp>();
    for (INode n : nodes) {
      // Only the label's name is used for lookup; a name with no entry falls back to the default
      // shape.
      NodeShape nodeShape = this.nodeShapes.get(n.getLabel().getName());
      if (nodeShape==null) {
        defaultNodeShape.represent(gml, n);
      } else {
        nodeShape.represent(gml, n);
      }
    }
    // Edges whose label name is missing from edgeShapes are drawn as a Box, so even a binary edge
    // becomes a box with tentacles labelled 1 and 2 unless an Arrow is registered for its name.
    for (IEdge<?> e : edges) {
      EdgeShape edgeShape = this.edgeShapes.get(e.getLabel().getName());
      if (edgeShape==null) {
        defaultEdgeShape.represent(gml, e);
      } else {
        edgeShape.represent(gml, e);
      }
    }
    return gml;
  }

  public void setNodeShape(INodeLabel label, NodeShape nodeShape) {
    this.nodeShapes.put(label.getName(), nodeShape);
  }

  public void setNodeShape(String name, NodeShape nodeShape) {
    this.nodeShapes.put(name, nodeShape);
  }

  public void setEdgeShape(IEdgeLabel label, EdgeShape edgeShape) {
    this.edgeShapes.put(label.getName(), edgeShape);
  }

  public void setEdgeShape(String name, EdgeShape edgeShape) {
    this.edgeShapes.put(name, edgeShape);
  }

}
