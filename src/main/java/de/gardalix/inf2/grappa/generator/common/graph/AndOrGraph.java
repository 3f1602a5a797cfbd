package de.gardalix.inf2.grappa.generator.common.graph;

import de.gardalix.inf2.grappa.chr.Edge;
import de.gardalix.inf2.grappa.chr.Node;
import de.gardalix.inf2.grappa.chr.NodeLabel;
import de.gardalix.inf2.grappa.chr.Rule;
import de.gardalix.inf2.grappa.chr.WEdge;
import de.gardalix.inf2.grappa.generator.common.graph.OrNode.NodeKind;
import de.gardalix.inf2.grappa.graphml.GraphMLProvider;
import de.gardalix.inf2.grappa.util.algorithm.SCComponents;
import de.gardalix.inf2.grappa.util.datastructure.Vector;
import de.gardalix.inf2.grappa.util.parikh.SimpleSemilinearSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A graph of or nodes (alternatives) and and nodes (rule applications). Or nodes are kept once
 * per equality class ({@link #addOrNode}); roots are the nodes the graph was built for.
 */
public abstract class AndOrGraph implements GraphMLProvider<AnalysisNode> {
	protected final IGraphEnv env;
	/** The nodes whose edges matter, or null if all do */
	private final Collection<Node> relevantNodes;
	private final Map<OrNode, OrNode> orNodes = new LinkedHashMap<>();
	private final List<AndNode> andNodes = new ArrayList<>();
	private final List<AnalysisNode> roots = new ArrayList<>();

	public AndOrGraph(IGraphEnv env) {
		this(env, null);
	}

	public AndOrGraph(IGraphEnv env, Collection<Node> relevantNodes) {
		this.env = env;
		this.relevantNodes = relevantNodes;
	}

	public void addRoot(AnalysisNode root) {
		roots.add(root);
	}

	public List<AnalysisNode> getRoots() {
		return roots;
	}

	/**
	 * Register {@code node}; returns the equal node registered before, or null if {@code node}
	 * is new
	 */
	public OrNode addOrNode(OrNode node) {
		return orNodes.putIfAbsent(node, node);
	}

	public Collection<OrNode> getOrNodes() {
		return orNodes.values();
	}

	/** The or nodes of this graph */
	public Collection<OrNode> getNodes() {
		return getOrNodes();
	}

	public List<AndNode> getAndNodes() {
		return andNodes;
	}

	public AndNode andNode(Rule rule, List<OrNode> children) {
		AndNode and = new AndNode(rule, children);
		for (OrNode c : children)
			c.parents.add(and);
		andNodes.add(and);
		return and;
	}

	public OrNode makeEpsNode() {
		return makeNode(NodeKind.EPS);
	}

	public OrNode makeStartNode() {
		return makeNode(NodeKind.START);
	}

	public OrNode makeStopNode() {
		return makeNode(NodeKind.STOP);
	}

	private OrNode makeNode(NodeKind kind) {
		OrNode node = new OrNode(kind, null, Collections.emptySet(), Collections.emptySet());
		OrNode prev = addOrNode(node);
		return prev == null ? node : prev;
	}

	/**
	 * An edge is relevant if it visits a relevant node, or if it is a nonterminal whose
	 * derivations may use a relevant node as a context node.
	 */
	public boolean isRelevant(Edge edge) {
		if (relevantNodes == null)
			return true;
		for (Node n : edge.getNodes()) {
			if (relevantNodes.contains(n))
				return true;
		}
		if (edge.isTerminal())
			return false;
		Set<NodeLabel> contextLabels = env.getGrammarManager().getCleanGrammar().contextMap()
				.get(edge.getLabel()).context;
		return relevantNodes.stream().anyMatch(n -> contextLabels.contains(n.getLabel()));
	}

	/**
	 * Remove the alternatives without a derivation (and nodes with a child that has none) and the
	 * nodes the roots do not reach.
	 */
	public void cleanUp() {
		Set<AnalysisNode> productive = new HashSet<>();
		boolean changed = true;
		while (changed) {
			changed = false;
			for (AnalysisNode n : allNodes()) {
				if (!productive.contains(n) && isProductive(n, productive)) {
					productive.add(n);
					changed = true;
				}
			}
		}
		Set<AnalysisNode> kept = new LinkedHashSet<>();
		List<AnalysisNode> todo = new ArrayList<>(roots);
		while (!todo.isEmpty()) {
			AnalysisNode n = todo.remove(todo.size() - 1);
			if (kept.add(n)) {
				if (n instanceof OrNode)
					n.getChildren().removeIf(c -> !productive.contains(c));
				todo.addAll(n.getChildren());
			}
		}
		for (AnalysisNode n : kept)
			n.getParents().retainAll(kept);
		orNodes.keySet().retainAll(kept);
		andNodes.retainAll(kept);
	}

	private static boolean isProductive(AnalysisNode n, Set<AnalysisNode> productive) {
		if (n.isLeaf())
			return true;
		if (n instanceof OrNode)
			return n.getChildren().stream().anyMatch(productive::contains);
		return productive.containsAll(n.getChildren());
	}

	private List<AnalysisNode> allNodes() {
		List<AnalysisNode> all = new ArrayList<>(orNodes.values());
		all.addAll(andNodes);
		return all;
	}

	/**
	 * Compute the Parikh image of each node: the sum of its children's images for and nodes, their
	 * union for or nodes. Within a cycle, the elements that a cycle can add again (those of the
	 * children outside the cycle of and nodes on it) form the span of every image, and the tips
	 * are computed as a fixpoint.
	 */
	public void computeParikhImages() {
		List<AnalysisNode> all = new ArrayList<>();
		Set<AnalysisNode> seen = new HashSet<>();
		List<AnalysisNode> todo = new ArrayList<>(roots);
		while (!todo.isEmpty()) {
			AnalysisNode n = todo.remove(todo.size() - 1);
			if (seen.add(n)) {
				all.add(n);
				todo.addAll(n.getChildren());
			}
		}
		SCComponents<AnalysisNode> scc =
				new SCComponents<>(all, n -> Collections.<AnalysisNode>unmodifiableList(n.getChildren()));
		for (List<AnalysisNode> comp : scc.getComponents()) {
			if (comp.size() == 1) { // no node is its own child
				AnalysisNode n = comp.get(0);
				n.setParikhImage(n.image(AnalysisNode::getParikhImage));
			} else {
				cyclicImages(comp);
			}
		}
	}

	private static void cyclicImages(List<AnalysisNode> comp) {
		Set<AnalysisNode> inComp = new HashSet<>(comp);
		// elements derivable from the component, and those a cycle can repeat
		SimpleSemilinearSet<WEdge> derivable = SimpleSemilinearSet.nullVectorSet();
		SimpleSemilinearSet<WEdge> repeatable = derivable;
		boolean linear = true;
		for (AnalysisNode n : comp) {
			long inside = n.getChildren().stream().filter(inComp::contains).count();
			for (AnalysisNode c : n.getChildren()) {
				if (!inComp.contains(c)) {
					SimpleSemilinearSet<WEdge> elements = c.getParikhImage().star();
					derivable = derivable.union(elements);
					if (n instanceof AndNode)
						repeatable = repeatable.union(elements);
				}
			}
			linear &= inside <= 1 || n instanceof OrNode;
		}
		// in a non-linear cycle, every derivable element can repeat
		SimpleSemilinearSet<WEdge> span = linear ? repeatable : derivable;

		comp.forEach(n -> n.setParikhImage(SimpleSemilinearSet.empty()));
		boolean changed = true;
		while (changed) {
			changed = false;
			for (AnalysisNode n : comp) {
				SimpleSemilinearSet<WEdge> old = n.getParikhImage();
				SimpleSemilinearSet<WEdge> img =
						old.union(n.image(AnalysisNode::getParikhImage).plus(span));
				if (!sameSets(old, img)) {
					n.setParikhImage(img);
					changed = true;
				}
			}
		}
	}

	private static boolean sameSets(SimpleSemilinearSet<WEdge> a, SimpleSemilinearSet<WEdge> b) {
		if (!a.getTips().equals(b.getTips()))
			return false;
		for (Vector<WEdge> tip : a.getTips()) {
			if (!a.getSpan(tip).equals(b.getSpan(tip)))
				return false;
		}
		return true;
	}
}
