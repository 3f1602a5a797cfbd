package de.gardalix.inf2.grappa.graph;

/**
 * A component of a graph.
 *
 */
public interface GraphComp {

}
