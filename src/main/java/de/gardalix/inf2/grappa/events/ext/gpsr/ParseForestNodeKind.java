/*
 * The three kinds of ParseForestNode, stored as an XML attribute.
 */
package de.gardalix.inf2.grappa.events.ext.gpsr;

public enum ParseForestNodeKind {
    terminal,
    nonterminal,
    choice;
}
