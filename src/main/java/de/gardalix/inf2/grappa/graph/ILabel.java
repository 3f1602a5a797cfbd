/*
 * Base of node and edge labels; IAlphabet lookups match on getName.
 */
package de.gardalix.inf2.grappa.graph;

public interface ILabel {
	String getName();

}
