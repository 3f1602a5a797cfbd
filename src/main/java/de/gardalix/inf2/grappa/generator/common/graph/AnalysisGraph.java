package de.gardalix.inf2.grappa.generator.common.graph;

import de.gardalix.inf2.grappa.chr.Edge;
import de.gardalix.inf2.grappa.chr.EdgeLabel;
import de.gardalix.inf2.grappa.chr.Grammar;
import de.gardalix.inf2.grappa.chr.Graph;
import de.gardalix.inf2.grappa.chr.GraphMapping;
import de.gardalix.inf2.grappa.chr.Node;
import de.gardalix.inf2.grappa.chr.NodeLabel;
import de.gardalix.inf2.grappa.chr.Rule;
import de.gardalix.inf2.grappa.generator.common.graph.OrNode.NodeKind;
import de.gardalix.inf2.grappa.graphml.GraphML;
import de.gardalix.inf2.grappa.util.CollectionUtil;
import de.gardalix.inf2.grappa.util.Debug;
import de.gardalix.inf2.grappa.util.Timer;
import de.gardalix.inf2.grappa.util.algorithm.ItemDistributor;
import de.gardalix.inf2.grappa.util.algorithm.ItemDistributorByBucket;
import de.gardalix.inf2.grappa.util.algorithm.ItemSelector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class AnalysisGraph extends AndOrGraph {

	// For debugging / maintenance: Nodes that appear in this graph
	// (to get their index for node subscripts)
	private final List<Node> nodeList = new ArrayList<Node>();

	public AnalysisGraph(IGraphEnv env) {
		super(env);
	}

	public AnalysisGraph(IGraphEnv env, Collection<Node> relevantNodes) {
		super(env, relevantNodes);
	}

	/** Create the traditional follow graph for edge {@code edge} */
	public void createTraditionalFollow(Edge edge) {
		assert edge.isNonterminal();
		edge.getNodes().stream().filter(Node::isKnown).forEach(nodeList::add);

		Set<OrNode> upNodes = new HashSet<OrNode>();
		for (Rule p : getOriginalGrammar().getRules()) {
			if (p.getLhs().getLabel() == edge.getLabel()) {
				for (Rule r : env.getGrammarManager().getReplacingRules(p)) {
					EdgeLabel replacementLabel = r.getLhs().getLabel();
					Edge repl =
							env.getGrammarManager().getReplacement(edge, replacementLabel);
					if (repl != null) {
						upNodes.add(up(repl, Collections.emptySet(), Collections.emptySet(),
								false, 0));
					}
				}
			}
		}

		if (upNodes.size() == 1) {
			upNodes.forEach(this::addRoot);
		} else {
			OrNode root = new OrNode(NodeKind.FOLLOW, edge,
					Collections.emptySet(), Collections.emptySet());
			OrNode prev = addOrNode(root);
			if (prev != null) {
				root = prev;
			}
			for (OrNode n : upNodes) {
				if (n != root) {
					for (AnalysisNode c : n.getChildren()) {
						root.addChild(c.and());
					}
				}
			}
			addRoot(root);
		}
		cleanUp();
	}

	/** Create the follow graph for edge {@code edge} */
	public void createFollow(Edge edge) {
		assert edge.isNonterminal();
		Debug.out(Debug.Facility.GRAPH, 10, "** start followGraph for " + edge);

		Timer timer = null;
		if (Debug.test(Debug.Facility.GRAPH, 5)) {
			timer = new Timer();
			timer.start();
		}

		edge.getNodes().stream().filter(Node::isKnown).forEach(nodeList::add);

		for (Rule p : getOriginalGrammar().getRules()) {
			if (p.getLhs().getLabel() == edge.getLabel()) {
				handleRule(p, edge);
			}
		}

		if (Debug.test(Debug.Facility.GRAPH, 5)) {
			assert timer != null;
			timer.stop();
			System.out.println("Creating follow for " + edge + " took " + timer);
		}
		cleanUp();
		if (Debug.test(Debug.Facility.GRAPH, 10)) {
			System.out.println("** end followGraph: " + getOrNodes().size() + " or nodes, "
					+ getAndNodes().size() + " and nodes.");
		}
	}

	/**
	 * Create partial follow graph for edge {@code follow} resulting from a rule application with
	 * down edges {@code down} and rule {@code rule}, only using nodes known to be contained in
	 * {@code knownNodes}
	 */
	public void createFollow(List<Edge> down, Edge follow, Rule rule,
			Collection<Node> knownNodes) {
		assert follow.isNonterminal();

		if (Debug.test(Debug.Facility.GRAPH, 10)) {
			System.out.printf("** start follow %s\n  down: %s\n  follow: %s\n", rule.getName(), down,
					follow);
		}

		Set<Node> nodes = new HashSet<Node>(knownNodes);
		for (Edge e : down) {
			for (Node n : e.getNodes()) {
				if (n.isKnown() && nodes.add(n)) {
					nodeList.add(n);
				}
			}
		}
		for (Node n : follow.getNodes()) {
			if (n.isKnown() && nodes.add(n)) {
				nodeList.add(n);
			}
		}

		Set<Node> in = CollectionUtil.intersection(rule.getContext(), nodes);
		Set<Node> created = CollectionUtil.intersection(rule.getCreatedNodes(), nodes);

		Timer timer = null;
		if (Debug.test(Debug.Facility.GRAPH, 5)) {
			timer = new Timer();
			timer.start();
		}

		AndNode andNode = buildGraph(down, follow, rule, in, created, nodes, false);

		if (Debug.test(Debug.Facility.GRAPH, 5)) {
			assert timer != null;
			timer.stop();
			System.out.println("Creating graph took " + timer);
		}

		addRoot(andNode);
		cleanUp();
		if (Debug.test(Debug.Facility.GRAPH, 10)) {
			System.out.printf("** end follow: %d or nodes, %d and nodes.", getNodes().size(),
					getAndNodes().size());
		}
	}

	/**
	 * Create follow graph resulting from application of {@code p}. The root edge is
	 * {@code p.getLhs()}; all nodes of that lhs edge are known.
	 */
	public void createFollow(Rule p) {
		Debug.out(Debug.Facility.GRAPH, 10, "** start followGraph for " + p.getName());

		Timer timer = null;
		if (Debug.test(Debug.Facility.GRAPH, 5)) {
			timer = new Timer();
			timer.start();
		}

		nodeList.addAll(p.getLhs().getNodes());
		handleRule(p, p.getLhs());

		if (Debug.test(Debug.Facility.GRAPH, 5)) {
			assert timer != null;
			timer.stop();
			System.out.println("Creating follow for " + p.getName() + " took " + timer);
		}
		cleanUp();
		if (Debug.test(Debug.Facility.GRAPH, 10)) {
			System.out.println("** end followGraph: " + getNodes().size() + " or nodes, "
					+ getAndNodes().size() + " and nodes.");
		}
	}

	/**
	 * Create the follow graph for {@code edge} resulting from application of {@code rule}.
	 */
	private void handleRule(Rule rule, Edge edge) {
		assert edge.isNonterminal();
		List<AndNode> andNodes = new ArrayList<>();
		for (Rule r : env.getGrammarManager().getReplacingRules(rule)) {
			EdgeLabel replacementLabel = r.getLhs().getLabel();
			Edge repl = env.getGrammarManager().getReplacement(edge, replacementLabel);
			if (repl != null) {
				OrNode pNode = new OrNode(NodeKind.DOWN, repl, r);
				OrNode prev = addOrNode(pNode);
				assert prev == null;
				applyRuleDown(r, repl, Collections.emptySet(), Collections.emptySet(), 0)
						.forEach(pNode::addChild);

				OrNode up = up(repl, Collections.emptySet(), Collections.emptySet(), false, 0);

				andNodes.add(andNode(rule, Arrays.asList(pNode, up)));
			}
		}
		switch (andNodes.size()) {
		case 0:
			break;
		case 1:
			andNodes.forEach(this::addRoot);
			break;
		default:
			OrNode pNode = new OrNode(NodeKind.DOWN, edge, rule);
			OrNode prev = addOrNode(pNode);
			assert prev == null;
			andNodes.forEach(pNode::addChild);
			addRoot(pNode);
			break;
		}
	}

	/**
	 * Create (rhs) context graph for {@code rule}: the rhs of the rule is derived, and its lhs is
	 * followed upwards. If {@code fullContext} is true, preceding rhs edges and the start node
	 * are also part of the context.
	 */
	public void createRhsContext(Rule rule, boolean fullContext) {
		Debug.out(Debug.Facility.GRAPH, 10, "** start rhsContextGraph " + rule.getName());

		nodeList.addAll(rule.getLhs().getNodes()); // for debugging and utility methods
		nodeList.addAll(rule.getContext());
		for (Edge e : rule.getRhs().getEdges()) {
			for (Node n : e.getNodes()) {
				if (!nodeList.contains(n)) { // prevent duplicates
					nodeList.add(n);
				}
			}
		}

		Set<Node> in = CollectionUtil.asSet(rule.getContext());
		Set<Node> created = CollectionUtil.asSet(rule.getCreatedNodes());

		AndNode andNode = createPartialRhsContext(rule, fullContext, in, created);

		addRoot(andNode);
		cleanUp();
		if (Debug.test(Debug.Facility.GRAPH, 10)) {
			System.out.println("** end rhsContextGraph: " + getNodes().size() + " or nodes, "
					+ getAndNodes().size() + " and nodes.");
		}
	}

	/** Create a node context graph for the node {@code n} created by {@code rule} */
	public void createNodeContext(Rule rule, Node n) {
		if (Debug.test(Debug.Facility.GRAPH, 10)) {
			System.out.printf("** start nodeContextGraph %s - %s\n", rule.getName(), n);
		}

		assert rule.getCreatedNodes().contains(n);
		nodeList.add(n);

		AndNode andNode =
				createPartialRhsContext(rule, true, Collections.emptySet(), Collections.singleton(n));

		addRoot(andNode);
		cleanUp();
		if (Debug.test(Debug.Facility.GRAPH, 10)) {
			System.out.println("** end nodeContextGraph: " + getNodes().size() + " or nodes, "
					+ getAndNodes().size() + " and nodes.");
		}
	}

	private AndNode createPartialRhsContext(Rule p, boolean fullContext, Set<Node> in,
			Set<Node> created) {
		Set<Node> optionalIn = CollectionUtil.asSet(p.getRhs().getNodes());

		Edge follow = p.getLhs();
		List<Edge> down = p.getRhs().getEdges();

		Timer timer = null;
		if (Debug.test(Debug.Facility.GRAPH, 5)) {
			timer = new Timer();
			timer.start();
		}

		AndNode result = buildGraph(down, follow, p, in, created, optionalIn, fullContext);

		if (Debug.test(Debug.Facility.GRAPH, 5)) {
			assert timer != null;
			timer.stop();
			System.out.println("Creating rhs context for " + p.getName() + " took " + timer);
		}

		return result;
	}

	private AndNode buildGraph(List<Edge> down, Edge follow, Rule p, Set<Node> in, Set<Node> created,
			Set<Node> optionalIn, boolean fullContext) {
		OrNode up = up(follow, in, created, fullContext, 0);
		OrNode pNode = new OrNode(NodeKind.DOWN, follow, p);
		OrNode prev = addOrNode(pNode);
		assert prev == null;
		for (List<OrNode> ors : deriveRhs(down, Collections.emptySet(), optionalIn,
				Collections.emptySet(), 0)) {
			pNode.addChild(andNode(p, ors));
		}
		return andNode(p, Arrays.asList(pNode, up));
	}

	/**
	 * Create the or node deriving {@code edge}, given that the nodes in {@code in} are known
	 * context nodes and the nodes in {@code created} are created by the derivation
	 */
	private OrNode down(Edge edge, Set<Node> in, Set<Node> created, int depth) {
		assert CollectionUtil.intersection(edge.getNodes(), in).isEmpty();

		if (Debug.test(Debug.Facility.GRAPH, 20)) {
			System.out.printf("***%sdown %s, in: %s, created: %s\n", indent(depth), edge, in,
					created);
		}

		OrNode top;
		if (isRelevant(edge)) {
			top = new OrNode(NodeKind.DOWN, edge, in, created);
		} else {
			top = makeEpsNode();
		}
		OrNode prev = addOrNode(top);
		if (prev != null) {
			if (Debug.test(Debug.Facility.GRAPH, 20)) {
				System.out.printf("***%s  --- already computed\n", indent(depth));
			}
			return prev;
		}

		if (edge.isNonterminal()) {
			for (Rule p : getCleanGrammar().getRules()) {
				if (p.getLhs().getLabel() == edge.getLabel()) {
					for (AndNode n : applyRuleDown(p, edge, in, created, depth + 1)) {
						top.addChild(n);
					}
				}
			}
		}

		return top;
	}

	/** Apply rule {@code p} to edge {@code edge}, given known nodes in and created */
	private List<AndNode> applyRuleDown(Rule p, Edge edge, Set<Node> in, Set<Node> created,
			int depth) {
		if (Debug.test(Debug.Facility.GRAPH, 25)) {
			System.out.printf("***%sapplyRuleDown %s, %s, in: %s, created: %s\n", indent(depth), p,
					edge, in, created);
		}

		List<AndNode> ands = new ArrayList<>();

		// map context nodes
		new ItemDistributor<Node, Node>(p.getContext(), in) {
			@Override
			protected boolean fits(Node pNode, Node inNode, Map<Node, Node> as) {
				return pNode.getLabel() == inNode.getLabel() && !as.values().contains(inNode);
			}

			@Override
			protected void forEachMapping(Map<Node, Node> contextAs) {
				// map created nodes
				new ItemDistributor<Node, Node>(p.getCreatedNodes(), created) {
					@Override
					protected boolean fits(Node pNode, Node createdNode, Map<Node, Node> as) {
						return pNode.getLabel() == createdNode.getLabel()
								&& !as.values().contains(createdNode);
					}

					@Override
					protected void forEachMapping(Map<Node, Node> createdAs) {
						GraphMapping map = GraphMapping.newUnknownMapping();
						map.setImage(p.getLhs(), edge);

						for (Node cNode : contextAs.keySet()) {
							map.setImage(cNode, contextAs.get(cNode));
						}
						for (Node cNode : createdAs.keySet()) {
							map.setImage(cNode, createdAs.get(cNode));
						}
						Set<Node> remainingIn = CollectionUtil.setMinus(in, contextAs.values());
						Set<Node> remainingCreated =
								CollectionUtil.setMinus(created, createdAs.values());

						Graph rhs = map.image(p.getRhs());
						List<Node> rhsDefNodes =
								rhs.getNodes().stream().filter(Node::isKnown).collect(Collectors.toList());
						Set<Node> optionalIn =
								CollectionUtil.union(created, rhsDefNodes, contextAs.values());
						for (List<OrNode> ors : deriveRhs(rhs.getEdges(), remainingIn, optionalIn,
								remainingCreated, depth + 1)) {
							ands.add(andNode(p, ors));
						}
					}
				}.findPartialMappings();
			}
		}.findPartialMappings();
		return ands;
	}

	/**
	 * Derive all possible tuples of or nodes for {@code rhsEdges}: the nodes in {@code created}
	 * are distributed over the nonterminal edges, each node in {@code mandatoryIn} is assigned
	 * to a nonterminal edge, and nodes in {@code optionalIn} may be assigned to them
	 */
	private List<List<OrNode>> deriveRhs(List<Edge> rhsEdges, Set<Node> mandatoryIn,
			Set<Node> optionalIn, Set<Node> created, int depth) {
		if (Debug.test(Debug.Facility.GRAPH, 30)) {
			System.out.printf("***%sderiveRhs %s, mandatoryIn: %s, otionalIn: %s, created: %s\n",
					indent(depth), rhsEdges, mandatoryIn, optionalIn, created);
		}

		List<Edge> rhsNt =
				rhsEdges.stream().filter(Edge::isNonterminal).collect(Collectors.toList());

		List<List<OrNode>> alternatives = new ArrayList<>();

		new ItemDistributorByBucket<Node, Edge>(created, rhsNt) {
			@Override
			protected boolean fits(Node node, Edge edge, Map<Node, Edge> assignment) {
				return getCreatedLabels(edge.getLabel()).contains(node.getLabel());
			}

			@Override
			protected void forEachBucketMapping(Map<Edge, List<Node>> createdAs) {
				new ItemSelector<Node, Edge>(true, mandatoryIn, rhsNt) {
					@Override
					protected boolean fits(Node node, Edge edge) {
						return getContextLabels(edge.getLabel()).contains(node.getLabel());
					}

					@Override
					protected void forEachSelection(Map<Edge, List<Node>> mandatoryInAs) {
						new ItemSelector<Node, Edge>(false, optionalIn, rhsNt) {
							@Override
							protected boolean fits(Node node, Edge nonterm) {
								return !createdAs.get(nonterm).contains(node)
										&& !nonterm.getNodes().contains(node);
							}

							@Override
							protected void forEachSelection(Map<Edge, List<Node>> optionalInAs) {
								List<OrNode> ors = new ArrayList<>();

								if (rhsEdges.isEmpty()) {
									ors.add(makeEpsNode());
								}

								for (Edge r : rhsEdges) {
									if (r.isTerminal()) {
										ors.add(down(r, Collections.emptySet(), Collections.emptySet(),
												depth + 1));
									} else {
										Set<Node> created = CollectionUtil.asSet(createdAs.get(r));
										Set<Node> in = CollectionUtil.union(mandatoryInAs.get(r),
												optionalInAs.get(r));
										ors.add(down(r, in, created, depth + 1));
									}
								}
								alternatives.add(ors);
							}
						}.findAllSelections();
					}
				}.findAllSelections();
			}
		}.findTotalMappings();
		return alternatives;
	}

	/**
	 * Create the or node for the context of {@code edge}, given that the nodes in {@code in} must
	 * be derived from the context and nodes {@code created} were created by preceding edges.
	 */
	private OrNode up(Edge edge, Set<Node> in, Set<Node> created, boolean fullContext, int depth) {
		assert edge.isNonterminal();
		if (Debug.test(Debug.Facility.GRAPH, 20)) {
			System.out.printf("***%sup %s, in: %s, created: %s\n", indent(depth), edge, in, created);
		}

		NodeKind kind = fullContext ? NodeKind.CONTEXT : NodeKind.FOLLOW;
		OrNode top = new OrNode(kind, edge, in, created);

		OrNode prev = addOrNode(top);
		if (prev != null) {
			if (Debug.test(Debug.Facility.GRAPH, 20)) {
				System.out.printf("***%s  --- already computed\n", indent(depth));
			}
			return prev;
		}

		if (edge.isTerminal()) {
			return top;
		}

		if (edge.getLabel() == getOriginalGrammar().getStart()) {
			if (!in.isEmpty()) {
				return top;
			} else {
				List<OrNode> endNodes = new ArrayList<>();
				if (fullContext) {
					endNodes.add(makeStartNode());
				}
				endNodes.add(makeStopNode());
				top.addChild(andNode(null, endNodes));
			}
		}

		for (AndNode and : tryAllCombinationsUp(edge, in, created, fullContext, depth)) {
			top.addChild(and);
		}

		return top;
	}

	/**
	 * Try all occurrences of {@code edge}'s label in the rhs of the rules of the clean grammar
	 * and create the and nodes for the resulting contexts
	 */
	private List<AndNode> tryAllCombinationsUp(Edge edge, Set<Node> in, Set<Node> created,
			boolean fullContext, int depth) {

		List<AndNode> children = new ArrayList<>();

		// the union of known 'in' and 'created' nodes
		Set<Node> knownNodes = CollectionUtil.union(created, in);
		knownNodes.addAll(edge.getNodes());
		knownNodes.remove(Node.UNKNOWN);

		for (Rule p : getCleanGrammar().getRules()) {
			// edges in the rhs of rule p that have the same label as edge
			for (Edge r : p.getRhs().getEdges()) {
				if (r.getLabel() == edge.getLabel()) {
					// regard edges in p that come after r (or all others, with fullContext)
					// as part of the context

					Set<NodeLabel> possibleInLabels = new HashSet<>();
					boolean after = false;
					List<Edge> next = new ArrayList<>();
					next.add(p.getLhs());
					for (Edge e : p.getRhs().getEdges()) {
						if (e == r) {
							after = true;
							continue;
						}
						if (after || fullContext) {
							next.add(e);
							possibleInLabels.addAll(getContextLabels(e.getLabel()));
						}
					}

					Set<Node> possibleKnownNodes =
							knownNodes.stream()
							.filter(n -> possibleInLabels.contains(n.getLabel()))
							.collect(Collectors.toSet());

					// map the in nodes to rhs nodes of p that are not r's nodes
					new ItemDistributor<Node, Node>(p.getRhs().getNodes(), in) {
						@Override
						protected boolean fits(Node rhsNode, Node inNode, Map<Node, Node> as) {
							return rhsNode.getLabel() == inNode.getLabel()
									&& !as.values().contains(inNode)
									&& !r.getNodes().contains(rhsNode);
						}

						@Override
						protected void forEachMapping(Map<Node, Node> as) {
							// here the mapping of p's rhs to the clause with head
							// "edge" is created
							GraphMapping map = GraphMapping.newUnknownMapping();
							map.setImage(r, edge);
							for (Node n : as.keySet()) {
								map.setImage(n, as.get(n));
							}

							// nodes created by p (and all preceding rhs edges)
							Set<Node> createdUp =
									CollectionUtil.union(created, map.image(p.getCreatedNodes()));
							createdUp.remove(Node.UNKNOWN);

							// nodes to be derived from p's following rhs edges
							Set<Node> remainingIn = CollectionUtil.setMinus(in, as.values());
							// Image of the context nodes of p
							Set<Node> mappedToContext =
									CollectionUtil.without(map.image(p.getContext()), Node.UNKNOWN);

							// distribute remainingIn over the edges in 'next'
							new ItemDistributorByBucket<Node, Edge>(remainingIn, next) {
								@Override
								protected boolean fits(Node node, Edge edge,
										Map<Node, Edge> assignment) {
									return edge.isNonterminal()
											&& getCreatedLabels(edge.getLabel())
											.contains(node.getLabel());
								}

								@Override
								protected void forEachBucketMapping(Map<Edge, List<Node>> inAssign) {
									// add context of rule p to LHS nodes
									List<Node> inMappedToLhs = inAssign.get(p.getLhs());

									Set<Node> inUp = CollectionUtil.union(inMappedToLhs,
											mappedToContext);

									// enumerate parent nodes
									OrNode upNode = up(map.image(p.getLhs()), inUp, createdUp,
											fullContext, depth + 1);

									// derive other nodes known (from the preceding rhs)
									new ItemSelector<Node, Edge>(false, possibleKnownNodes, next) {
										@Override
										protected boolean fits(Node knownNode, Edge rhsEdge) {
											if (rhsEdge.isTerminal()) {
												return false;
											}
											if (rhsEdge == p.getLhs()) {
												return false;
											}
											if (map.image(rhsEdge).getNodes().contains(knownNode)) {
												return false;
											}
											if (inAssign.get(rhsEdge).contains(knownNode)) {
												return false;
											}
											return getContextLabels(rhsEdge.getLabel())
													.contains(knownNode.getLabel());
										}

										@Override
										protected void forEachSelection(
												Map<Edge, List<Node>> knownAssign) {
											List<OrNode> ors = new ArrayList<>();
											for (Edge e : next) {
												if (e == p.getLhs()) {
													ors.add(upNode);
													continue;
												}

												Set<Node> eIn =
														CollectionUtil.asSet(knownAssign.get(e));
												Set<Node> eCreated =
														CollectionUtil.asSet(inAssign.get(e));
												ors.add(down(map.image(e), eIn, eCreated, depth + 1));
											}

											children.add(andNode(p, ors));
										}
									}.findAllSelections();
								}
							}.findMappings(
									next.size() == p.getRhs().getEdges().size()
											? ItemDistributor.MappingKind.TOTAL
											: ItemDistributor.MappingKind.PARTIAL);
						}
					}.findPartialMappings();
				}
			}
		}

		return children;
	}

	private String indent(int depth) {
		StringBuilder b = new StringBuilder();
		b.append(" ");
		for (int i = 0; i < depth; i++) {
			b.append("| ");
		}
		return b.toString();
	}

	private String indexOf(Node n) {
		int index = nodeList.indexOf(n);
		assert index >= 0 : "unknown node " + n;
		return "n" + (index + 1);
	}

	@Override
	public GraphML<AnalysisNode> toGraphML() {
		return new AnalysisGraphML(this, this::indexOf);
	}

	private Set<NodeLabel> getCreatedLabels(EdgeLabel label) {
		return getCleanGrammar().contextMap().get(label).created;
	}

	private Set<NodeLabel> getContextLabels(EdgeLabel label) {
		return getCleanGrammar().contextMap().get(label).context;
	}

	private Grammar getOriginalGrammar() {
		return env.getGrammarManager().getOriginalGrammar();
	}

	private Grammar getCleanGrammar() {
		return env.getGrammarManager().getCleanGrammar();
	}
}
