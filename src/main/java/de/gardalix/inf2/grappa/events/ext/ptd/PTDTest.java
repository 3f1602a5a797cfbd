/*
 * Builds a small graph by hand and a five-event PTD sequence (init, begin expand, end expand, read
 * terminal, terminate). It prints the sequence as XML, writes it to a file in the working
 * directory and reads that file back for printing. The events refer to nodes and edges only by ID,
 * so every referenced node and edge is added to the graph first.
 */
package de.gardalix.inf2.grappa.events.ext.ptd;

import de.gardalix.inf2.grappa.events.ext.Edge;
import de.gardalix.inf2.grappa.events.ext.ExtEventSeq;
import de.gardalix.inf2.grappa.events.ext.Graph;
import de.gardalix.inf2.grappa.events.ext.Node;
import de.gardalix.inf2.grappa.events.ext.OptionalNode;
import de.gardalix.inf2.grappa.events.ext.PartialEdge;
import de.gardalix.inf2.grappa.events.ext.UnknownNode;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;

import javax.xml.bind.JAXBException;

import org.xml.sax.SAXException;

/**
 * A simple test program that shows how event conversion to XML can be used.
 */
public class PTDTest {
    private static final String SEQ_XML = "./event-ptd-seq-jaxb.xml";

    public static void main(String[] args) throws JAXBException, IOException, SAXException {
        // make sample graph manually
        Graph graph = new Graph("Test");

        Node node1 = new Node("nx", "ny");
        Node node2 = new Node("na", "nb");
        Node node3 = new Node("n2", "X");
        Node node4 = new Node("n3", "Y");
        Node node5 = new Node("n4", "X");
        Node node6 = new Node("n5", "Y");
        Node node7 = new Node("n7", "X");
        Node node8 = new Node("n8", "Y");
        // The terminal edge uses node7 and node8, the same objects added to the graph below, so
        // its node references resolve.
        Edge edge1 = new Edge("aa", "bb", Arrays.asList(new Node[] { node7, node8 }));

        for (Node n : new Node[] { node1, node2, node3, node4, node5, node6, node7, node8 }) {
            graph.addNode(n);
        }
        graph.addEdge(edge1);

        // make event sequence
        ExtEventSeq seq = new ExtEventSeq(graph, "ppp", new Date().toString());
        seq.addEvent(new PTDInit());
        // The partial edge has three node slots: node1 in the first, and the shared
        // UnknownNode.INSTANCE placeholder in the other two.
        seq.addEvent(new PTDBeginExpand(new PartialEdge("a", "b", Arrays.asList(new OptionalNode[] { node1, UnknownNode.INSTANCE, UnknownNode.INSTANCE })), "rule1"));
        // The end event repeats the edge with its third slot now node2, and it lists node3 and
        // node4 as created nodes and node5 and node6 as context nodes.
        seq.addEvent(new PTDEndExpand(new PartialEdge("a", "b", Arrays.asList(new OptionalNode[] { node1, UnknownNode.INSTANCE, node2 })), Arrays.asList(new Node[] { node3, node4 }), Arrays.asList(new Node[] { node5, node6 })));
        seq.addEvent(new PTDReadTerminal(edge1));
        seq.addEvent(new PTDTerminate(true));
        // output
        seq.writeTo(System.out);

        // write into XML file
        seq.writeTo(new File(SEQ_XML));

        System.out.println();
        System.out.println("Output from our XML File: ");
        // Prints the sequence parsed back from the file, so it can be compared with the XML
        // printed above.
        System.out.println(ExtEventSeq.readFrom(new FileReader(SEQ_XML)));
    }

}
