/*
 * Syntax-tree node with no data of its own; jjtAccept routes a visitor to its ASTEquation
 * overload.
 */
package de.gardalix.inf2.grappa.generator.dsl.legacy;

public class ASTEquation extends SimpleNode {
  public ASTEquation(int id) {
    super(id);
  }

  public ASTEquation(CHRParser p, int id) {
    super(p, id);
  }

  /** Accept the visitor. **/
  public Object jjtAccept(CHRParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }
}
