/*
 * One plain node together with its look: fill, border, label, alignment and shape. Its setters can
 * be chained, and GraphMLGroup reads the getters for its own drawing. draw appends a GraphML node
 * element whose id is the generated name, and edges use that same name to refer to the node.
 */
package de.gardalix.inf2.grappa.graphml;

/**
 * class knows how to stringify itself as a y:ShapeNode 
 * 
 */
public class GraphMLNode {
  /**
   * The counter is static, so names are unique across all graphs in the process rather than per
   * graph. The first node ever built is n0, the next n1, and so on.
   */
  private static int ctr = 0;
  /**
   * The name is fixed at construction and never changes.
   */
  private final String name = "n" + ctr++;
  private String fillColor = "#FFFF00";
  private String borderColor = "#000000";
  private double borderWidth = 1.0;
  private String borderType = "line";
  private String label;
  private String shape = "rectangle";
  private String alignment = "center";

  /**
   * visibility only within package
   */
  GraphMLNode() {
  }

  public void draw(StringBuilder b) {
    b.append("    <node id=\"").append(name).append("\">\n");
    b.append("      <data key=\"d0\">\n");
    b.append("        <y:ShapeNode >\n");
    b.append("          <y:Fill ");
    // A null fill writes hasColor="false" in place of a color attribute.
    if (fillColor == null) {
      b.append("hasColor=\"false\" ");
    } else {
      b.append("color=\"").append(fillColor).append("\" ");
    }
    b.append("transparent=\"false\"/>\n");
    b.append("          <y:BorderStyle ");
    // A null border color is handled the same way as a null fill.
    if (borderColor == null) {
      b.append("hasColor=\"false\" ");
    } else {
      b.append("color=\"").append(borderColor).append("\" ");
    }
    // The width is appended as a Java double, so the default prints as "1.0".
    b.append("type=\"").append(borderType).append("\" width=\"").append(borderWidth).append("\"/>\n");
    // If no label is set, no label element is written.
    if (label != null) {
      b.append("          <y:NodeLabel alignment=\"").append(alignment).append("\" modelName=\"internal\"\n");
      b.append("                       fontFamily=\"Helvetica\" fontSize=\"12\"\n");
      b.append("                       fontStyle=\"plain\" hasBackgroundColor=\"false\"\n");
      b.append("                       hasLineColor=\"false\"\n");
      b.append("                       modelPosition=\"c\"\n");
      // Ampersand is escaped first so the entities added for < and > are not escaped a second
      // time.
      b.append("                       autoSizePolicy=\"content\">").append(label.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")).append("</y:NodeLabel>\n");
    }
    b.append("          <y:Shape type=\"").append(shape).append("\"/>\n");
    b.append("        </y:ShapeNode>\n");
    b.append("      </data>\n");
    b.append("    </node>\n");
  }

  public GraphMLNode setFillColor(String fillColor) {
    this.fillColor = fillColor;
    return this;
  }

  public GraphMLNode setBorderColor(String borderColor) {
    this.borderColor = borderColor;
    return this;
  }

  public String getBorderColor() {
    return borderColor;
  }

  public double getBorderWidth() {
    return borderWidth;
  }

  public GraphMLNode setBorderWidth(double borderWidth) {
    this.borderWidth = borderWidth;
    return this;
  }

  public String getBorderType() {
    return borderType;
  }

  public GraphMLNode setBorderType(String borderType) {
    this.borderType = borderType;
    return this;
  }

  public GraphMLNode setLabel(String label) {
    this.label = label;
    return this;
  }

  public GraphMLNode setAlignment(String alignment) {
    this.alignment = alignment;
    return this;
  }

  public GraphMLNode setShape(String shape) {
    this.shape = shape;
    return this;
  }

  public String getName() {
    return name;
  }

  public String getFillColor() {
    return fillColor;
  }

  public String getLabel() {
    return label;
  }

  public String getShape() {
    return shape;
  }
}
