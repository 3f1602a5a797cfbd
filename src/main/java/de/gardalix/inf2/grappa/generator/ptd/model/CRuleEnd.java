/*
 * Terminal element of a rule's chain that maps arms of the left-hand-side edge to known nodes;
 * constructing one links it as the successor of prev.
 */
package de.gardalix.inf2.grappa.generator.ptd.model;

import de.gardalix.inf2.grappa.chr.Edge;
import de.gardalix.inf2.grappa.util.CollectionUtil;

import java.util.Objects;
import java.util.Set;

public class CRuleEnd extends CNodeReferer implements IEdge {

    private final IEdgeReferer prev;
    private final Edge lhs;

    /**
     * Lazily built union of the profile's known arms and this end's own arms, cleared by the
     * addNode override here.
     */
    private Set<Integer> allKnownArms;

    public CRuleEnd(final Edge lhs, final IEdgeReferer prev) {
        this.lhs = Objects.requireNonNull(lhs);
        this.prev = Objects.requireNonNull(prev);

        prev.setNextEdge(this);

    }

    public Edge getLhs() {
        return lhs;
    }

    public IEdgeReferer getPrev() {
        return prev;
    }

    public Set<Integer> getAllKnownArms() {
        if (allKnownArms == null) {
            allKnownArms = CollectionUtil.union(getContainingProfile().getKnownNodes().keySet(),
                getKnownNodes().keySet());
        }
        return allKnownArms;
    }

    @Override
    public <B> void accept(final IVisitor<B> visitor, final B data) {
        visitor.visit(this, data);
    }

    @Override
    public String toString() {
        return "<RuleEnd " + lhs + ", known: " + getAllKnownArms() + '>';
    }

    @Override
    public boolean isEdge() {
        return false;
    }

    /**
     * Always throws, since a rule end is not a CEdge; isEdge returns false so the two cases can be
     * told apart.
     */
    @Override
    public CEdge asEdge() {
        throw new ClassCastException();
    }

    @Override
    public CRuleEnd asRuleEnd() {
        return this;
    }

    @Override
    public void addNode(final int index, final CNode node) {
        super.addNode(index, node);
        // Drops the cached union so the next getAllKnownArms includes the new arm.
        this.allKnownArms = null;
    }
}
