/*
 * Builds one Rule for each rule of the parse tree and, at the end, the Grammar, looking every
 * label up in an alphabet filled beforehand. Visiting a rule runs in a fixed order. The lhs visit
 * resets the per-rule state, the lhs edge sets currentLhs, and the rhs visit then builds the
 * right-hand graph from nodes that share names with the lhs. Node name visits act by mode: outside
 * an edge they add context nodes, inside an edge they add that edge's nodes. The errors on the
 * message board decide whether a grammar is created at all.
 */
package de.gardalix.inf2.grappa.generator.dsl.legacy;

import de.gardalix.inf2.grappa.chr.Alphabet;
import de.gardalix.inf2.grappa.chr.Edge;
import de.gardalix.inf2.grappa.chr.EdgeKind;
import de.gardalix.inf2.grappa.chr.EdgeLabel;
import de.gardalix.inf2.grappa.chr.Grammar;
import de.gardalix.inf2.grappa.chr.Graph;
import de.gardalix.inf2.grappa.chr.Node;
import de.gardalix.inf2.grappa.chr.NodeLabel;
import de.gardalix.inf2.grappa.chr.Rule;
import de.gardalix.inf2.grappa.util.MessageBoard;
import de.gardalix.inf2.grappa.util.datastructure.BasicEqRel;
import de.gardalix.inf2.grappa.util.datastructure.EqRel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Creates the rules.
 */

class DefaultRuleVisitor extends CHRParserDefaultVisitor {
	private final MessageBoard errors;
	private final Alphabet alpha;
	/**
	 * Set by the start declaration; it can stay null, and it then also stops an undeclared lhs
	 * label from being replaced.
	 */
	private EdgeLabel startLabel;
	private final List<Rule> rules = new ArrayList<Rule>();
	private Grammar grammar;
	/**
	 * Maps node names to nodes of the current rule; the rhs visit reseeds it so that names already
	 * used in the lhs refer to the same Node objects.
	 */
	private Map<String, Node> graphNodes;
	private List<Edge> graphEdges;
	/**
	 * Non-null only while the children of an edge are visited; it collects that edge's nodes in
	 * order.
	 */
	private List<Node> edgeNodeList;
	/**
	 * Null from the start of each lhs until its edge is built; after that, the visitor is in rhs
	 * mode.
	 */
	private Edge currentLhs;
	private List<Node> currentContext;
	/**
	 * Node merges from the equations of the current rhs; it exists only during the rhs visit.
	 */
	private BasicEqRel<Node> merging;
	private String ruleName;

	public DefaultRuleVisitor(MessageBoard errors, Alphabet alpha) {
		this.errors = errors;
		this.alpha = alpha;
	}

	private Grammar createGrammar(String name, Alphabet alpha, List<Rule> rules, EdgeLabel startLabel) {
		return new Grammar(name, alpha, rules, startLabel);
	}

	private Rule createRule(String name, Edge lhsEdge, List<Node> context, Graph rhs,
			EqRel<Node> eqClasses) {
		return new Rule(name, lhsEdge, context, rhs, eqClasses);
	}

	public Grammar getGrammar() {
		return grammar;
	}

	private boolean inRhs() {
		return currentLhs != null;
	}

	private boolean isContext() {
		return edgeNodeList == null;
	}

	@Override
	public Object visit(ASTGrammar node, Object data) {
		String grammarName = node.getName();
		Object result = node.childrenAccept(this, data);
		// Any error counted on the board, including a declaration error, leaves the grammar null.
		if (startLabel == null || errors.numErrors() > 0)
			return result;
		grammar = createGrammar(grammarName, alpha, rules, startLabel);
		return result;
	}

	@Override
	public Object visit(ASTRule node, Object data) {
		ruleName = node.getName();
		return node.childrenAccept(this, data);
	}

	@Override
	public Object visit(ASTLHS node, Object data) {
		// Starts a new rule, so no context or node from the previous rule carries over.
		currentLhs = null;
		currentContext = new ArrayList<Node>();
		graphNodes = new LinkedHashMap<String, Node>();
		return node.childrenAccept(this, data);
	}

	@Override
	public Object visit(ASTRHS node, Object data) {
		// Null when the lhs edge was not built; its error is already reported, so the rule is
		// skipped and nothing is added.
		if (currentLhs == null) {
			return null;
		}
		merging = new BasicEqRel<Node>();
		graphEdges = new ArrayList<Edge>();
		graphNodes = new LinkedHashMap<String, Node>();
		// Context nodes come first, then the lhs edge nodes. The LinkedHashMap keeps this order in
		// the rhs graph, and a name present in both keeps its first position.
		currentContext.forEach(n -> graphNodes.put(n.getName(), n));
		currentLhs.getNodes().forEach(n -> graphNodes.put(n.getName(), n));

		Object result = node.childrenAccept(this, data);

		List<Node> nodes = new ArrayList<Node>(graphNodes.values());
		Graph rhs = new Graph(nodes, graphEdges);
		Rule p = createRule(ruleName, currentLhs, currentContext, rhs, merging);
		rules.add(p);
		// Cleared, so that a node name or equation outside an rhs cannot reach this rule's state.
		merging = null;
		graphNodes = null;
		graphEdges = null;
		return result;
	}

	@Override
	public Object visit(ASTEdge node, Object data) {
		EdgeLabel edgeType = alpha.getEdgeLabel(node.getLabel(), null);
		if (edgeType == null) {
			errors.error(node, "Edge label %s has not been declared.", node.getLabel());
			// An undeclared rhs edge is dropped. An undeclared lhs edge takes the start label
			// instead, so that the rest of the rule is still checked.
			if (inRhs() || startLabel == null) {
				return null;
			}
			edgeType = startLabel;
		}
		if (inRhs()) {
			if (edgeType == startLabel)
				errors.error(node, "Start edges must not occur in rhs.");
		} else {
			if (edgeType.isTerminal())
				errors.error(node, "LHS edge must not be terminal.");
		}
		// Puts the node name visits below into edge mode instead of context mode.
		edgeNodeList = new ArrayList<Node>();
		Object result = node.childrenAccept(this, data);
		// A wrong node count is only reported; the edge is still built with the nodes it got.
		if (edgeType.arity() != edgeNodeList.size()) {
			errors.error(node, "Edge of type %s expects %d nodes, but got %d.", edgeType, edgeType.arity(),
					edgeNodeList.size());
		}
		Edge e = new Edge(edgeType, edgeNodeList);
		if (inRhs()) {
			graphEdges.add(e);
		} else {
			currentLhs = e;
		}
		edgeNodeList = null;
		return result;
	}

	@Override
	public Object visit(ASTStart node, Object data) {
		EdgeLabel l = alpha.getEdgeLabel(node.getLabel(), null);
		if (l == null) {
			errors.error(node, "Edge label %s has not been declared.", node.getLabel());
		} else {
			if (l.getKind() != EdgeKind.NONTERMINAL) {
				errors.error(node, "Start label %s must be nonterminal", node.getLabel());
			}
			if (l.arity() > 0) {
				errors.error(node, "Start label %s must not visit any nodes.", node.getLabel());
			}
		}
		// Stored even when it is null or invalid; in those cases an error has been reported, so no
		// grammar is built from it.
		startLabel = l;
		return null;
	}

	@Override
	public Object visit(ASTEquation node, Object data) {
		// The first declared name becomes the representative, and each later name with the same
		// label is united with it. For a == b == c with b undeclared, b is reported and a is
		// united with c. Names are looked up directly because the children are not visited, so an
		// equation creates no node.
		Object result = data;
		Node firstNode = null;
		for (int i = 0; i < node.jjtGetNumChildren(); i++) {
			String name = ((ASTNodeName) node.jjtGetChild(i)).getName();
			Node n = graphNodes.get(name);
			if (n == null) {
				errors.error(node, "Node %s has not been declared.", name);
				continue;
			}
			if (firstNode == null) {
				firstNode = n;
				continue;
			}
			if (firstNode.getLabel() != n.getLabel()) {
				errors.error(node, "All merged nodes must be of the same type; %s:%s == %s:%s is not allowed.",
						firstNode.getName(), firstNode.getLabel(), n.getName(), n.getLabel());
				continue;
			}
			merging.union(firstNode, n);
		}
		return result;
	}

	@Override
	public Object visit(ASTNodeName node, Object data) {
		String type = typeOf(node);
		if (NodeLabel.ANY_LABEL.getName().equals(type)) {
			errors.error(node, "Explicit use of node type %s is not permitted.", type);
		}
		de.gardalix.inf2.grappa.chr.Node n = graphNodes.get(node.getName());
		if (isContext() && n != null) {
			errors.error(node, "Context node %s has already been declared.", node.getName());
		}
		// An existing node keeps its label. The same type given again gives a warning, another
		// type gives an error, and no type is silent.
		if (n != null) {
			if (n.getLabel().getName().equals(type)) {
				errors.warning(node, "Node %s has already been declared with type %s. Node type %s can be omitted here.", node.getName(),
					type, type);
			} else if (type != null) {
				errors.error(node, "Node %s has already been declared with type %s, which differs from %s.",
					node.getName(), n.getLabel(), type);
			}
		}
		NodeLabel l = type == null ? alpha.getDefaultNodeLabel()
				: alpha.getNodeLabel(type, null);
		// Falls back to ANY_LABEL so that a node is still created and the checks can go on.
		if (l == null) {
			errors.error(node, "Node label %s has not been declared.", type);
			l = NodeLabel.ANY_LABEL;
		}
		// Only a new name creates a node; for a name already known, l serves the checks only.
		if (n == null) {
			if (inRhs() && l == NodeLabel.ANY_LABEL) {
				errors.error(node, "Created nodes must not have %s node type.", NodeLabel.ANY_LABEL);
			}
			n = l.newInstance(node.getName());
			graphNodes.put(node.getName(), n);
		}
		if (isContext()) {
			if (l == NodeLabel.ANY_LABEL && !alpha.getNodeLabels().isEmpty()) {
				errors.warning(node, "Node type %s is not recommended for context nodes:", NodeLabel.ANY_LABEL.getName());
			}
			currentContext.add(n);
		} else if (!inRhs() && n.getLabel() != alpha.getDefaultNodeLabel()) {
			errors.error(node, "Node type %s must not be used for a node of the lhs edge.", n.getLabel());
		} else {
			edgeNodeList.add(n);
		}
		return null;
	}

	/** The type written after a node name: the following sibling, if it is a NodeType. */
	private static String typeOf(ASTNodeName node) {
		// Stops one before the last child, since the last child has no following sibling.
		SimpleNode parent = (SimpleNode) node.jjtGetParent();
		for (int i = 0; i + 1 < parent.jjtGetNumChildren(); i++) {
			if (parent.jjtGetChild(i) == node && parent.jjtGetChild(i + 1) instanceof ASTNodeType)
				return ((ASTNodeType) parent.jjtGetChild(i + 1)).getName();
		}
		return null;
	}
}
