package de.gardalix.inf2.grappa.processor.graphml;

import de.gardalix.inf2.grappa.graph.GraphComp;
import de.gardalix.inf2.grappa.graph.IEdge;
import de.gardalix.inf2.grappa.graphml.GraphML;

/** Describes how to draw arrows and boxes representing edges and non-binary edges to GraphML. */
public interface EdgeShape {

  /** Write a representation of an edge to a {@link GraphML} structure */
  public void represent(GraphML<GraphComp> p, IEdge<?> e);

}
