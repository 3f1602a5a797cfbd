package de.gardalix.inf2.grappa.chr.graphml;

import de.gardalix.inf2.grappa.chr.Edge;
import de.gardalix.inf2.grappa.chr.Grammar;
import de.gardalix.inf2.grappa.chr.Node;
import de.gardalix.inf2.grappa.chr.Rule;
import de.gardalix.inf2.grappa.graphml.GraphMLGroup;

/**
 * Delivers a visualization of rules, where each rule is depicted by an explicit
 * rule node connected to its lhs edge and to the edges of its rhs graph. Edges
 * are depicted by explicit nodes with dotted edges to their nodes; context
 * nodes and created nodes are connected to the rule node by dashed edges.
 * 
 * Nodes are displayed with their label.
 */
public class RuleGraphVisualization extends GrammarVisualization {
	
	public RuleGraphVisualization(Grammar grammar) {
		super(grammar);
	}

	@Override
	protected void ruleGraphRep(Rule p, GraphMLGroup<Object> gml) {
			gml.addNode(p).setLabel(p.getName()).setFillColor("#e9aeae")
					.setShape("roundrectangle");
			graphRep(p.getRhs(), gml, null);
			edgeRep(p.getLhs(), gml);
			gml.addEdge(p.getLhs(), p).setWidth(2d);

			for (Edge e : p.getRhs().getEdges()) {
				gml.addEdge(p, e).setWidth(2d);
			}

			for (Node n : p.getContext()) {
				gml.addEdge(n, p).setColor("#ff0000").setType("dashed");
			}

			for (Node n : p.getCreatedNodes()) {
				gml.addEdge(p, n).setColor("#008000").setType("dashed");
			}
	}

}
