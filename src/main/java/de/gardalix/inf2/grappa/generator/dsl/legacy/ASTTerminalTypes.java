/*
 * Syntax-tree node with no data of its own; jjtAccept routes a visitor to its ASTTerminalTypes
 * overload.
 */
package de.gardalix.inf2.grappa.generator.dsl.legacy;

public class ASTTerminalTypes extends SimpleNode {
  public ASTTerminalTypes(int id) {
    super(id);
  }

  public ASTTerminalTypes(CHRParser p, int id) {
    super(p, id);
  }

  /** Accept the visitor. **/
  public Object jjtAccept(CHRParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }
}
