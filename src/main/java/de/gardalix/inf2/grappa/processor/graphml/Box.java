/*
 * Edge shape that draws an edge of any arity as its own GraphML node, a box, joined by one
 * tentacle edge to each attached node. The box takes the fill color, shape and label; all
 * tentacles share the arm color, width and style. The fluent setters return this for chaining.
 */
package de.gardalix.inf2.grappa.processor.graphml;

import de.gardalix.inf2.grappa.graph.GraphComp;
import de.gardalix.inf2.grappa.graph.IEdge;
import de.gardalix.inf2.grappa.graph.INode;
import de.gardalix.inf2.grappa.graphml.GraphML;
import de.gardalix.inf2.grappa.graphml.GraphMLEdge;
import de.gardalix.inf2.grappa.graphml.GraphMLNode;

import java.util.function.Function;

public class Box implements EdgeShape {

  private String fillColor = "#d1d1ff";
  private String armColor = "#000000";
  private String armStyle = "dotted";
  private Function<IEdge<?>,String> labelFun = e -> e.getLabel().getName();
  private String shape = "rectangle";
  private double armWidth = 1;

  @Override
  public void represent(GraphML<GraphComp> gml, IEdge<?> e) {
    // The edge object itself is the key of the new GraphML node, which lets the tentacles below
    // use it as their target.
    GraphMLNode node = gml.addNode(e);
    node.setFillColor(this.fillColor);
    node.setShape(this.shape);
    if (this.labelFun == null) {
      node.setLabel(null);
    } else {
      node.setLabel(this.labelFun.apply(e));
    }
    // An edge with no nodes yields just the box, with no tentacles.
    int arity = e.getNodes().size();
    for (int i = 0; i < arity; i++) {
      INode n = e.getNode(i);
      // Tentacles run from the attached node to the box; with both arrowheads set to none, the
      // direction does not show.
      GraphMLEdge tentacle = gml.addEdge(n, e);
      tentacle.setSourceArrow("none");
      tentacle.setTargetArrow("none");
      tentacle.setColor(this.armColor);
      tentacle.setWidth(this.armWidth);
      // Positions are numbered from 1 only when the edge has more than one node; for example, a
      // ternary edge gets tentacle labels 1, 2 and 3, and a unary edge gets none.
      if (e.getNodes().size()>1) {
        tentacle.setLabel(String.valueOf(i+1));
      }
      tentacle.setType(this.armStyle);
    }
  }

  public Box setFillColor(String fillColor) {
    this.fillColor = fillColor;
    return this;
  }

  public Box setArmColor(String armColor) {
    this.armColor = armColor;
    return this;
  }

  public Box setArmStyle(String armStyle) {
    this.armStyle = armStyle;
    return this;
  }

  public Box setLabelling(Function<IEdge<?>,String> labelFun) {
    this.labelFun = labelFun;
    return this;
  }

  public Box setShape(String shape) {
    this.shape = shape;
    return this;
  }

  public Box setArmWidth(double armWidth) {
    this.armWidth = armWidth;
    return this;
  }

}
