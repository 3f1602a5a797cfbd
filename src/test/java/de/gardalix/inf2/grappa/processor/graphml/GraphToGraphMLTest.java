/*
 * Checks the GraphML output in two ways. The first test draws a small graph with one binary and
 * one ternary edge, once with the default shapes and once with a custom edge shape and node
 * colour, and counts XML fragments in the resulting text. The second test builds a GraphML
 * document by hand with labels that contain markup characters. It then parses the document with a
 * DOM parser to read the label text back.
 */
package de.gardalix.inf2.grappa.processor.graphml;

import de.gardalix.inf2.grappa.graph.BasicAlphabet;
import de.gardalix.inf2.grappa.graph.BasicEdgeLabel;
import de.gardalix.inf2.grappa.graph.BasicGraph;
import de.gardalix.inf2.grappa.graph.BasicNode;
import de.gardalix.inf2.grappa.graph.IEdgeLabel;
import de.gardalix.inf2.grappa.graph.INodeLabel;
import de.gardalix.inf2.grappa.graphml.GraphML;
import de.gardalix.inf2.grappa.graphml.GraphMLGroup;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.StringReader;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.jupiter.api.Assertions.*;

class GraphToGraphMLTest {

    /**
     * Splitting with the quoted part and limit -1 keeps trailing empty pieces, so the piece count
     * minus one is the number of non-overlapping occurrences. For example, "x<node y<node " splits
     * into three pieces, giving 2.
     */
    private static int count(String s, String part) {
        return s.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    @Test
    void drawsNodesBoxesAndChosenShapes() {
        INodeLabel n = () -> "N";
        IEdgeLabel edge = new BasicEdgeLabel("edge", 2);
        IEdgeLabel tri = new BasicEdgeLabel("tri", 3);
        BasicGraph g = new BasicGraph(new BasicAlphabet<>(Collections.singletonList(n), Arrays.asList(edge, tri)));
        BasicNode a = g.addNode("a", "N"), b = g.addNode("b", "N"), c = g.addNode("c", "N");
        g.addEdge("edge", a, b);
        g.addEdge("tri", a, b, c);

        // default: every node an ellipse, every edge a box with numbered tentacles
        String plain = new GraphToGraphML().draw(g).toString();
        // By default each edge becomes a box node, so there are 3 graph nodes plus 2 boxes, giving
        // 5 nodes. The edges are the tentacles: 2 from "edge" and 3 from "tri", giving 5 edges.
        assertEquals(5, count(plain, "<node "));
        assertEquals(5, count(plain, "<edge "));
        assertEquals(3, count(plain, "<y:Shape type=\"ellipse\"/>"));
        assertEquals(2, count(plain, "<y:Shape type=\"rectangle\"/>"));
        assertTrue(plain.contains(">tri</y:NodeLabel>"));
        // The tentacles are numbered, so the ternary edge has a tentacle labelled 3.
        assertTrue(plain.contains(">3</y:EdgeLabel>"));

        // shapes chosen by label name: binary edge as an arrow, nodes in red
        GraphToGraphML drawer = new GraphToGraphML();
        drawer.setEdgeShape(edge, new Arrow());
        drawer.setNodeShape(n, new NodeShape().setFillColor("#ff0000"));
        String custom = drawer.draw(g).toString();
        // Drawing the binary edge as an arrow replaces its box and two tentacles with a single
        // edge. That leaves 3 nodes plus the "tri" box, giving 4 nodes, and 1 arrow plus 3
        // tentacles, giving 4 edges.
        assertEquals(4, count(custom, "<node "));
        assertEquals(4, count(custom, "<edge "));
        // Only the three nodes with label N get the red fill; the box of "tri" keeps its default
        // colour.
        assertEquals(3, count(custom, "color=\"#ff0000\""));
        assertTrue(custom.contains(">edge</y:EdgeLabel>"));
        assertTrue(custom.contains("target=\"delta\""));
    }

    @Test
    void labelsWithAmpersandsStayWellFormed() throws Exception {
        GraphML<String> gml = new GraphML<>();
        GraphMLGroup<String> group = gml.addGroup("g");
        group.setLabel("a & b");
        group.addNode("n").setLabel("<x> & y");
        gml.addNode("m");
        gml.addEdge("n", "m").setLabel("R&D");
        // A DOM parse fails on a bare & or < in text, so a successful parse plus matching text
        // content shows that the labels are escaped when written.
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(gml.toString())));
        // In document order the group's label comes before the label of node n inside it.
        assertEquals("a & b", doc.getElementsByTagName("y:NodeLabel").item(0).getTextContent());
        assertEquals("<x> & y", doc.getElementsByTagName("y:NodeLabel").item(1).getTextContent());
        assertEquals("R&D", doc.getElementsByTagName("y:EdgeLabel").item(0).getTextContent());
    }
}
