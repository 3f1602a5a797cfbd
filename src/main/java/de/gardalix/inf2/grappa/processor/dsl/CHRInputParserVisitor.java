/*
 * Double-dispatch contract: each node type's jjtAccept calls the overload for its own type, plus a
 * SimpleNode overload for the base type; the data argument and result are free for implementers.
 */
package de.gardalix.inf2.grappa.processor.dsl;

public interface CHRInputParserVisitor {
  Object visit(SimpleNode node, Object data);

  Object visit(ASTGraphs node, Object data);

  Object visit(ASTOption node, Object data);

  Object visit(ASTGraph node, Object data);

  Object visit(ASTDefault node, Object data);

  Object visit(ASTNode node, Object data);
  
  Object visit(ASTHyperedge node, Object data);
  
  Object visit(ASTEdge node, Object data);

  Object visit(ASTSequence node, Object data);

}
