/*
 * Integer ids for the parse-tree node kinds, each id matching the index of its display name in
 * jjtNodeName.
 */
package de.gardalix.inf2.grappa.processor.dsl;

public interface CHRInputParserTreeConstants {
  int JJTGRAPHS = 0;
  int JJTVOID = 1;
  int JJTOPTION = 2;
  int JJTGRAPH = 3;
  int JJTDEFAULT = 4;
  int JJTNODE = 5;
  int JJTHYPEREDGE = 6;
  int JJTEDGE = 7;
  int JJTSEQUENCE = 8;

  /**
   * Order must stay in step with the constants above; for example, JJTEDGE = 7 selects "Edge".
   */
  String[] jjtNodeName = {
    "Graphs", 
    "void", 
    "Option", 
    "Graph", 
    "Default", 
    "Node",
    "Hyperedge",
    "Edge",
    "Sequence",
  };
}
