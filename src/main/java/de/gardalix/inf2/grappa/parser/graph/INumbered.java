package de.gardalix.inf2.grappa.parser.graph;

/**
 * A graph component with a number that is unique within its graph.
 */
public interface INumbered {
	int getNum();
}
