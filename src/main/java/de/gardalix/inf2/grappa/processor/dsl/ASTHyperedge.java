/*
 * Parse-tree node carrying a label and an edge id, both set after construction; jjtAccept
 * dispatches to the visitor overload taking ASTHyperedge.
 */
package de.gardalix.inf2.grappa.processor.dsl;

public class ASTHyperedge extends SimpleNode {
  
  /**
   * Both fields start null, and the getters return whatever the setters last stored, without
   * checks.
   */
  private String label;
  private String edgeId;
   
  public ASTHyperedge(int id) {
    super(id);
  }

  public ASTHyperedge(CHRInputParser p, int id) {
    super(p, id);
  }
  
  /** Accept the visitor. **/
  public Object jjtAccept(CHRInputParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }

  public String getLabel() {
    return label;
  }
  
  public String getEdgeId () {
    return edgeId;
  }
  
  public void setLabel(String name) {
    this.label = name;
  }
  
  public void setEdgeId (String id) {
    this.edgeId = id;
  }
    

}
