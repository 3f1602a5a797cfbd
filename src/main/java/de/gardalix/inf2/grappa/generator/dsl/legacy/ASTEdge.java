/*
 * Syntax-tree node for an edge that carries a label string, null until setLabel runs; jjtAccept
 * hands the node to the visitor's ASTEdge overload, and toString shows the label.
 */
package de.gardalix.inf2.grappa.generator.dsl.legacy;

public class ASTEdge extends SimpleNode {
	private String label;

	public ASTEdge(int id) {
		super(id);
	}

	public ASTEdge(CHRParser p, int id) {
		super(p, id);
	}

	/** Accept the visitor. **/
	public Object jjtAccept(CHRParserVisitor visitor, Object data) {
		return visitor.visit(this, data);
	}

	/**
	 * For debugging.
	 *
	 * @see java.lang.Object#toString()
	 */

	public String toString() {
		return "Edge [label=" + label + "]";
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
