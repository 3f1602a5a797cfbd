/*
 * Draws a condensed GraphML view of the model in which cases and known nodes are not drawn. Each
 * profile keeps a diamond branch point only when it has several rules, each rule keeps one merged
 * start node, and edges and rule ends stay. Revisits are stopped by its own visited set rather
 * than by graph membership. firstObject records which drawn object a profile or rule is entered
 * through. Nonterminal edges are only collected during the walk and get their red link to the
 * target profile's entry once the start profile finishes, since a profile still in progress may
 * not have its entry recorded yet.
 */
package de.gardalix.inf2.grappa.generator.ptd.model;

import de.gardalix.inf2.grappa.chr.Node;
import de.gardalix.inf2.grappa.graphml.GraphML;
import de.gardalix.inf2.grappa.graphml.GraphMLEdge;
import de.gardalix.inf2.grappa.graphml.GraphMLGraph;
import de.gardalix.inf2.grappa.graphml.GraphMLGroup;
import de.gardalix.inf2.grappa.graphml.GraphMLNode;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class SimpleGraphMLCreator extends AbstractVisitor<GraphMLGraph<ICodeModelObject>> {
    /**
     * Marked on entry, before recursion, so cycles through nonterminal edges between profiles end.
     */
    private final Set<ICodeModelObject> visited = new HashSet<>();
    // maps a profile or rule to the object that is drawn as its entry point
    private final Map<ICodeModelObject, ICodeModelObject> firstObject = new HashMap<>();
    private final CProfile startProfile;
    /**
     * Nonterminal edges still waiting for their link to the target profile's entry.
     */
    private final Set<CEdge> nonterms = new HashSet<>();
    private final GraphML<ICodeModelObject> xgml;

    SimpleGraphMLCreator(CProfile startProfile, GraphML<ICodeModelObject> xgml) {
        this.xgml = xgml;
        this.startProfile = startProfile;
    }

    @Override
    public void visit(CProfile self, GraphMLGraph<ICodeModelObject> unused) {
        if (!visited.add(self)) {
            return;
        }
        GraphMLGroup<ICodeModelObject> gml = xgml.addGroup(new ICodeModelObject.Dummy());
        gml.setLabel(self.getEdge().toString());

        // With several rules the profile itself is the entry, drawn as a diamond with one edge per
        // rule labelled by the rule name; with a single rule there is no profile node and the
        // profile is entered wherever that rule is.
        if (self.getRules().size() > 1) {
            GraphMLNode node = gml.addNode(self);
            node.setFillColor("#ffffff").setShape("diamond");
            firstObject.put(self, self);
            for (CRule rule : self.getRules()) {
                rule.accept(this, gml);
                GraphMLEdge edge = gml.addEdge(self, firstObject.get(rule));
                edge.setLabel(rule.getRule().getName())
                        .setWidth(2);
            }
        } else {
            CRule rule = self.getRules().get(0);
            rule.accept(this, gml);
            firstObject.put(self, firstObject.get(rule));
        }
        // True only at the end of the outermost call, when everything reachable has been visited
        // and every entry is recorded. It adds a black initial marker to the top-level document
        // and then the deferred nonterminal links, all into the start profile's group.
        if (self == startProfile) {
            ICodeModelObject.Dummy init = new ICodeModelObject.Dummy();
            GraphMLNode initNode = xgml.addNode(init);
            initNode.setFillColor("#000000").setShape("ellipse");
            GraphMLEdge edge = xgml.addEdge(init, firstObject.get(startProfile));
            edge.setWidth(2);

            for (CEdge cEdge : nonterms) {
                GraphMLEdge e = gml.addEdge(cEdge, firstObject.get(cEdge.getProfile()));
                e.setColor("#ff0000");
            }
        }
    }

    @Override
    public void visit(CRule self, GraphMLGraph<ICodeModelObject> gml) {
        if (!visited.add(self)) {
            return;
        }
        // Visiting the next edge first draws the whole rule body before its start node.
        self.getNextEdge().accept(this, gml);
        GraphMLNode startNode = null;

        StringBuilder b = new StringBuilder();
        b.append("Start\n");

        // Only the first start node gets a graph node and becomes the rule's entry, but every
        // start contributes its defined rule-node name; e.g. starts defining x and y give
        // "Start\nx, y". With no starts, the next edge is the entry.
        for (CStart cStart : self.getStartNodes()) {
            if (startNode == null) {
                startNode = gml.addNode(cStart);
                firstObject.put(self, cStart);
                GraphMLEdge edge = gml.addEdge(cStart, self.getNextEdge());
                edge.setWidth(2);
            } else
                b.append(", ");
            b.append(cStart.getDefinedNode().getRuleNode().getName());
        }
        if (startNode != null) {
            startNode.setLabel(b.toString());
        } else {
            firstObject.put(self, self.getNextEdge());
        }
    }

    @Override
    public void visit(CEdge self, GraphMLGraph<ICodeModelObject> gml) {
        if (!visited.add(self)) {
            return;
        }
        GraphMLNode node = gml.addNode(self);

        for (CCase ca : self.getCases()) {
            ca.getNextEdge().accept(this, gml);
            GraphMLEdge edge = gml.addEdge(self, ca.getNextEdge());
            edge.setWidth(2);
            // A case's effective edge is shown only when it adds information: with several cases,
            // or when the partial edge still has nodes that are not known.
            if (self.getCases().size() > 1 || !self.makePartial().getNodes().stream().allMatch(Node::isKnown)) {
                edge.setLabel(ca.getEffEdge().toString());
            }
        }

        StringBuilder b = new StringBuilder();
        if (self.getRuleEdge().isTerminal()) {
            b.append("Terminal\n");
            node.setFillColor("#b080ff");
        } else {
            b.append("Nonterminal\n");
            node.setFillColor("#b0ff80");

            // No link is drawn here; the edge is remembered and linked when the start profile
            // finishes.
            self.getProfile().accept(this, gml);
            nonterms.add(self);
        }
        b.append(self.makePartial());
        node.setLabel(b.toString());
    }

    @Override
    public void visit(CRuleEnd self, GraphMLGraph<ICodeModelObject> gml) {
        if (!visited.add(self)) {
            return;
        }
        GraphMLNode node = gml.addNode(self);
        // A rule end is a leaf: a pink node labelled with its left-hand side.
        node.setLabel("RuleEnd\n" + self.getLhs())
                .setFillColor("#ffa0a0");
    }
}
