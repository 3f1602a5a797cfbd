/*
 * Syntax-tree node holding a type name string, null until setName runs and printed as "null" by
 * toString before then; jjtAccept routes visitors to their ASTNodeType overload.
 */
package de.gardalix.inf2.grappa.generator.dsl.legacy;

public class ASTNodeType extends SimpleNode {
	private String name;

	public ASTNodeType(int id) {
		super(id);
	}

	public ASTNodeType(CHRParser p, int id) {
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
		return "NodeType [name=" + name + "]";
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
