/*
 * Edge shape that draws an edge as a single GraphML edge from its first node to its second.
 * Styling fields start with defaults: width 1, no source arrow, a delta target arrow, type "line",
 * and a label taken from the edge label's name. The fluent setters return this, so a shape can be
 * configured in one chained expression before it is registered.
 */
package de.gardalix.inf2.grappa.processor.graphml;

import de.gardalix.inf2.grappa.graph.GraphComp;
import de.gardalix.inf2.grappa.graph.IEdge;
import de.gardalix.inf2.grappa.graphml.GraphML;
import de.gardalix.inf2.grappa.graphml.GraphMLEdge;

import java.util.function.Function;

public class Arrow implements EdgeShape {

  private String color = "#000000";
  private double width = 1;
  private String sourceArrow = "none";
  private String targetArrow = "delta";
  private Function<IEdge<?>,String> labelFun = e -> e.getLabel().getName();
  private String type = "line";

  @Override
  public void represent(GraphML<GraphComp> gml, IEdge<?> e) {
    // Only the nodes at positions 0 and 1 are drawn, and any further nodes of a larger edge are
    // left out, so this shape suits edges of arity two.
    GraphMLEdge edge = gml.addEdge(e.getNode(0), e.getNode(1));
    edge.setColor(this.color);
    edge.setWidth(this.width);
    edge.setSourceArrow(this.sourceArrow);
    edge.setTargetArrow(this.targetArrow);
    edge.setType(this.type);
    // A null labelling function clears the label instead of being applied, so setLabelling(null)
    // gives an unlabelled arrow.
    if (labelFun == null) {
      edge.setLabel(null);
    } else {
      edge.setLabel(labelFun.apply(e));
    }
  }

  public Arrow setColor(String color) {
    this.color = color;
    return this;
  }

  public Arrow setWidth(double width) {
    this.width = width;
    return this;
  }

  public Arrow setSourceArrow(String sourceArrow) {
    this.sourceArrow = sourceArrow;
    return this;
  }

  public Arrow setTargetArrow(String targetArrow) {
    this.targetArrow = targetArrow;
    return this;
  }

  public Arrow setLabelling(Function<IEdge<?>,String> labelFun) {
    this.labelFun = labelFun;
    return this;
  }

  public Arrow setType(String type) {
    this.type = type;
    return this;
  }

}
