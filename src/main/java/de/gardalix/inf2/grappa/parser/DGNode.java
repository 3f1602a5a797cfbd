package de.gardalix.inf2.grappa.parser;

import de.gardalix.inf2.grappa.graph.IEdge;
import de.gardalix.inf2.grappa.graph.INode;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * A node of a derivation graph or parse forest: a terminal edge, a nonterminal edge derived by a
 * rule from its children, or a choice between alternative derivations of the same edge. Nodes
 * compare by identity.
 */
public abstract class DGNode<N extends INode> {
	public abstract IEdge<? extends N> getEdge();

	public abstract List<DGNode<N>> getChildren();

	public boolean isTerminal() {
		return false;
	}

	public boolean isChoice() {
		return false;
	}

	public Terminal<N> asTerminal() {
		return (Terminal<N>) this;
	}

	public NonterminalDGNode<N> asNonterminal() {
		return (NonterminalDGNode<N>) this;
	}

	/**
	 * The number of derivation trees below this node: a choice adds up its alternatives, a
	 * nonterminal multiplies its children.
	 */
	public long numTrees() {
		return numTrees(new IdentityHashMap<>());
	}

	private long numTrees(Map<DGNode<?>, Long> known) {
		Long n = known.get(this);
		if (n == null) {
			n = isChoice() ? 0L : 1L;
			for (DGNode<N> child : getChildren())
				n = isChoice() ? n + child.numTrees(known) : n * child.numTrees(known);
			known.put(this, n);
		}
		return n;
	}

	public void accept(GraphMLVisitor visitor) {
		visitor.visit(this);
	}

	public void dump() {
		dump(System.out, "", new IdentityHashMap<>());
		System.out.flush();
	}

	private void dump(PrintStream out, String indent, Map<DGNode<?>, Integer> seen) {
		Integer no = seen.get(this);
		if (no != null) {
			out.printf("%s^%d %s%n", indent, no, this);
			return;
		}
		seen.put(this, no = seen.size());
		out.printf("%s#%d %s%n", indent, no, this);
		for (DGNode<N> child : getChildren())
			child.dump(out, indent + "  ", seen);
	}

	/**
	 * A terminal edge of the input graph.
	 */
	public static class Terminal<N extends INode> extends DGNode<N> {
		private final IEdge<? extends N> edge;

		public Terminal(IEdge<? extends N> edge) {
			this.edge = edge;
		}

		@Override
		public IEdge<? extends N> getEdge() {
			return edge;
		}

		@Override
		public List<DGNode<N>> getChildren() {
			return Collections.emptyList();
		}

		@Override
		public boolean isTerminal() {
			return true;
		}

		@Override
		public String toString() {
			return edge.toString();
		}
	}

	/**
	 * The node with another derivation of its edge packed in, as a choice.
	 */
	public static <N extends INode> DGNode<N> pack(DGNode<N> node, DGNode<N> alternative) {
		if (!node.isChoice())
			return new Choice<>(node, alternative);
		((Choice<N>) node).add(alternative);
		return node;
	}

	/**
	 * Alternative derivations of the same nonterminal edge.
	 */
	public static class Choice<N extends INode> extends DGNode<N> {
		private final List<DGNode<N>> alternatives = new ArrayList<>();

		public Choice(DGNode<N> first, DGNode<N> second) {
			alternatives.add(first);
			alternatives.add(second);
		}

		public void add(DGNode<N> alternative) {
			alternatives.add(alternative);
		}

		@Override
		public IEdge<? extends N> getEdge() {
			return alternatives.get(0).getEdge();
		}

		@Override
		public List<DGNode<N>> getChildren() {
			return alternatives;
		}

		@Override
		public boolean isChoice() {
			return true;
		}

		@Override
		public String toString() {
			return "choice " + getEdge();
		}
	}
}
