/*
 * Fills an alphabet with the declared edge and node labels while the parse tree is walked. The
 * terminal and nonterminal declaration nodes pass their EdgeKind down as the visitor's data, and
 * each edge type below them reads that kind. A repeated label name is reported and the first
 * declaration is kept. getAlphabet gives a complete result only after the whole tree has been
 * visited.
 */
package de.gardalix.inf2.grappa.generator.dsl.legacy;

import de.gardalix.inf2.grappa.chr.Alphabet;
import de.gardalix.inf2.grappa.chr.EdgeKind;
import de.gardalix.inf2.grappa.chr.EdgeLabel;
import de.gardalix.inf2.grappa.chr.NodeLabel;
import de.gardalix.inf2.grappa.util.MessageBoard;

/**
 * Collects the declared edge and node labels into an alphabet.
 */
public class DeclarationVisitor extends CHRParserDefaultVisitor {
	private final MessageBoard errors;
	/**
	 * Grows as the declarations are visited; the rule visitor later reads labels from it.
	 */
	private final Alphabet alpha = new Alphabet();

	public DeclarationVisitor(MessageBoard errors) {
		this.errors = errors;
	}

	public Alphabet getAlphabet() {
		return alpha;
	}

	// the declarations are children of the root; rules are not visited
	@Override
	public Object visit(ASTRule node, Object data) {
		return null;
	}

	@Override
	public Object visit(ASTTerminalTypes node, Object data) {
		// The kind passed here is what the edge type visit casts its data to, so edge types are
		// only expected below these two nodes.
		return node.childrenAccept(this, EdgeKind.TERMINAL);
	}

	@Override
	public Object visit(ASTNonterminalTypes node, Object data) {
		return node.childrenAccept(this, EdgeKind.NONTERMINAL);
	}

	@Override
	public Object visit(ASTEdgeType node, Object data) {
		// The null default makes the lookup return null for an unknown name, which marks the name
		// as free.
		if (alpha.getEdgeLabel(node.getName(), null) != null)
			errors.error(node, "Edge label %s has already been declared.", node.getName());
		else
			alpha.addEdgeLabel(new EdgeLabel((EdgeKind) data, node.getName(), node.getArity()));
		return null;
	}

	@Override
	public Object visit(ASTNodeType node, Object data) {
		if (alpha.getNodeLabel(node.getName(), null) != null)
			errors.error(node, "Node label %s has already been declared.", node.getName());
		else
			alpha.addNodeLabel(new NodeLabel(node.getName()));
		return null;
	}
}
