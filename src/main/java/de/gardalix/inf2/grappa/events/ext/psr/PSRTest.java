/*
 * Builds a small graph and a sequence with one event of each PSR type, in the parse order init,
 * shift, reduce, accept, terminate. It writes the sequence as XML to standard output and to a
 * file, then reads the file back and prints the result so the two can be compared.
 */
package de.gardalix.inf2.grappa.events.ext.psr;

import de.gardalix.inf2.grappa.events.ext.Edge;
import de.gardalix.inf2.grappa.events.ext.ExtEventSeq;
import de.gardalix.inf2.grappa.events.ext.Graph;
import de.gardalix.inf2.grappa.events.ext.Node;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;

import javax.xml.bind.JAXBException;

import org.xml.sax.SAXException;

public class PSRTest
{
   /**
    * The path is relative, so the file is placed in the process's working directory.
    */
   private static final String SEQ_XML = "./event-psr-seq-jaxb.xml";

   public static void main(String[] args) throws JAXBException, IOException,
      SAXException
   {
      Graph graph = new Graph("Test");
      Node n1 = new Node("n7", "X");
      Node n2 = new Node("n8", "Y");
      Node n3 = new Node("n0", "X");
      Node n4 = new Node("n18", "Y");
      Node n5 = new Node("nx", "ny");
      Node n6 = new Node("na", "nb");
      Node n7 = new Node("ab", "xy");
      Node n8 = new Node("p1", "X");

      Edge startNodeIndicator =
         new Edge("\u00c3\u00a4\u00c3\u00b6\u00c3\u00bc", "start_edge", Arrays.asList(n1, n2));
      Edge e1 = new Edge("\u00c3\u00b6", "\u00c3\u00bc\u00c3\u00a0e", Arrays.asList(n3, n4));
      Edge e2 = new Edge("a", "b", Arrays.asList(n5, n6));
      Edge startE = new Edge("s", "S", Arrays.asList(n5, n6));

      // All eight nodes are added to the graph so that the IDREF lists in the events can resolve
      // to them.
      for (Node n : Arrays.asList(n1, n2, n3, n4, n5, n6, n7, n8))
         graph.addNode(n);
      graph.addEdge(startNodeIndicator);
      graph.addEdge(e1);

      ExtEventSeq seq = new ExtEventSeq(graph, "ppp", new Date().toString());
      seq.addEvent(new PSRInit(startNodeIndicator, new State(0, "q0", "q0()")));
      seq.addEvent(new PSRShift(0, e1, new State(0, "q0", "q0()")));
      seq.addEvent(new PSRReduce(1, "abc", 42, e2, new State(3, "q3",
         "q3(ab,p1)"), Arrays.asList(n1, n2), Arrays.asList(n3, n4, n5)));
      // Passing null for the created nodes exercises the empty case, and JAXB omits a null
      // attribute.
      seq.addEvent(new PSRAccept(2, "abc", 42, startE, new State(2, "q2",
         "q2(p1)"), null));
      seq.addEvent(new PSRTerminate(true));

      seq.writeTo(System.out);
      // The file must be written before readFrom opens it below.
      seq.writeTo(new File(SEQ_XML));
      System.out.println();

      System.out.println("Output from our XML File: ");
      System.out.println(ExtEventSeq.readFrom(new FileReader(SEQ_XML)));
   }
}
