/*
 * Turns a grammar into GraphML: toGraphML makes one group per rule, labeled with the rule name,
 * and passes it to the subclass hook ruleGraphRep. The hook fills the group using the shared
 * helpers: graphRep draws nodes as green ellipses and then each edge, and edgeRep draws an edge as
 * its own rectangle node joined to its attached nodes by numbered dotted links.
 */
package de.gardalix.inf2.grappa.chr.graphml;

import de.gardalix.inf2.grappa.chr.Edge;
import de.gardalix.inf2.grappa.chr.Grammar;
import de.gardalix.inf2.grappa.chr.Graph;
import de.gardalix.inf2.grappa.chr.Node;
import de.gardalix.inf2.grappa.chr.Rule;
import de.gardalix.inf2.grappa.graphml.GraphML;
import de.gardalix.inf2.grappa.graphml.GraphMLEdge;
import de.gardalix.inf2.grappa.graphml.GraphMLGraph;
import de.gardalix.inf2.grappa.graphml.GraphMLGroup;
import de.gardalix.inf2.grappa.graphml.GraphMLNode;
import de.gardalix.inf2.grappa.graphml.GraphMLProvider;

import java.util.function.Function;

/**
 * Visualizes grammar rules as a {@link GraphML} graph with one group per rule.
 * Subclasses such as {@link RuleVisualization} and
 * {@link RuleGraphVisualization} decide how the contents of each rule group
 * are represented.
 */
public abstract class GrammarVisualization implements GraphMLProvider<Object> {
	private final Grammar grammar;

	protected GrammarVisualization(Grammar grammar) {
		this.grammar = grammar;
	}

	@Override
	public GraphML<Object> toGraphML() {
		GraphML<Object> gml = new GraphML<>();

		for (Rule p : grammar.getRules()) {
			GraphMLGroup<Object> pGrp = gml.addGroup(p.getName());

			pGrp.setLabel(p.getName());
			ruleGraphRep(p, pGrp);
		}

		return gml;
	}

	/**
	 * Called once per rule with the group already created and labeled; implementations add that
	 * rule's contents to it.
	 */
	protected abstract void ruleGraphRep(Rule p, GraphMLGroup<Object> pGrp);

	protected void graphRep(Graph g, GraphMLGraph<Object> gml,
			Function<Node, String> nodeLabel) {
		for (Node n : g.getNodes()) {
			String label;
			// With no label function, or one returning an empty string for this node, only the
			// node label is shown; otherwise both are joined, e.g. "n1" and label A give "n1:A".
			if (nodeLabel == null || nodeLabel.apply(n).isEmpty()) {
				label = n.getLabel().toString();
			} else {
				label = nodeLabel.apply(n) + ":" + n.getLabel();
			}

			gml.addNode(n).setLabel(label).setFillColor("#b9e3b9")
					.setShape("ellipse");
		}

		for (Edge e : g.getEdges()) {
			edgeRep(e, gml);
		}
	}

	protected void edgeRep(Edge e, GraphMLGraph<Object> gml) {
		GraphMLNode eNode = gml.addNode(e).setLabel(e.getLabel().getName());

		if (e.isTerminal()) {
			eNode.setFillColor("#d1d1ff").setShape("rectangle");
		} else {
			eNode.setFillColor("#ffff00").setShape("rectangle");
		}

		int index = 0;

		for (Node n : e.getNodes()) {
			GraphMLEdge edge = gml.addEdge(e, n);
			// Incremented before use, so the links of a three-node edge read 1, 2, 3 in attachment
			// order.
			index++;
			edge.setLabel(String.valueOf(index)).setType("dotted");
		}
	}

}
