/*
 * Parse-tree node whose jjtAccept double-dispatches to the visitor overload taking ASTSequence, so
 * each visitor can handle this node type separately.
 */
package de.gardalix.inf2.grappa.processor.dsl;

public class ASTSequence extends SimpleNode {
  public ASTSequence(int id) {
    super(id);
  }

  public ASTSequence(CHRInputParser p, int id) {
    super(p, id);
  }

  /** Accept the visitor. **/
  @Override
  public Object jjtAccept(CHRInputParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }
}
