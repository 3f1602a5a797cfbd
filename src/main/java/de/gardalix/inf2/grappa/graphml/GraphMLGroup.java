/*
 * A node that is also a graph: it draws as a group node that holds its own nested graph element of
 * child nodes. Children are kept in this group's list for drawing but registered in the root
 * GraphML's key map, so duplicate checks and edge lookups see every node at every depth. Edges
 * added through a group are handed to the root and stored there.
 */
package de.gardalix.inf2.grappa.graphml;

import java.util.ArrayList;
import java.util.List;

/**
 * class knows how to stringify itself as a y:ProxyAutoBoundsNode, and how to contain nested GraphMLNodes
 * 
 */
public class GraphMLGroup<A> extends GraphMLNode implements GraphMLGraph<A> {
  /**
   * Holds only direct children; a nested group draws its own children.
   */
  private final List<GraphMLNode> nodes = new ArrayList<GraphMLNode>();
  /**
   * The root graph, which owns the shared key map and all edges.
   */
  private final GraphML<A> gml;

  GraphMLGroup(GraphML<A> gml) {
    this.gml = gml;
    // These group defaults replace GraphMLNode's yellow rectangle.
    setFillColor("#f0f0f0");
    setShape("roundrectangle");
  }

  @Override
  public GraphMLNode addNode(A obj) {
    if (isUnknown(obj)) {
      GraphMLNode node = new GraphMLNode();
      nodes.add(node);
      gml.register(obj, node);
      return node;
    } else {
      throw new RuntimeException("adding " + obj + " twice.");
    }
  }

  @Override
  public GraphMLEdge addEdge(A src, A tgt) {
    return gml.addEdge(src, tgt);
  }

  @Override
  public GraphMLGroup<A> addGroup(A obj) {
    if (isUnknown(obj)) {
      // A nested group gets the root rather than this group, so registration always reaches the
      // top-level map.
      GraphMLGroup<A> node = new GraphMLGroup<A>(gml);
      nodes.add(node);
      gml.register(obj, node);
      return node;
    } else {
      throw new RuntimeException("adding " + obj + " twice.");
    }
  }

  @Override
  public boolean isUnknown(A obj) {
    return gml.isUnknown(obj);
  }

  @Override
  public void draw(StringBuilder b) {
    b.append("    <node id=\"").append(getName()).append("\" yfiles.foldertype=\"group\">\n");
    b.append("      <data key=\"d0\">\n");
    b.append("        <y:ProxyAutoBoundsNode><y:Realizers active=\"0\"><y:GroupNode>\n");
    b.append("          <y:Fill color=\"").append(getFillColor()).append("\" transparent=\"false\"/>\n");
    if (getLabel() != null) {
      b.append("          <y:NodeLabel alignment=\"center\" autoSizePolicy=\"content\"\n") //
          .append("                        borderDistance=\"0.0\" hasBackgroundColor=\"false\"\n") //
          .append("                        hasLineColor=\"false\" modelName=\"internal\"\n") //
          .append("                        modelPosition=\"t\" textColor=\"#000000\" visible=\"true\">") //
          .append(getLabel().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")).append("</y:NodeLabel>\n");
    } else {
      // With no label, an explicit hidden, textless label is written.
      b.append("          <y:NodeLabel hasText=\"false\" visible=\"false\"/>");
    }
    b.append("          <y:Shape type=\"").append(getShape()).append("\"/>\n");
    b.append("        </y:GroupNode></y:Realizers></y:ProxyAutoBoundsNode>\n");
    b.append("      </data>\n");
    b.append("      <graph edgedefault=\"directed\">\n");
    // Each child, including a nested group, draws itself recursively inside this group's graph
    // element.
    for (GraphMLNode n : nodes) {
      n.draw(b);
    }
    b.append("      </graph>\n");
    b.append("    </node>\n");
  }
}
