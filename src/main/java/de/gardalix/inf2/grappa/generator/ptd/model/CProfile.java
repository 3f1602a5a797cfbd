/*
 * Holds the rules that share one profile edge, which CRule constructors add through addRule,
 * together with the nodes known for that edge by arm.
 */
package de.gardalix.inf2.grappa.generator.ptd.model;

import de.gardalix.inf2.grappa.chr.Edge;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class CProfile extends CNodeReferer implements INodeDefiner {

    private final Edge edge;
    private final List<CRule> rules = new ArrayList<>();

    public CProfile(final Edge edge) {
        this.edge = Objects.requireNonNull(edge);
    }

    public Edge getEdge() {
        return edge;
    }

    public List<CRule> getRules() {
        return Collections.unmodifiableList(rules);
    }

    /**
     * Only reorders: the new list must hold the same rules, compared as sets, or an
     * IllegalArgumentException is thrown.
     */
    public void setRules(final List<CRule> rules) {
        final Set<CRule> oldRules = new HashSet<>(this.rules);
        final Set<CRule> newRules = new HashSet<>(rules);
        if (!oldRules.equals(newRules)) {
            throw new IllegalArgumentException("Rule sets do not match.");
        }
        this.rules.clear();
        this.rules.addAll(rules);
    }

    void addRule(final CRule cRule) {
        this.rules.add(cRule);
    }

    @Override
    public <B> void accept(final IVisitor<B> visitor, final B data) {
        visitor.visit(this, data);
    }

    @Override
    public String toString() {
        return "<CProfile " + edge + '>';
    }

    /**
     * Checks every rule but the last for a missing simple selector; at least one rule is needed,
     * since subList(0, -1) throws.
     */
    public boolean requiresFullSelectors() {
        return rules.subList(0, rules.size() - 1).stream()
            .anyMatch(r -> r.getSimpleSelector() == null);
    }

    /**
     * With arity 2 and rules counting 4 and 3 nodes, the result is 4.
     */
    public int getNumNodes() {
        int num = edge.getLabel().arity();
        for (final CRule rule : rules) {
            num = Math.max(num, rule.getNumNodes());
        }
        return num;
    }
}
