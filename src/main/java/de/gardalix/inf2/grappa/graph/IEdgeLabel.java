/*
 * An edge label that also carries an arity, a node count.
 */
package de.gardalix.inf2.grappa.graph;

public interface IEdgeLabel extends ILabel {

	int arity();

}
