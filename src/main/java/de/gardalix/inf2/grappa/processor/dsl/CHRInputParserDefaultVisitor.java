/*
 * Visitor whose every overload forwards to defaultVisit, which walks all children with the same
 * data object and hands that object back. Subclasses override only the node types they care about
 * and inherit the full traversal for the rest.
 */
package de.gardalix.inf2.grappa.processor.dsl;

/** A default implementation of {@link CHRInputParserVisitor} which visits all node's children. */
public class CHRInputParserDefaultVisitor implements CHRInputParserVisitor {
  /**
   * The value returned by childrenAccept is dropped and the data argument itself is returned, so
   * anything a subclass collects must live inside that object or in its own fields.
   */
  public Object defaultVisit(SimpleNode node, Object data) {
    node.childrenAccept(this, data);
    return data;
  }

  @Override
  public Object visit(SimpleNode node, Object data) {
    return defaultVisit(node, data);
  }

  @Override
  public Object visit(ASTGraphs node, Object data) {
    return defaultVisit(node, data);
  }

  @Override
  public Object visit(ASTOption node, Object data) {
    return defaultVisit(node, data);
  }

  @Override
  public Object visit(ASTGraph node, Object data) {
    return defaultVisit(node, data);
  }

  @Override
  public Object visit(ASTDefault node, Object data) {
    return defaultVisit(node, data);
  }

  @Override
  public Object visit(ASTNode node, Object data) {
    return defaultVisit(node, data);
  }
  
  @Override
  public Object visit(ASTHyperedge node, Object data) {
    return defaultVisit(node, data);
  }
  
  @Override
  public Object visit(ASTEdge node, Object data) {
    return defaultVisit(node, data);
  }
  
  @Override
  public Object visit(ASTSequence node, Object data) {
    return defaultVisit(node, data);
  }

}
