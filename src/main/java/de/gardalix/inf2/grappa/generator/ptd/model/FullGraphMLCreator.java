/*
 * Turns a code model into a detailed GraphML drawing by walking it recursively from a profile.
 * Each visit returns at once for an object the graph no longer reports as unknown. Otherwise it
 * adds a node for the object, visits its successors and links them with styled edges. The
 * successors are rules, start nodes, cases, next edges, known nodes and, for nonterminal edges,
 * the referenced profile. The visit then labels the node and finally hands it to the optional
 * customizer. Profiles ignore the graph argument and open their own group in the shared document,
 * so objects reached from a profile are drawn inside that profile's group until a nonterminal edge
 * leads into another profile.
 */
package de.gardalix.inf2.grappa.generator.ptd.model;

import de.gardalix.inf2.grappa.chr.Node;
import de.gardalix.inf2.grappa.graphml.GraphML;
import de.gardalix.inf2.grappa.graphml.GraphMLEdge;
import de.gardalix.inf2.grappa.graphml.GraphMLGraph;
import de.gardalix.inf2.grappa.graphml.GraphMLGroup;
import de.gardalix.inf2.grappa.graphml.GraphMLNode;
import de.gardalix.inf2.grappa.util.CollectionUtil;
import de.gardalix.inf2.grappa.util.datastructure.Vector;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

class FullGraphMLCreator implements IVisitor<GraphMLGraph<ICodeModelObject>> {
    private final IOptions options;
    /**
     * Top-level document; profile groups are added here rather than into whatever graph a visit
     * receives.
     */
    private final GraphML<ICodeModelObject> xgml;
    /**
     * Optional; when null no customization runs at all.
     */
    private final IVisitor<GraphMLNode> customizer;

    FullGraphMLCreator(IOptions options, IVisitor<GraphMLNode> customizer, GraphML<ICodeModelObject> xgml) {
        this.options = options;
        this.customizer = customizer;
        this.xgml = xgml;
    }

    @Override
    public void visit(CCase self, GraphMLGraph<ICodeModelObject> gml) {
        if (!gml.isUnknown(self)) {
            return;
        }
        // The node is added before any recursion, so reaching this case again during the recursion
        // meets the early return above.
        GraphMLNode node = gml.addNode(self);

        if (self.getNextEdge() != null) {
            self.getNextEdge().accept(this, gml);
            GraphMLEdge edge = gml.addEdge(self, self.getNextEdge());
            edge.setWidth(2);
        }

        {
            // Keys are zero-based argument positions of the rule edge (they index its node list
            // further down) and are shown one-based, so key 0 is labelled "1". A known node that
            // this case also defines is drawn solid green; one that is only known is drawn dashed
            // dark red.
            for (Map.Entry<Integer, CNode> entry : self.getKnownNodes().entrySet()) {
                CNode n = entry.getValue();
                n.accept(this, gml);
                GraphMLEdge edge = gml.addEdge(self, n);
                edge.setLabel(String.valueOf(entry.getKey() + 1));
                if (self.getDefinedNodes().containsKey(entry.getKey())) {
                    edge.setColor("#008000");
                } else {
                    edge.setColor("#800000");
                    edge.setType("dashed");
                }
            }
        }

        StringBuilder b = new StringBuilder();
        b.append("Case");
        // The case number appears only when the preceding edge has several cases; e.g. the second
        // of three cases is labelled "Case 2", a sole case just "Case".
        if (self.getPrevEdge().getCases().size() > 1)
            b.append(" ").append(self.getPrevEdge().getCases().indexOf(self) + 1);
        b.append("\n").append(self.getPrevEdge().getRuleEdge().getLabel().getName());

        // Known nodes of the preceding edge overlaid by this case's own, which win on equal keys;
        // building a new TreeMap keeps the edge's own map unchanged.
        Map<Integer, CNode> nodeMap = new TreeMap<>(self.getPrevEdge().getKnownNodes());
        nodeMap.putAll(self.getKnownNodes());

        List<String> nodeList = new ArrayList<>();
        List<Node> nodes = self.getPrevEdge().getRuleEdge().getNodes();
        // Each argument position shows the known model node's rule node marked with "*", or else
        // the rule edge's own node; e.g. with two positions and only key 1 known, the first raw
        // node is followed by the starred known one.
        for (int i = 0; i < nodes.size(); i++)
            if (nodeMap.containsKey(i))
                nodeList.add(nodeMap.get(i).getRuleNode() + "*");
            else
                nodeList.add(nodes.get(i).toString());
        CollectionUtil.addString(b, nodeList, "(", ",", ")");
        node.setLabel(b.toString());

        // Runs after the default label and colours so the customizer can override them; accept
        // dispatches to the customizer's CCase overload with this node as its data.
        if (customizer != null)
            self.accept(customizer, node);
    }

    @Override
    public void visit(CProfile self, GraphMLGraph<ICodeModelObject> unused) {
        // Lookup goes to the top-level document; the passed graph is never used in this method.
        if (!xgml.isUnknown(self)) {
            return;
        }
        {
            // Each profile gets its own group keyed by a Dummy, whose accept throws, so the group
            // key must never be visited; the rules and known nodes below are drawn inside this
            // group.
            GraphMLGroup<ICodeModelObject> gml = xgml.addGroup(new ICodeModelObject.Dummy());
            gml.setLabel(self.getEdge().toString());
            GraphMLNode node = gml.addNode(self);
            node.setFillColor("#ff8000");
            node.setLabel("Profile\n" + self.getEdge().toString());

            for (CRule rule : self.getRules()) {
                rule.accept(this, gml);
                GraphMLEdge edge = gml.addEdge(self, rule);
                edge.setWidth(2);
            }

            {
                // Known nodes are linked with their one-based position as label, without the
                // solid/dashed colour coding used for cases.
                for (Map.Entry<Integer, CNode> entry : self.getKnownNodes().entrySet()) {
                    CNode n = entry.getValue();
                    n.accept(this, gml);
                    GraphMLEdge edge = gml.addEdge(self, n);
                    edge.setLabel(String.valueOf(entry.getKey() + 1));
                }
            }

            if (customizer != null)
                self.accept(customizer, node);
        }
    }

    /**
     * Appends the selector set: "null" when absent, a brace-enclosed list broken over lines when
     * it has several entries, "--" when its one entry is the null vector, otherwise that one
     * entry.
     */
    private void addRuleSelectors(CRule self, StringBuilder b) {
        b.append("\nsel: ");
        if (self.getSimpleSelector() == null)
            b.append("null");
        else if (self.getSimpleSelector().size() > 1)
            CollectionUtil.addString(b, self.getSimpleSelector(), "{", ",\n     ", "}");
        else if (Vector.containsNullVector(self.getSimpleSelector()))
            b.append("--");
        else
            b.append(self.getSimpleSelector().iterator().next());
    }

    @Override
    public void visit(CRule self, GraphMLGraph<ICodeModelObject> gml) {
        if (!gml.isUnknown(self)) {
            return;
        }
        GraphMLNode node = gml.addNode(self);

        StringBuilder b = new StringBuilder();
        b.append("Rule");
        // The rule number appears only when the containing profile has several rules; e.g. the
        // first of two becomes "Rule 1".
        if (self.getContainingProfile().getRules().size() > 1)
            b.append(" ").append(indexOf(self) + 1);
        b.append("\n").append(self.getRule().getName());
        // Selector lines are added only while the selector option is on.
        if (options.getProfileSelectorOption())
            addRuleSelectors(self, b);
        node.setLabel(b.toString());
        node.setFillColor("#a0ffa0");

        {
            for (CStart start : self.getStartNodes()) {
                start.accept(this, gml);
                gml.addEdge(self, start);
            }
        }

        if (self.getNextEdge() != null) {
            self.getNextEdge().accept(this, gml);
            GraphMLEdge edge = gml.addEdge(self, self.getNextEdge());
            edge.setWidth(2);
        }

        if (customizer != null)
            self.accept(customizer, node);
    }

    /**
     * Zero-based position in the containing profile's rule list, found through List.indexOf and
     * therefore through equals.
     */
    private static int indexOf(CRule self) {
        return self.getContainingProfile().getRules().indexOf(self);
    }

    @Override
    public void visit(CEdge self, GraphMLGraph<ICodeModelObject> gml) {
        if (!gml.isUnknown(self)) {
            return;
        }
        GraphMLNode node = gml.addNode(self);

        // Cases hang off the edge with thick edges; the known nodes below are only referenced,
        // hence dashed.
        for (CCase ca : self.getCases()) {
            ca.accept(this, gml);
            GraphMLEdge edge = gml.addEdge(self, ca);
            edge.setWidth(2);
        }
        {
            for (Map.Entry<Integer, CNode> entry : self.getKnownNodes().entrySet()) {
                CNode n = entry.getValue();
                n.accept(this, gml);
                GraphMLEdge edge = gml.addEdge(self, n);
                edge.setLabel(String.valueOf(entry.getKey() + 1));
                edge.setType("dashed");
            }
        }

        StringBuilder b = new StringBuilder();
        // A terminal edge ends here; a nonterminal edge also visits its profile, which opens a
        // separate group, and links to that profile in red.
        if (self.getRuleEdge().isTerminal()) {
            b.append("Terminal\n");
            node.setFillColor("#b080ff");
        } else {
            b.append("Nonterminal\n");
            node.setFillColor("#b0ff80");
            self.getProfile().accept(this, gml);
            GraphMLEdge edge = gml.addEdge(self, self.getProfile());
            edge.setColor("#ff0000");
        }
        b.append(self.edgeRep());
        node.setLabel(b.toString());

        if (customizer != null)
            self.accept(customizer, node);
    }

    @Override
    public void visit(CRuleEnd self, GraphMLGraph<ICodeModelObject> gml) {
        if (!gml.isUnknown(self)) {
            return;
        }
        GraphMLNode node = gml.addNode(self);

        StringBuilder b = new StringBuilder();
        // For each node index of the left-hand side, the node is printed if the index is among all
        // known arms, else "-"; e.g. three nodes with arms 0 and 2 known give the first node, "-",
        // then the third.
        List<Node> nodes = self.getLhs().getNodes();
        b.append("RuleEnd\n").append(self.getLhs().getLabel().getName())
                .append(CollectionUtil.indices(nodes).mapToObj(i ->
                        self.getAllKnownArms().contains(i) ? nodes.get(i).toString() : "-")
                        .collect(Collectors.joining(",", "(", ")")));

        node.setLabel(b.toString());
        node.setFillColor("#ffa0a0");

        {
            // Known nodes are only referenced: dashed, with one-based position labels.
            for (Map.Entry<Integer, CNode> entry : self.getKnownNodes().entrySet()) {
                CNode n = entry.getValue();
                n.accept(this, gml);
                GraphMLEdge edge = gml.addEdge(self, n);
                edge.setLabel(String.valueOf(entry.getKey() + 1));
                edge.setType("dashed");
            }
        }

        if (customizer != null)
            self.accept(customizer, node);
    }

    @Override
    public void visit(CNode self, GraphMLGraph<ICodeModelObject> gml) {
        if (!gml.isUnknown(self)) {
            return;
        }
        GraphMLNode node = gml.addNode(self);
        // A node is a leaf: labelled by its rule node and index, it links to nothing further.
        node.setLabel(self.getRuleNode() + "/" + self.getIndex());
        node.setShape("ellipse");
        node.setFillColor("#b9e3b9");

        if (customizer != null)
            self.accept(customizer, node);
    }

    @Override
    public void visit(CStart self, GraphMLGraph<ICodeModelObject> gml) {
        if (!gml.isUnknown(self)) {
            return;
        }
        GraphMLNode node = gml.addNode(self);

        StringBuilder b = new StringBuilder();
        b.append("Start");
        // The selection context is shown only when it is present and the selector option is on.
        if (self.getSelectionContext() != null && options.getProfileSelectorOption())
            b.append("\n").append(self.getSelectionContext());

        node.setLabel(b.toString());

        // The defined node is drawn and linked with a "def" edge, so the start points at the node
        // it defines.
        self.getDefinedNode().accept(this, gml);
        GraphMLEdge edge = gml.addEdge(self, self.getDefinedNode());
        edge.setLabel("def");

        if (customizer != null)
            self.accept(customizer, node);
    }
}
