/*
 * Whether an edge label is a terminal or a nonterminal.
 */
package de.gardalix.inf2.grappa.chr;

public enum EdgeKind {
	TERMINAL, NONTERMINAL
}
