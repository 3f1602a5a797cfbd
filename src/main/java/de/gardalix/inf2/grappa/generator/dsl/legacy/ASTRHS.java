/*
 * Syntax-tree node with no data of its own; jjtAccept routes a visitor to its ASTRHS overload.
 */
package de.gardalix.inf2.grappa.generator.dsl.legacy;

public class ASTRHS extends SimpleNode {
  public ASTRHS(int id) {
    super(id);
  }

  public ASTRHS(CHRParser p, int id) {
    super(p, id);
  }

  /** Accept the visitor. **/
  public Object jjtAccept(CHRParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }
}
