/*
 * Parse-tree node whose jjtAccept double-dispatches to the visitor overload taking ASTGraphs, so
 * each visitor can handle this node type separately.
 */
package de.gardalix.inf2.grappa.processor.dsl;

public class ASTGraphs extends SimpleNode {
  public ASTGraphs(int id) {
    super(id);
  }

  public ASTGraphs(CHRInputParser p, int id) {
    super(p, id);
  }

  /** Accept the visitor. **/
  @Override
  public Object jjtAccept(CHRInputParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }
}
