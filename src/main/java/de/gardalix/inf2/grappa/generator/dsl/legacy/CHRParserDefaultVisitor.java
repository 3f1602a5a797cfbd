/*
 * Base visitor that walks the whole tree without acting on any node: every visit overload forwards
 * to defaultVisit, so a subclass overrides only the node kinds it needs and still reaches their
 * descendants.
 */
package de.gardalix.inf2.grappa.generator.dsl.legacy;

public class CHRParserDefaultVisitor implements CHRParserVisitor {
	/**
	 * Has each child accept this visitor with the same data, then returns data unchanged; an
	 * overriding visit method that never calls this stops the walk below its node.
	 */
	public Object defaultVisit(SimpleNode node, Object data) {
		node.childrenAccept(this, data);
		return data;
	}

	@Override
	public Object visit(SimpleNode node, Object data) {
		// Catch-all for nodes whose static type is only SimpleNode.
		return defaultVisit(node, data);
	}

	@Override
	public Object visit(ASTGrammar node, Object data) {
		return defaultVisit(node, data);
	}

	@Override
	public Object visit(ASTOption node, Object data) {
		return defaultVisit(node, data);
	}

	@Override
	public Object visit(ASTTerminalTypes node, Object data) {
		return defaultVisit(node, data);
	}

	@Override
	public Object visit(ASTNonterminalTypes node, Object data) {
		return defaultVisit(node, data);
	}

	@Override
	public Object visit(ASTEdgeType node, Object data) {
		return defaultVisit(node, data);
	}

	@Override
	public Object visit(ASTStart node, Object data) {
		return defaultVisit(node, data);
	}

	@Override
	public Object visit(ASTRule node, Object data) {
		return defaultVisit(node, data);
	}

	@Override
	public Object visit(ASTLHS node, Object data) {
		return defaultVisit(node, data);
	}

	@Override
	public Object visit(ASTRHS node, Object data) {
		return defaultVisit(node, data);
	}

	@Override
	public Object visit(ASTEquation node, Object data) {
		return defaultVisit(node, data);
	}

	@Override
	public Object visit(ASTNodes node, Object data) {
		return defaultVisit(node, data);
	}

	@Override
	public Object visit(ASTEdge node, Object data) {
		return defaultVisit(node, data);
	}

	@Override
	public Object visit(ASTNodeType node, Object data) {
		return defaultVisit(node, data);
	}

	@Override
	public Object visit(ASTNodeName node, Object data) {
		return defaultVisit(node, data);
	}
}
