package de.gardalix.inf2.grappa.parser;

import de.gardalix.inf2.grappa.graph.IEdge;
import de.gardalix.inf2.grappa.graph.INode;
import de.gardalix.inf2.grappa.graphml.GraphML;
import de.gardalix.inf2.grappa.graphml.GraphMLEdge;
import de.gardalix.inf2.grappa.graphml.GraphMLNode;
import de.gardalix.inf2.grappa.graphml.GraphMLProvider;

/**
 * Draws a derivation DAG as GraphML: one GraphML node per DG node and an edge from each
 * DG node to each of its children. Shared children are drawn once. If drawing visits
 * edges is turned on, the graph nodes are drawn too, linked to the hyperedges of the
 * terminal and nonterminal DG nodes that visit them.
 */
public class GraphMLVisitor implements GraphMLProvider<Object> {

    private final GraphML<Object> gml = new GraphML<>();

    private boolean drawVisitsEdges;

    public void setDrawVisitsEdges(boolean drawVisitsEdges) {
        this.drawVisitsEdges = drawVisitsEdges;
    }

    public void visit(DGNode<?> dgNode) {
        if (!gml.isUnknown(dgNode)) {
            return;
        }
        GraphMLNode node = gml.addNode(dgNode);
        IEdge<?> edge = dgNode.getEdge();
        if (dgNode.isChoice()) {
            node.setShape("diamond").setFillColor("#ffcc00").setLabel("choice\n" + edge);
        } else if (dgNode.isTerminal()) {
            node.setFillColor("#d1d1ff").setLabel(String.valueOf(edge));
        } else {
            node.setShape("roundrectangle").setFillColor("#ff8000")
                .setLabel(dgNode.asNonterminal().getRule() + "\n" + edge);
        }

        if (drawVisitsEdges && !dgNode.isChoice()) {
            for (int i = 0; i < edge.arity(); i++) {
                INode n = edge.getNode(i);
                if (gml.isUnknown(n)) {
                    gml.addNode(n).setShape("ellipse").setFillColor("#b9e3b9").setLabel(n.getName());
                }
                GraphMLEdge visits = gml.addEdge(dgNode, n);
                visits.setType("dotted");
                visits.setTargetArrow("none");
                visits.setLabel(String.valueOf(i + 1));
            }
        }

        for (DGNode<?> child : dgNode.getChildren()) {
            child.accept(this);
            gml.addEdge(dgNode, child).setWidth(2);
        }
    }

    @Override
    public GraphML<Object> toGraphML() {
        return gml;
    }
}
