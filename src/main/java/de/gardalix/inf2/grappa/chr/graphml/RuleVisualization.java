package de.gardalix.inf2.grappa.chr.graphml;

import de.gardalix.inf2.grappa.chr.Grammar;
import de.gardalix.inf2.grappa.chr.Graph;
import de.gardalix.inf2.grappa.chr.GraphMapping;
import de.gardalix.inf2.grappa.chr.Node;
import de.gardalix.inf2.grappa.chr.Rule;
import de.gardalix.inf2.grappa.graphml.GraphMLGroup;
import de.gardalix.inf2.grappa.util.CollectionUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Delivers a visualization of rules, where for each rule, a pair of graphs is
 * depicted: an lhs graph with the lhs edge, its nodes and the context nodes,
 * and an rhs graph.
 * 
 * Nodes are displayed with numbers (n1, n2, ...). An lhs node and its image in
 * the rhs graph get the same number; the remaining rhs nodes get new numbers.
 */
public class RuleVisualization extends GrammarVisualization {

	public RuleVisualization(Grammar grammar) {
		super(grammar);
	}

	@Override
	protected void ruleGraphRep(Rule p, GraphMLGroup<Object> pGrp) {
		GraphMLGroup<Object> lhsGrp = pGrp.addGroup(p.getName() + "-lhs");
		GraphMLGroup<Object> rhsGrp = pGrp.addGroup(p.getName() + "-rhs");

		lhsGrp.setLabel("lhs");
		rhsGrp.setLabel("rhs");

		GraphMapping map = GraphMapping.newInjectiveMapping();
		Graph rhs = map.image(p.getRhs());
		Graph lhs = new Graph(CollectionUtil.concat(p.getLhs().getNodes(),
				p.getContext()), Collections.singletonList(p.getLhs()));
		int index = 0;
		Map<Node, String> nodeLabel = new HashMap<>();

		for (Node n : lhs.getNodes()) {
			index++;
			String name = "n" + index;
			nodeLabel.put(n, name);
			nodeLabel.put(map.image(n), name);
		}

		for (Node n : rhs.getNodes()) {
			if (nodeLabel.get(n) == null) {
				index++;
				nodeLabel.put(n, "n" + index);
			}
		}

		graphRep(lhs, lhsGrp, nodeLabel::get);
		graphRep(rhs, rhsGrp, nodeLabel::get);
	}
}
