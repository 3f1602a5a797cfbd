package de.gardalix.inf2.grappa.graphml;

/**
 * a provider of a graphml graph
 */
@FunctionalInterface
public interface GraphMLProvider<A> {
  /**
   * produces the graph
   * 
   * @return the GraphML that shall be saved
   */
  GraphML<A> toGraphML();
}
