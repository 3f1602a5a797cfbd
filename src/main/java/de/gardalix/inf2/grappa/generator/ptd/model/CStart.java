/*
 * Marks a node from which a rule's traversal begins, together with the selection context for that
 * start. The constructor appends it to the owner rule's start list, so creating the object is
 * enough to register it.
 */
package de.gardalix.inf2.grappa.generator.ptd.model;

import de.gardalix.inf2.grappa.chr.WEdge;
import de.gardalix.inf2.grappa.util.parikh.SimpleSemilinearSet;

/**
 * A marker class indicating that the generated parser code should start its
 * traversal of the given rule at the given node.
 */
public class CStart implements ICodeModelObject {

    private final CNode definedNode;
    private final CRule ownerRule;

    private final SimpleSemilinearSet<WEdge> selectionContext;

    public CStart(final CNode definedNode, final CRule ownerRule, final SimpleSemilinearSet<WEdge> selectionContext) {
        this.definedNode = definedNode;
        this.ownerRule = ownerRule;
        this.selectionContext = selectionContext;

        // Writes the rule's package-visible list directly, because getStartNodes only returns a
        // read-only view.
        ownerRule.startNodes.add(this);
    }

    public CNode getDefinedNode() {
        return definedNode;
    }

    public CRule getOwnerRule() {
        return ownerRule;
    }

    public SimpleSemilinearSet<WEdge> getSelectionContext() {
        return selectionContext;
    }

    @Override
    public <B> void accept(final IVisitor<B> visitor, final B data) {
        visitor.visit(this, data);
    }

    @Override
    public String toString() {
        return "CStart " + this.definedNode;
    }
}
