/*
 * Static queries over the code model, each run by passing a local or anonymous visitor to
 * obj.accept. getRuleEnds walks forward from profiles through rules, edges and cases to collect
 * rule ends. The other queries walk backward through getPrev, getPrevEdge, getDefiner and
 * getOwnerRule toward the owning rule and profile. Each call builds a fresh visitor that keeps its
 * result in a field or a captured collection, and getPath alone loops instead of recursing.
 */
package de.gardalix.inf2.grappa.generator.ptd.model;

import de.gardalix.inf2.grappa.chr.Node;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

class CHelper {

    private CHelper() { }

    /**
     * Depth-first forward walk: a profile visits its rules in order, a rule its next edge, an edge
     * each of its cases and a case its next edge, until CRuleEnd leaves are reached. The
     * LinkedHashSet drops repeats and keeps the order in which ends were first met.
     */
    static Collection<CRuleEnd> getRuleEnds(final ICodeModelObject obj) {
        final Collection<CRuleEnd> ruleEnds = new LinkedHashSet<>();
        obj.accept(new AbstractVisitor<Void>() {

            @Override
            public void visit(final CEdge cEdge, final Void data) {
                for (final CCase cCase : cEdge.getCases()) {
                    cCase.accept(this, data);
                }
            }

            @Override
            public void visit(final CRuleEnd cEdge, final Void data) {
                ruleEnds.add(cEdge);
            }

            @Override
            public void visit(final CRule cRule, final Void data) {
                cRule.getNextEdge().accept(this, data);
            }

            @Override
            public void visit(final CProfile cProfile, final Void data) {
                for (final CRule cRule : cProfile.getRules()) {
                    cRule.accept(this, data);
                }
            }

            @Override
            public void visit(final CCase cCase, final Void data) {
                cCase.getNextEdge().accept(this, data);
            }
        }, null);
        return ruleEnds;
    }

    /**
     * Walks backward (case to previous edge, edge or rule end to its predecessor, node to its
     * definer) until a CRule is met or a CStart supplies its owner rule. The field stays null
     * unless the walk reaches one of those two.
     */
    static CRule getRule(final ICodeModelObject obj) {


        class RuleVisitor extends AbstractVisitor<Void> {

            CRule cRule = null;

            @Override
            public void visit(final CCase cCase, final Void data) {
                cCase.getPrevEdge().accept(this, data);
            }

            @Override
            public void visit(final CEdge cEdge, final Void data) {
                cEdge.getPrev().accept(this, data);
            }

            @Override
            public void visit(final CRule cRule, final Void data) {
                this.cRule = cRule;
            }

            @Override
            public void visit(final CNode cNode, final Void data) {
                cNode.getDefiner().accept(this, data);
            }

            @Override
            public void visit(final CRuleEnd cRuleEnd, final Void data) {
                cRuleEnd.getPrev().accept(this, data);
            }

            @Override
            public void visit(final CStart cStart, final Void data) {
                this.cRule = cStart.getOwnerRule();
            }
        }

        final RuleVisitor visitor = new RuleVisitor();
        obj.accept(visitor, null);
        return visitor.cRule;
    }

    /**
     * Same backward walk as getRule, but a rule yields its containing profile and a start first
     * climbs to its owner rule; a profile reached directly is its own result.
     */
    static CProfile getContainingProfile(final ICodeModelObject obj) {

        class ProfileVisitor implements IVisitor<Void> {

            CProfile cProfile = null;

            @Override
            public void visit(final CCase cCase, final Void data) {
                cCase.getPrevEdge().accept(this, data);
            }

            @Override
            public void visit(final CEdge cEdge, final Void data) {
                cEdge.getPrev().accept(this, data);
            }

            @Override
            public void visit(final CRule cRule, final Void data) {
                this.cProfile = cRule.getContainingProfile();
            }

            @Override
            public void visit(final CNode cNode, final Void data) {
                cNode.getDefiner().accept(this, data);
            }

            @Override
            public void visit(final CRuleEnd cRuleEnd, final Void data) {
                cRuleEnd.getPrev().accept(this, data);
            }

            @Override
            public void visit(final CStart cStart, final Void data) {
                cStart.getOwnerRule().accept(this, data);
            }

            @Override
            public void visit(final CProfile cProfile, final Void data) {
                this.cProfile = cProfile;
            }
        }

        final ProfileVisitor visitor = new ProfileVisitor();
        obj.accept(visitor, null);
        return visitor.cProfile;
    }

    /**
     * The flag is false only for the starting object, and every recursive call passes true. Each
     * visit recurses before adding, so the set lists nodes from the profile outward. For case c
     * after edge e after rule r, the profile adds its known nodes first, then r adds its start
     * nodes, then e adds its known nodes, and c adds nothing because its own flag is false.
     */
    static Set<CNode> getAllKnownNodes(final ICodeModelObject obj) {
        final Set<CNode> nodes = new LinkedHashSet<>();
        obj.accept(new IVisitor<Boolean>() {

            @Override
            public void visit(final CCase cCase, final Boolean collect) {
                cCase.getPrevEdge().accept(this, true);
                if (collect) {
                    nodes.addAll(cCase.getKnownNodes().values());
                }
            }

            @Override
            public void visit(final CProfile cProfile, final Boolean collect) {
                nodes.addAll(cProfile.getKnownNodes().values());
            }

            @Override
            public void visit(final CEdge cEdge, final Boolean collect) {
                cEdge.getPrev().accept(this, true);
                nodes.addAll(cEdge.getKnownNodes().values());
            }

            @Override
            public void visit(final CRule cRule, final Boolean collect) {
                cRule.getContainingProfile().accept(this, true);
                // A rule's start nodes count only when the rule is an ancestor, not when it is the
                // object asked about.
                if (collect) {
                    for (final CStart cStart : cRule.getStartNodes()) {
                        nodes.add(cStart.getDefinedNode());
                    }
                }
            }

            @Override
            public void visit(final CRuleEnd cEdge, final Boolean collect) {
                cEdge.getPrev().accept(this, true);
            }

            @Override
            public void visit(final CNode cNode, final Boolean collect) {
                cNode.getDefiner().accept(this, true);
            }

            @Override
            public void visit(final CStart cStart, final Boolean collect) {
                // A start contributes its defined node without climbing on to its rule.
                nodes.add(cStart.getDefinedNode());
            }
        }, false);
        return nodes;
    }

    /**
     * Prepends each visited object and moves the cursor to its predecessor until a profile sets it
     * to null, so the list runs from the profile down to obj. For case c after edge e after rule r
     * in profile p, the result is [p, r, e, c]. Starting at a CNode or CStart throws. LinkedList
     * keeps the repeated insert at index 0 cheap.
     */
    static List<ICodeModelObject> getPath(final ICodeModelObject obj) {
        final List<ICodeModelObject> path = new LinkedList<>();

        class PathVisitor implements IVisitor<Void> {

            ICodeModelObject cur = obj;

            @Override
            public void visit(final CCase cCase, final Void data) {
                path.add(0, cCase);
                cur = cCase.getPrevEdge();
            }

            @Override
            public void visit(final CProfile cProfile, final Void data) {
                path.add(0, cProfile);
                cur = null;
            }

            @Override
            public void visit(final CRule cRule, final Void data) {
                path.add(0, cRule);
                cur = cRule.getContainingProfile();
            }

            @Override
            public void visit(final CEdge cEdge, final Void data) {
                path.add(0, cEdge);
                cur = cEdge.getPrev();
            }

            @Override
            public void visit(final CRuleEnd cEdge, final Void data) {
                path.add(0, cEdge);
                cur = cEdge.getPrev();
            }

            @Override
            public void visit(final CNode cNode, final Void data) {
                throw new RuntimeException("no path to CNode");
            }

            @Override
            public void visit(final CStart cStart, final Void data) {
                throw new RuntimeException("no path to CStart");
            }
        }

        final PathVisitor p = new PathVisitor();

        while (p.cur != null) {
            p.cur.accept(p, null);
        }

        return path;
    }

    /**
     * Maps rule graph nodes to code model nodes along the chain leading to obj. Profile arms map
     * to the rule's left-hand-side nodes, case arms map to nodes of the right-hand-side edge
     * matched by the preceding CEdge, and rule-end arms map to left-hand-side nodes. Starting at a
     * rule leaves its start nodes out, because the first call passes false.
     */
    static Map<Node, CNode> getRuleNodeMapping(final ICodeModelObject obj) {
        final Map<Node, CNode> map = new HashMap<>();

        class Mapper extends AbstractVisitor<Boolean> {

            private CRule rule;
            /**
             * Counts CEdges visited since the rule, so once the rule-first recursion unwinds it is
             * the 1-based position of the latest edge.
             */
            private int edgeCtr;

            private Node rhsNode(final int i) {
                return rule.getRule().getRhs().getEdges().get(edgeCtr - 1).getNodes().get(i);
            }

            private Node lhsNode(final int i) {
                return rule.getRule().getLhs().getNodes().get(i);
            }

            /**
             * Object kinds without an override here fail with their string instead of being
             * skipped.
             */
            @Override
            protected void genericVisit(final ICodeModelObject obj, final Boolean data) {
                throw new RuntimeException("shouldn't be called for " + obj);
            }

            @Override
            public void visit(final CCase cCase, final Boolean data) {
                // Recursion comes first, and the previous edge bumps edgeCtr only after its own
                // predecessors are done. For the chain rule, e1, c1, e2, c2, this makes c1 read
                // RHS edge 0 and c2 read RHS edge 1.
                cCase.getPrevEdge().accept(this, true);
                for (final int arm : cCase.getKnownNodes().keySet()) {
                    map.put(rhsNode(arm), cCase.getKnownNode(arm));
                }
            }

            @Override
            public void visit(final CRule cRule, final Boolean data) {
                this.rule = cRule;
                // The rule is where the recursion bottoms out, so rule and counter are set before
                // any edge or case uses them.
                this.edgeCtr = 0;
                for (final int arm : cRule.getContainingProfile().getKnownNodes().keySet()) {
                    map.put(lhsNode(arm), cRule.getContainingProfile().getKnownNode(arm));
                }
                if (data) {
                    for (final CStart cStart : cRule.getStartNodes()) {
                        final CNode n = cStart.getDefinedNode();
                        map.put(n.getRuleNode(), n);
                    }
                }
            }

            @Override
            public void visit(final CEdge cEdge, final Boolean data) {
                cEdge.getPrev().accept(this, true);
                ++this.edgeCtr;
            }

            @Override
            public void visit(final CRuleEnd cEdge, final Boolean data) {
                cEdge.getPrev().accept(this, true);
                // Rule-end arms only fill gaps: a left-hand-side node already mapped from the
                // profile keeps that mapping.
                cEdge.getKnownNodes().forEach((arm, node) -> {
                    final Node l = lhsNode(arm);
                    if (!map.containsKey(l)) {
                        map.put(l, node);
                    }
                });
            }
        }

        final Mapper mapper = new Mapper();
        obj.accept(mapper, false);
        return map;
    }
}
