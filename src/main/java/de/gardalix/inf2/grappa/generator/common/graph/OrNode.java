package de.gardalix.inf2.grappa.generator.common.graph;

import de.gardalix.inf2.grappa.chr.Edge;
import de.gardalix.inf2.grappa.chr.Node;
import de.gardalix.inf2.grappa.chr.Rule;
import de.gardalix.inf2.grappa.chr.WEdge;
import de.gardalix.inf2.grappa.util.parikh.SimpleSemilinearSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;

/**
 * The alternative derivations of an edge ({@link NodeKind#DOWN}) or of its context
 * ({@link NodeKind#FOLLOW}, {@link NodeKind#CONTEXT}), given the nodes known to be context nodes
 * ({@code in}) and created nodes, or given the rule applied to the edge. Eps, start and stop nodes
 * have no edge. Or nodes are equal if they stand for the same derivations, so that an and/or graph
 * holds each only once.
 */
public class OrNode extends AnalysisNode {

	public enum NodeKind {
		/** derivations of the edge */
		DOWN,
		/** what follows the edge in a derivation */
		FOLLOW,
		/** the full context of the edge, including what precedes it */
		CONTEXT,
		/** the empty derivation */
		EPS,
		/** the beginning of the input */
		START,
		/** the end of the input */
		STOP
	}

	private final NodeKind kind;
	private final Edge edge;
	private final WEdge edgeValue;
	private final Set<Node> in;
	private final Set<Node> created;
	private final Rule rule;
	private final List<AndNode> children = new ArrayList<>();
	final Set<AndNode> parents = new LinkedHashSet<>();

	public OrNode(NodeKind kind, Edge edge, Set<Node> in, Set<Node> created) {
		this(kind, edge, new HashSet<>(in), new HashSet<>(created), null);
	}

	public OrNode(NodeKind kind, Edge edge, Rule rule) {
		this(kind, edge, Collections.emptySet(), Collections.emptySet(), rule);
	}

	private OrNode(NodeKind kind, Edge edge, Set<Node> in, Set<Node> created, Rule rule) {
		this.kind = kind;
		this.edge = edge;
		this.edgeValue = edge == null ? null : edge.wrap();
		this.in = in;
		this.created = created;
		this.rule = rule;
	}

	public void addChild(AndNode child) {
		children.add(child);
		child.parents.add(this);
	}

	public NodeKind getKind() {
		return kind;
	}

	/** The edge, or null for eps, start and stop nodes */
	public Edge getEdge() {
		return edge;
	}

	@Override
	public List<AndNode> getChildren() {
		return children;
	}

	@Override
	public Set<AndNode> getParents() {
		return parents;
	}

	@Override
	boolean isLeaf() {
		return edge == null || kind == NodeKind.DOWN && edge.isTerminal();
	}

	@Override
	SimpleSemilinearSet<WEdge> image(Function<AnalysisNode, SimpleSemilinearSet<WEdge>> childImage) {
		if (edge == null)
			return SimpleSemilinearSet.nullVectorSet();
		if (isLeaf())
			return new SimpleSemilinearSet<>(edgeValue);
		SimpleSemilinearSet<WEdge> result = SimpleSemilinearSet.empty();
		for (AndNode c : children)
			result = result.union(childImage.apply(c));
		return result;
	}

	String describe(Function<Node, String> nodeName) {
		StringBuilder b = new StringBuilder(kind.toString());
		if (edge != null) {
			b.append('\n').append(edge.getLabel().getName()).append('(');
			for (int i = 0; i < edge.getNodes().size(); i++)
				b.append(i == 0 ? "" : ",").append(name(edge.getNodes().get(i), nodeName));
			b.append(')');
		}
		if (rule != null)
			b.append("\nrule ").append(rule.getName());
		appendNodes(b, "\nin: ", in, nodeName);
		appendNodes(b, "\ncreated: ", created, nodeName);
		return b.toString();
	}

	private static void appendNodes(StringBuilder b, String title, Set<Node> nodes,
			Function<Node, String> nodeName) {
		if (nodes.isEmpty())
			return;
		b.append(title);
		String sep = "";
		for (Node n : nodes) {
			b.append(sep).append(name(n, nodeName));
			sep = ",";
		}
	}

	private static String name(Node n, Function<Node, String> nodeName) {
		return n.isKnown() ? nodeName.apply(n) : "?";
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof OrNode))
			return false;
		OrNode other = (OrNode) o;
		return kind == other.kind && Objects.equals(edgeValue, other.edgeValue) && rule == other.rule
				&& in.equals(other.in) && created.equals(other.created);
	}

	@Override
	public int hashCode() {
		return Objects.hash(kind, edgeValue, in, created) * 31 + System.identityHashCode(rule);
	}

	@Override
	public String toString() {
		return describe(Node::toString).replace('\n', ' ');
	}
}
