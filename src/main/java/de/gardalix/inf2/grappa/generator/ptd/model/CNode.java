/*
 * Code-model node tied to one rule-graph node and to the object that defines it, with an index
 * fixed at construction. A profile-defined node takes the position of its rule node in the profile
 * edge, while a rule-defined node draws the next number from its rule's counter.
 */
package de.gardalix.inf2.grappa.generator.ptd.model;

import de.gardalix.inf2.grappa.chr.Node;

/**
 * Node in the code model, which corresponds to a {@link #getRuleNode rule
 * node} (and its definition).
 *
 */
public class CNode implements ICodeModelObject {

    private final Node ruleNode;
    private final INodeDefiner definer;
    private final boolean contextNode;

    private final int index;

    public CNode(final Node ruleNode, final INodeDefiner definer, final boolean contextNode) {
        this.ruleNode = ruleNode;
        this.definer = definer;
        this.contextNode = contextNode;

        final CRule rule = definer.getContainingRule();

        // With a profile arity of 3, profile nodes get 0 to 2 and the first rule-defined node gets
        // 3, because each rule counter starts at that arity.
        if (rule == null) {

            final CProfile profile = definer.getContainingProfile();
            this.index = profile.getEdge().getNodes().indexOf(ruleNode);
            assert this.index >= 0;

        } else {
            this.index = rule.nextNodeIndex();
        }
    }

    public Node getRuleNode() {
        return ruleNode;
    }

    public int getIndex() {
        return index;
    }

    public INodeDefiner getDefiner() {
        return definer;
    }

    public boolean isContextNode() {
        return contextNode;
    }

    @Override
    public <B> void accept(final IVisitor<B> visitor, final B data) {
        visitor.visit(this, data);
    }

    @Override
    public String toString() {
        if (contextNode) {
            return "<context CNode " + this.ruleNode + '>';
        } else {
            return "<CNode " + this.ruleNode + '>';
        }
    }
}
