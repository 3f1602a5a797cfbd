/*
 * Small demonstration that builds a graph and fills an ExtEventSeq with an init event, a step
 * holding a shift, a top-level parse forest node and a step holding an accept. It then writes the
 * sequence as XML to standard output and to a file, and reads the file back. The file path is
 * relative, so the working directory must be writable.
 */
package de.gardalix.inf2.grappa.events.ext.gpsr;

import de.gardalix.inf2.grappa.events.ext.Edge;
import de.gardalix.inf2.grappa.events.ext.ExtEventSeq;
import de.gardalix.inf2.grappa.events.ext.Graph;
import de.gardalix.inf2.grappa.events.ext.Node;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import javax.xml.bind.JAXBException;

import org.xml.sax.SAXException;

/**
 * just for an idea what is possible
 */
public class GPSRTest {
		private static final String SEQ_XML = "./event-psr-seq-jaxb.xml";

		public static void main(String[] args) throws JAXBException, IOException, SAXException {
			Graph graph = new Graph("Test");
			Node n1 = new Node("n7", "X"), n2 = new Node("n8", "Y"), n3 = new Node("n9", "X"),
					n4 = new Node("n10", "Y"), n5 = new Node("nx", "ny"), n6 = new Node("na", "nb"), n7 = new Node("ab", "xy"),
					n8 = new Node("p1", "X");
			Edge e1 = new Edge("uv", "start_edge", Arrays.asList(n1, n2)), e2 = new Edge("xy", "a", Arrays.asList(n3, n4));
			Edge nonterm = new Edge("a", "b", Arrays.asList(n5,n6));
			for (Node n : new Node[] { n1, n2, n3, n4, n5, n6, n7, n8 }) {
				graph.addNode(n);
			}
			for (Edge e : new Edge[] { e1, e2 }) {
				graph.addEdge(e);
			}
			ExtEventSeq seq = new ExtEventSeq(graph, "ppp", new Date().toString());
			State state0 = new State("s0", 3, "q3", "q3(x,y)", Arrays.asList(), Arrays.asList());
			State state1 = new State("s1", 42, "q42", "q42(a,b,c)", Arrays.asList(n1, n2, n3, n4, n5, n6, n7, n8),
					Arrays.asList(e1));
			seq.addEvent(new Init(state0, e1));
			// node3 is a choice node over the two terminal nodes, which are built on e1 and e2.
			ParseForestNode node1 = new ParseForestNode("pf0", ParseForestNodeKind.terminal, e1, null, null, null),
					node2 = new ParseForestNode("pf1", ParseForestNodeKind.terminal, e2, null, null, null),
					node3 = new ParseForestNode("pf2", ParseForestNodeKind.choice, null, null, null, null, node1, node2);
			Step step = new Step(
					55, 
					state0,
					Collections .emptyList());
			// The shift is built on e2 and records state1 as a new top, with a GSS edge from
			// state1 back to state0 labelled by node2, the terminal node built on e2.
			Shift shift = new Shift(e2);
			shift.addNewTopState(state1);
			shift.addAddedEdge(new GSSEdge(state1, state0, node2));
			step.add(shift);
			seq.addEvent(step);
			seq.addEvent(node1);
			// node3 serves as the accept's forest root and is also added, together with node2, to
			// its pfNodes.
			Accept accept = new Accept("aaa", 7, nonterm, node3);
			accept.addPFNode(node2);
			accept.addPFNode(node3);
			Step step2= new Step(42, state0, Arrays.asList(state1));
			step2.add(accept);
			seq.addEvent(step2);
			seq.writeTo(System.out);
			// The file is written before it is read below, so the printed result shows what came
			// back from the XML just serialized and can be compared with the copy on standard
			// output.
			seq.writeTo(new File(SEQ_XML));
			System.out.println();
			System.out.println("Output from our XML File: ");
			System.out.println(ExtEventSeq.readFrom(new FileReader(SEQ_XML)));
		}
		
	}
