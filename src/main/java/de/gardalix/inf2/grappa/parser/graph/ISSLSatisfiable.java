package de.gardalix.inf2.grappa.parser.graph;

/**
 * A node whose neighborhood can be tested against a cheap semilinear set: pairs of (tip, span)
 * rows indexed by the label offset plus the arm.
 */
public interface ISSLSatisfiable {
	boolean satisfies(int[][] sslSet);
}
