package de.gardalix.inf2.grappa.generator.dsl.legacy;

/** A declared edge label with its arity; the parent node tells its kind. */
public class ASTEdgeType extends SimpleNode {
	private String name;
	private int arity;

	public ASTEdgeType(int id) {
		super(id);
	}

	public ASTEdgeType(CHRParser p, int id) {
		super(p, id);
	}

	/** Accept the visitor. **/
	public Object jjtAccept(CHRParserVisitor visitor, Object data) {
		return visitor.visit(this, data);
	}

	public String toString() {
		return "EdgeType [name=" + name + ", arity=" + arity + "]";
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getArity() {
		return arity;
	}

	public void setArity(int arity) {
		this.arity = arity;
	}
}
