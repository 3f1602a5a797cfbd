package de.gardalix.inf2.grappa.generator.ptd.model;

import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * A code model object that keeps the nodes known to it at compile time,
 * indexed by arm.
 */
public abstract class CNodeReferer implements ICodeModelObject {

    private final Map<Integer, CNode> knownNodes = new TreeMap<>();

    public Map<Integer, CNode> getKnownNodes() {
        return Collections.unmodifiableMap(knownNodes);
    }

    /**
     * Returns <code>true</code> if a node with the given <code>arm</code> is
     * known to this object at compile time.
     *
     * @param arm the index to test
     * @return <code>true</code> if known, <code>false</code> otherwise
     */
    public boolean isKnownNode(final int arm) {
        return knownNodes.containsKey(arm);
    }

    public CNode getKnownNode(final int arm) {
        return knownNodes.get(arm);
    }

    public void addNode(final int index, final CNode node) {
        assert index >= 0;
        final CNode old = knownNodes.put(index, Objects.requireNonNull(node));
        assert old == null;
    }
}
