package de.gardalix.inf2.grappa.graphml;

/**
 * This interface defines the services of a GraphMLSaver
 */
public interface GraphMLSaver {
  /**
   * The caller provides a GraphMLProvider and a filename
   * 
   * @param <E> the type of the model entity to be registered
   * @param fileName the name of the file to save
   * @param provider a GraphMLProvider
   */
  <E> void saveGraphML(String fileName, GraphMLProvider<E> provider);

}
