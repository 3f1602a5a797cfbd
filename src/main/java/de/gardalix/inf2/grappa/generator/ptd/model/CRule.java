/*
 * Code-model root of one rule's traversal within a profile. It heads a chain of edges through
 * nextEdge, records the start markers and selectors chosen for it, and numbers the nodes its chain
 * defines. Constructing one registers it with its profile.
 */
package de.gardalix.inf2.grappa.generator.ptd.model;

import de.gardalix.inf2.grappa.chr.Rule;
import de.gardalix.inf2.grappa.chr.WEdge;
import de.gardalix.inf2.grappa.util.datastructure.Vector;
import de.gardalix.inf2.grappa.util.parikh.SimpleSemilinearSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class CRule implements IEdgeReferer, INodeDefiner, ICodeModelObject {

    private final Rule rule;
    private IEdge nextEdge;

    private final CProfile profile;
    /**
     * Package-visible so each CStart constructor can append itself, while outside callers get a
     * read-only view.
     */
    final List<CStart> startNodes = new ArrayList<>();

    private SimpleSemilinearSet<WEdge> selector;
    private Set<Vector<WEdge>> simpleSelector;

    /**
     * Starts at the profile edge arity, so rule-defined node indices follow the profile's own arm
     * positions.
     */
    private int nodeCtr;

    public CRule(final Rule rule, final CProfile profile) {
        this.rule = Objects.requireNonNull(rule);
        this.profile = Objects.requireNonNull(profile);
        this.nodeCtr = profile.getEdge().getLabel().arity();
        profile.addRule(this);
    }

    @Override
    public CProfile getContainingProfile() {
        return profile;
    }

    public Rule getRule() {
        return rule;
    }

    @Override
    public IEdge getNextEdge() {
        return nextEdge;
    }

    @Override
    public void setNextEdge(final IEdge nextEdge) {
        // The successor may be linked only once, as asserted.
        assert this.nextEdge == null;
        this.nextEdge = nextEdge;
    }

    /**
     * A rule heads its chain, so it has no previous edge.
     */
    @Override
    public CEdge getPrevEdge() {
        return null;
    }

    public List<CStart> getStartNodes() {
        return Collections.unmodifiableList(startNodes);
    }

    public SimpleSemilinearSet<WEdge> getSelector() {
        return selector;
    }

    public void setSelector(final SimpleSemilinearSet<WEdge> selector) {
        this.selector = selector;
    }

    public Set<Vector<WEdge>> getSimpleSelector() {
        return simpleSelector;
    }

    public void setSimpleSelector(final Set<Vector<WEdge>> simpleSelector) {
        this.simpleSelector = simpleSelector;
    }

    @Override
    public <B> void accept(final IVisitor<B> visitor, final B data) {
        visitor.visit(this, data);
    }

    @Override
    public String toString() {
        return "<CRule " + rule.plain() + '>';
    }

    int nextNodeIndex() {
        return nodeCtr++;
    }

    /**
     * Arity plus the number of indices handed out so far, e.g. 3 + 2 = 5.
     */
    public int getNumNodes() {
        return nodeCtr;
    }
}
