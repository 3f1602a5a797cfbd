/*
 * Syntax-tree node holding a label string, null until setLabel runs; jjtAccept routes visitors to
 * their ASTStart overload, and toString prefixes "ASTStart" rather than a bare kind name.
 */
package de.gardalix.inf2.grappa.generator.dsl.legacy;

public class ASTStart extends SimpleNode {
	private String label;

	public ASTStart(int id) {
		super(id);
	}

	public ASTStart(CHRParser p, int id) {
		super(p, id);
	}

	/** Accept the visitor. **/
	public Object jjtAccept(CHRParserVisitor visitor, Object data) {
		return visitor.visit(this, data);
	}

	public String toString() {
		return "ASTStart [label=" + label + "]";
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
