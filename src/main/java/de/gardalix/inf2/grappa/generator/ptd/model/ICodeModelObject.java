/*
 * Common type of the code model: accept gives double dispatch to the matching IVisitor overload,
 * and the default queries all delegate to CHelper.
 */
package de.gardalix.inf2.grappa.generator.ptd.model;

import de.gardalix.inf2.grappa.chr.Node;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface ICodeModelObject {
    <B> void accept(IVisitor<B> visitor, B data);

    default CRule getContainingRule() {
        return CHelper.getRule(this);
    }

    default CProfile getContainingProfile() {
        return CHelper.getContainingProfile(this);
    }

    default Set<CNode> getAllKnownNodes() {
        return CHelper.getAllKnownNodes(this);
    }

    default Collection<CRuleEnd> getRuleEnds() {
        return CHelper.getRuleEnds(this);
    }

    default List<ICodeModelObject> getPath() {
        return CHelper.getPath(this);
    }

    default Map<Node, CNode> getRuleNodeMapping() {
        return CHelper.getRuleNodeMapping(this);
    }

    /**
     * Placeholder for graph entries, such as groups or start markers, that stand for no model
     * object; accept throws, so it must never be traversed.
     */
    class Dummy implements ICodeModelObject {
        @Override
        public <B> void accept(IVisitor<B> visitor, B data) {
            throw new RuntimeException("dummy object");
        }
    }
}
