/*
 * Syntax-tree node for a rule, holding the rule's name string, which stays null until setName
 * runs; jjtAccept routes visitors to their ASTRule overload, and toString prints the name for
 * debugging.
 */
package de.gardalix.inf2.grappa.generator.dsl.legacy;

public class ASTRule extends SimpleNode {
    private String name;

    public ASTRule(int id) {
        super(id);
    }

    public ASTRule(CHRParser p, int id) {
        super(p, id);
    }

    /**
     * Accept the visitor.
     **/
    public Object jjtAccept(CHRParserVisitor visitor, Object data) {
        return visitor.visit(this, data);
    }

    /**
     * For debugging.
     *
     * @see java.lang.Object#toString()
     */

    public String toString() {
        return "Rule [name=" + name + "]";
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
