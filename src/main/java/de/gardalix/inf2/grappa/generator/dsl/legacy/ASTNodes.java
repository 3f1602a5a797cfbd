/*
 * Syntax-tree node with no data of its own; jjtAccept routes a visitor to its ASTNodes overload.
 */
package de.gardalix.inf2.grappa.generator.dsl.legacy;

public class ASTNodes extends SimpleNode {
  public ASTNodes(int id) {
    super(id);
  }

  public ASTNodes(CHRParser p, int id) {
    super(p, id);
  }

  /** Accept the visitor. **/
  public Object jjtAccept(CHRParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }
}
