package de.gardalix.inf2.grappa.events.ext;

/**
 * The node at a position of a {@link PartialEdge} that is not known yet. There is only one instance.
 */
public final class UnknownNode implements OptionalNode {

    public static final UnknownNode INSTANCE = new UnknownNode();

    private UnknownNode() {
    }

    /**
     * An unknown node has no id.
     */
    @Override
    public String getId() {
        return null;
    }

    @Override
    public String toString() {
        return "?";
    }
}
