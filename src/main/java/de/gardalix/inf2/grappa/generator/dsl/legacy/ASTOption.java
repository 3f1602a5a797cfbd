package de.gardalix.inf2.grappa.generator.dsl.legacy;

/** An option of the grammar file; the value is the token as written (a string keeps its quotes). */
public class ASTOption extends SimpleNode {
	private String option;
	private String value;

	public ASTOption(int id) {
		super(id);
	}

	public ASTOption(CHRParser p, int id) {
		super(p, id);
	}

	/** Accept the visitor. **/
	public Object jjtAccept(CHRParserVisitor visitor, Object data) {
		return visitor.visit(this, data);
	}

	public String toString() {
		return "Option [" + option + "=" + value + "]";
	}

	public String getOption() {
		return option;
	}

	public void setOption(String option) {
		this.option = option;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
