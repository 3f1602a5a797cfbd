package de.gardalix.inf2.grappa.events.ext;

/**
 * A node position of a {@link PartialEdge}: either a known {@link Node} or {@link UnknownNode#INSTANCE}.
 */
public interface OptionalNode {

    String getId();
}
