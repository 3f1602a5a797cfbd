package de.gardalix.inf2.grappa.chr;

import de.gardalix.inf2.grappa.graph.BasicEdgeLabel;

/**
 * A terminal or nonterminal edge label. Labels are compared by identity.
 */
public class EdgeLabel extends BasicEdgeLabel {

	private final EdgeKind kind;

	public EdgeLabel(EdgeKind kind, String name, int arity) {
		super(name, arity);
		this.kind = kind;
	}

	public EdgeKind getKind() {
		return kind;
	}

	public boolean isTerminal() {
		return kind == EdgeKind.TERMINAL;
	}

	public boolean isNonterminal() {
		return kind == EdgeKind.NONTERMINAL;
	}
}
