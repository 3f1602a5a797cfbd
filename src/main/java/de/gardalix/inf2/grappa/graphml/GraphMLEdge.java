/*
 * Holds one directed edge between two existing nodes together with its drawing style. Its setters
 * return the edge, so styles can be chained. draw appends a GraphML edge element that refers to
 * both ends by their generated node names. The element carries an optional label, the arrow ends,
 * the line style and a fixed smoothed bend style.
 */
package de.gardalix.inf2.grappa.graphml;

/**
 * class knows how to stringify itself as an edge drawn by a y:PolyLineEdge
 * 
 */

public class GraphMLEdge {
  private final GraphMLNode source;
  private final GraphMLNode target;
  private String color = "#000000";
  private String labelColor = "#000000";
  private double width = 1.0;
  private String sourceArrow = "none";
  private String targetArrow = "standard";
  private String label;
  private String type = "line";

  GraphMLEdge(GraphMLNode source, GraphMLNode target) {
    this.source = source;
    this.target = target;
  }

  public void draw(StringBuilder b) {
    b.append("<edge source=\"").append(source.getName()).append("\"\n");
    b.append("      target=\"").append(target.getName()).append("\">\n");
    b.append("  <data key=\"d1\">\n").append("    <y:PolyLineEdge >\n");
    // If no label is set, no label element is written at all.
    if (label != null) {
      b.append("      <y:EdgeLabel fontFamily=\"Helvetica\" fontSize=\"12\"\n");
      b.append("                       fontStyle=\"plain\" hasBackgroundColor=\"false\"\n");
      // Ampersand is replaced first; otherwise the entities produced for < and > would be escaped
      // again. For example, "a<b&c" becomes "a&lt;b&amp;c".
      b.append("                       textColor=\"").append(labelColor).append("\" hasLineColor=\"true\">")
          .append(label.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")).append("</y:EdgeLabel>\n");
    }

    b.append("      <y:Arrows source=\"").append(sourceArrow).append("\" target=\"").append(targetArrow).append("\"/>\n");
    // Width is appended as a Java double, so a width of 2 prints as "2.0".
    b.append("      <y:LineStyle type=\"").append(type).append("\" width=\"").append(width).append("\" ");
    // A null color writes hasColor="false" in place of a color attribute.
    if (color == null) {
      b.append("hasColor=\"false\"");
    } else {
      b.append("color=\"").append(color).append("\"");
    }
    b.append("/>\n");
    b.append("      <y:BendStyle smoothed=\"true\"/>\n") //
        .append("    </y:PolyLineEdge>\n") //
        .append("  </data>\n") //
        .append("</edge>\n");
  }

  public GraphMLEdge setLabelColor(String color) {
    this.labelColor = color;
    return this;
  }

  public GraphMLEdge setColor(String color) {
    this.color = color;
    return this;
  }

  public GraphMLEdge setWidth(double width) {
    this.width = width;
    return this;
  }

  public GraphMLEdge setSourceArrow(String sourceArrow) {
    this.sourceArrow = sourceArrow;
    return this;
  }

  public GraphMLEdge setTargetArrow(String targetArrow) {
    this.targetArrow = targetArrow;
    return this;
  }

  public GraphMLEdge setLabel(String label) {
    this.label = label;
    return this;
  }

  public GraphMLEdge setType(String type) {
    this.type = type;
    return this;
  }
}
