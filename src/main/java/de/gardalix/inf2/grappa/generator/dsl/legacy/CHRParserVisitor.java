package de.gardalix.inf2.grappa.generator.dsl.legacy;

/**
 * Double-dispatch contract for the syntax tree: node classes' jjtAccept methods call the overload
 * for their own type, so one implementation handles each node kind in a separate method. Id "void"
 * has no overload here; a new node kind needs one here and in every implementor.
 */
public interface CHRParserVisitor {
	public Object visit(SimpleNode node, Object data);
	public Object visit(ASTGrammar node, Object data);
	public Object visit(ASTOption node, Object data);
	public Object visit(ASTTerminalTypes node, Object data);
	public Object visit(ASTNonterminalTypes node, Object data);
	public Object visit(ASTEdgeType node, Object data);
	public Object visit(ASTStart node, Object data);
	public Object visit(ASTRule node, Object data);
	public Object visit(ASTLHS node, Object data);
	public Object visit(ASTRHS node, Object data);
	public Object visit(ASTEquation node, Object data);
	public Object visit(ASTNodes node, Object data);
	public Object visit(ASTEdge node, Object data);
	public Object visit(ASTNodeType node, Object data);
	public Object visit(ASTNodeName node, Object data);
}
