package de.gardalix.inf2.grappa.graph;

/**
 * A node label for graphs.
 */
public interface INodeLabel extends ILabel {

}
