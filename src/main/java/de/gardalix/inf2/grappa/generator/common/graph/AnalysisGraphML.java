package de.gardalix.inf2.grappa.generator.common.graph;

import de.gardalix.inf2.grappa.chr.Node;
import de.gardalix.inf2.grappa.graphml.GraphML;

import java.util.function.Function;

/**
 * An and/or graph as GraphML: or nodes as ellipses labelled with kind, edge and node sets, and
 * nodes as boxes labelled with their rule, roots with a thick border; edges from and nodes are
 * labelled with the child's position. {@code nodeName} names the known nodes.
 */
public class AnalysisGraphML extends GraphML<AnalysisNode> {

	public AnalysisGraphML(AndOrGraph graph, Function<Node, String> nodeName) {
		for (OrNode n : graph.getOrNodes())
			addNode(n).setLabel(n.describe(nodeName)).setShape("ellipse").setFillColor("#b0ff80")
					.setBorderWidth(graph.getRoots().contains(n) ? 3.0 : 1.0);
		for (AndNode n : graph.getAndNodes())
			addNode(n).setLabel(n.toString()).setFillColor("#ffa0a0")
					.setBorderWidth(graph.getRoots().contains(n) ? 3.0 : 1.0);
		for (OrNode n : graph.getOrNodes())
			for (AndNode c : n.getChildren())
				addEdge(n, c);
		for (AndNode n : graph.getAndNodes())
			for (int i = 0; i < n.getChildren().size(); i++)
				addEdge(n, n.getChildren().get(i)).setLabel(Integer.toString(i));
	}
}
