package de.gardalix.inf2.grappa.graphml;

public interface GraphMLGraph<A> {

  /**
   * add a node to the graphml graph
   * 
   * @param obj a handle to the node to be referenced in edges
   * @return a GraphMLNode representing the added node
   */
  GraphMLNode addNode(A obj);

  /**
   * add an edge to the graphml graph
   * 
   * @param source a node added before via addNode()
   * @param target a node added before via addNode()
   * @return the edge which was added
   */
  GraphMLEdge addEdge(A source, A target);

  /**
   * add a group node to this graph
   * 
   * @param obj a handle to the group node to be referenced in edges
   * @return a GraphMLGroup representing the added node
   */
  GraphMLGroup<A> addGroup(A obj);

  /**
   * is the node known in this graph
   * 
   * @param obj a node added by any of {@link #addNode} or {@link #addGroup}
   * @return true if it is not already contained in this graph
   */
  boolean isUnknown(A obj);

}
