/*
 * Writes one graph node as a single GraphML node with a fill color, a shape and a label, by
 * default an ellipse labelled with the node's toString. The fluent setters return this for
 * chaining.
 */
package de.gardalix.inf2.grappa.processor.graphml;

import de.gardalix.inf2.grappa.graph.GraphComp;
import de.gardalix.inf2.grappa.graph.INode;
import de.gardalix.inf2.grappa.graphml.GraphML;
import de.gardalix.inf2.grappa.graphml.GraphMLNode;

import java.util.function.Function;

public class NodeShape {

  private String fillColor = "#b9e3b9";
  private Function<INode,String> labelFun = Object::toString;
  private String shape = "ellipse";

  public void represent(GraphML<GraphComp> gml, INode n) {
    GraphMLNode node = gml.addNode(n);
    node.setFillColor(this.fillColor);
    node.setShape(this.shape);
    // A null labelling function leaves the node unlabelled instead of being applied.
    if (this.labelFun == null) {
      node.setLabel(null);
    } else {
      node.setLabel(this.labelFun.apply(n));
    }
  }

  public NodeShape setFillColor(String color) {
    this.fillColor = color;
    return this;
  }

  public NodeShape setShape(String shape) {
    this.shape = shape;
    return this;
  }

  public NodeShape setLabelling(Function<INode,String> fun) {
    this.labelFun = fun;
    return this;
  }

}
