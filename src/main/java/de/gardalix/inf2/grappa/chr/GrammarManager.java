/*
 * Builds, once and on demand, a rewritten copy of a grammar in which node identifications are
 * moved out of rule left-hand sides and out of nonterminal edges, and keeps the maps needed to
 * translate between the two grammars. Each MergeKey whose mergeMap identifies positions gets a
 * Replacement: a fresh nonterminal label in newAlph with one position per unmerged slot,
 * registered in reverse under that label. Stage1 and then Stage2 rewrite rules through these
 * replacements until no new keys arise, and every created rule is recorded against its original
 * rule. Before getCleanGrammar has run, the lookup methods return the given value, a fine relation
 * or null.
 */
package de.gardalix.inf2.grappa.chr;

import static de.gardalix.inf2.grappa.util.Debug.Facility.NODE_MERGING;

import de.gardalix.inf2.grappa.util.CollectionUtil;
import de.gardalix.inf2.grappa.util.Debug;
import de.gardalix.inf2.grappa.util.datastructure.BasicEqRel;
import de.gardalix.inf2.grappa.util.datastructure.EqRel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class GrammarManager implements IGrammarManager {

	private final Grammar oriG;
	/**
	 * Cache for getCleanGrammar; once set, later calls return the same grammar.
	 */
	private Grammar cleanG; // initially no clean grammar has been computed

	/**
	 * Receives every replacement label, so the clean grammar is built on this alphabet and not on
	 * oriG's.
	 */
	private final Alphabet newAlph;

	/**
	 * Maps replacement labels of both stages to their Replacement; the Replacement constructor
	 * reads it to chain replacements of replacement labels.
	 */
	private final Map<EdgeLabel, Replacement> reverse = new HashMap<>();
	/**
	 * Working rule set: Stage2 swaps it for fresh lists, and uniqueName checks names against it.
	 */
	private List<Rule> allRules = new ArrayList<>();

	/**
	 * Maps each created rule to a rule not created here, even when it was derived from another
	 * created rule.
	 */
	private final Map<Rule, Rule> originalRule = new HashMap<>();
	/**
	 * After getCleanGrammar, holds for each original rule the rules of the clean grammar that
	 * stand for it, including the rule itself if it survived.
	 */
	private final Map<Rule, List<Rule>> replacingRules = new HashMap<>();
	/**
	 * Filled only by removeRhsMergers.
	 */
	private final Map<Rule, GraphMapping> nodeMapping = new HashMap<>();
	/**
	 * Cache for merging(Rule), keyed by created rule.
	 */
	private final Map<Rule, EqRel<Node>> mergingMap = new HashMap<>();

	public GrammarManager(Grammar grammar) {
		oriG = grammar;
		newAlph = oriG.getAlphabet().copy();
	}

	@Override
	public Grammar getOriginalGrammar() {
		return oriG;
	}

	@Override
	public List<Rule> getReplacingRules(Rule rule) {
		return replacingRules.get(rule);
	}

	@Override
	public Rule getOriginalRule(Rule rule) {
		return originalRule.getOrDefault(rule, rule);
	}

	@Override
	public EqRel<Node> merging(Rule rule) {
		// Rules not created here have no entry and merge nothing.
		Rule oriRule = originalRule.get(rule);
		if (oriRule == null) {
			return EqRel.fineEqRel();
		}
		EqRel<Node> m = mergingMap.get(rule);
		if (m != null) {
			return m;
		}
		// compute merging and save it
		BasicEqRel<Node> merging = new BasicEqRel<>(oriRule.getMerging());
		merge(merging, oriRule.getLhs(), rule.getLhs());
		Iterator<Edge> replIt = rule.getRhs().getEdges().iterator();
		Iterator<Edge> oriIt = oriRule.getRhs().getEdges().iterator();
		while (replIt.hasNext() && oriIt.hasNext()) {
			merge(merging, oriIt.next(), replIt.next());
		}
		// Be sure that representative nodes are preserved.
		oriRule.getLhs().getNodes().forEach(merging::setRep);
		assert !replIt.hasNext() && !oriIt.hasNext();
		mergingMap.put(rule, merging);
		return merging;
	}

	private void merge(BasicEqRel<Node> merging, Edge oriEdge, Edge replEdge) {
		// The replacement is looked up by the new edge's label, but its groundKey is applied to
		// the original edge's nodes, whose count matches the label at the start of the chain.
		Replacement repl = reverse.get(replEdge.getLabel());
		if (repl != null) {
			repl.groundKey.merge(oriEdge.getNodes(), merging);
		}
	}

	@Override
	public EdgeLabel getOriginalLabel(EdgeLabel label) {
		Replacement repl = reverse.get(label);
		return repl == null ? null : repl.groundKey.label;
	}

	@Override
	public Edge getReplacement(Edge edge, EdgeLabel replacementLabel) {
		Replacement repl = reverse.get(replacementLabel);
		// Without a replacement the edge is kept unless a known node repeats: (a,b,a) gives null,
		// while (a,?,?) passes because unknown nodes are skipped.
		if (repl == null) {
			Set<Node> nodes = new HashSet<>();
			for (Node n : edge.getNodes()) {
				if (n.isKnown() && !nodes.add(n)) {
					return null;
				}
			}
			return edge;
		}
		return repl.apply(edge);
	}

	@Override
	public <A> List<A> getReplacementNodes(EdgeLabel replacementLabel, List<A> originalNodes, Predicate<A> isKnown) {
		Replacement repl = reverse.get(replacementLabel);
		return repl == null ? null : repl.mapNodes(originalNodes, isKnown);
	}

	@Override
	public Edge getFittingVariant(Edge edge, EdgeLabel replacementLabel) {
		Replacement repl = reverse.get(replacementLabel);
		if (repl == null) {
			return null;
		}
		return repl.getFittingVariant(edge);
	}

	public Edge getFittingProfile(Edge edge, EdgeLabel replacementLabel) {
		// Only positions known in edge take the fitted node; the others stay Node.UNKNOWN even if
		// the fitting variant filled them in.
		Edge fit = getFittingVariant(edge, replacementLabel);
		if (fit == null) {
			return null;
		}
		List<Node> nodes = new ArrayList<>();
		int len = edge.getNodes().size();
		for (int i = 0; i < len; i++) {
			if (edge.getNodes().get(i).isKnown()) {
				nodes.add(fit.getNodes().get(i));
			} else {
				nodes.add(Node.UNKNOWN);
			}
		}
		return new Edge(fit.getLabel(), nodes);
	}

	@Override
	public Node getMergedNode(Node n, Rule r) {
		// Only rules built by removeRhsMergers have a mapping; for them n is a node of the rule
		// before merging and the result is its class representative.
		GraphMapping map = nodeMapping.get(r);
		if (map == null) { // Does r belong to original grammar?
			return n;
		}
		assert map.hasImage(n);
		return map.image(n);
	}

	@Override
	public Grammar getCleanGrammar() {
		if (cleanG != null) {
			return cleanG;
		}
		if (Debug.test(NODE_MERGING, 10)) {
			System.out.println("----------");
			System.out.println("start normalizing");
			System.out.println("----------");
		}
		// Stage2 starts from the allRules Stage1 built, and removeRhsMergers runs last so the
		// mergings added by all earlier passes are turned into shared nodes.
		Stage1 stage1 = new Stage1();
		stage1.removeLhsMergers();
		Stage2 stage2 = new Stage2();
		stage2.removeJoinedArms();
		stage2.removeRhsMergers();
		cleanG = new Grammar(oriG.getName() + "-clean", newAlph, allRules, oriG.getStart()).reduce();
		if (Debug.test(NODE_MERGING, 10)) {
			System.out.println("------ reduced grammar ---------");
			System.out.println(cleanG);
			System.out.println("--- Stage 1 ---");
			for (Replacement repl : stage1.replacementMap.values()) {
				System.out.println(repl.replacementLabel.verbose() + " --> " + repl.groundKey);
			}
			System.out.println("--- Stage 2 ---");
			for (Replacement repl : stage2.replacementMap.values()) {
				System.out.println(repl.replacementLabel.verbose() + " --> " + repl.groundKey);
			}
			System.out.println("----------");
		}
		// removedLabels feeds only the debug output below: labels from either stage that are not
		// among the clean alphabet's nonterminals.
		List<EdgeLabel> nonterms = cleanG.getAlphabet().getNontermLabels();
		Set<EdgeLabel> removedLabels = new HashSet<>();
		for (Replacement repl : CollectionUtil.concat(stage1.replacementMap.values(), stage2.replacementMap.values())) {
			if (!nonterms.contains(repl.key.label)) {
				removedLabels.add(repl.key.label);
			}
			if (!nonterms.contains(repl.replacementLabel)) {
				removedLabels.add(repl.replacementLabel);
			}
		}
		if (Debug.test(NODE_MERGING, 20) && !removedLabels.isEmpty()) {
			System.out.println("removed labels: " + removedLabels);
		}
		// Adding each original rule to its own list lets an unchanged rule map to itself;
		// retainAll then drops intermediate rules that later passes replaced or that reduce() left
		// out.
		for (Rule r : oriG.getRules()) {
			replacingRules.computeIfAbsent(r, x -> new ArrayList<>()).add(r);
		}
		for (List<Rule> rules : replacingRules.values()) {
			rules.retainAll(cleanG.getRules());
		}
		return cleanG;
	}

	private Rule createRule(Rule oriRule, String name, Edge lhs, List<Node> context, Graph rhs, EqRel<Node> merging) {
		String newName = uniqueName(name);
		Rule newRule = new Rule(newName, lhs, context, rhs, merging);
		// Following originalRule once is enough, because every created rule is recorded at once
		// against a rule not created here.
		Rule reallyOriRule = originalRule.get(oriRule);
		if (reallyOriRule == null) {
			reallyOriRule = oriRule;
		}
		originalRule.put(newRule, reallyOriRule);
		replacingRules.computeIfAbsent(reallyOriRule, x -> new ArrayList<>()).add(newRule);
		return newRule;
	}

	/**
	 * Tries name, then name-1, name-2 and so on against allRules as it stands; with r and r-1
	 * taken the result is r-2.
	 */
	private String uniqueName(String name) {
		if (!exists(name)) {
			return name;
		}
		String result;
		for (int ctr = 1; exists(result = name + "-" + ctr); ctr++)
			;
		return result;
	}

	private boolean exists(String name) {
		return allRules.stream().anyMatch(r -> r.getName().equals(name));
	}

	// Stage 1 replaces rules whose lhs merges nodes by rules with new
	// nonterminals of reduced arity
	private class Stage1 {
		/**
		 * Equal lhs keys found in different rules share one Replacement and thus one label.
		 */
		private final Map<MergeKey, Replacement> replacementMap = new HashMap<>();

		/**
		 * Read only inside a round; keys that are not new in that round are not tried again.
		 */
		private Set<MergeKey> prevKeys; // newly created keys of previous iteration
		/**
		 * An empty set after a round ends the fixpoint loop in removeLhsMergers.
		 */
		private Set<MergeKey> newKeys = new HashSet<>(); // keys from current iteration
		/**
		 * Buffers rules made while allRules is iterated, so allRules is not changed during the
		 * loop and the new rules are first scanned in the next round.
		 */
		private final List<Rule> newRules = new ArrayList<>();

		private void removeLhsMergers() {
			if (Debug.test(NODE_MERGING, 20)) {
				System.out.println("---- start removeLhsMergers ---------");
			}
			// first round of replacements
			for (Rule r : oriG.getRules()) {
				// A replaced original rule is not kept in allRules; only its reduced version is.
				allRules.add(replace(r));
			}
			// continue search for merging LHS until fixpoint is reached
			while (!newKeys.isEmpty()) {
				prevKeys = newKeys;
				// step 1: pick the merging lhs that were
				// created in the previous (initial) step
				newKeys = new HashSet<>();
				// step 2: replace all rhs edges where one of the previous mergings
				// is applicable.
				for (Rule r : allRules) {
					// Every rule, old or new, is checked again, but only against the keys first
					// found in the previous round.
					tryAllReplacements(r, 0, false);
				}
				if (Debug.test(NODE_MERGING, 20)) {
					System.out.println("----------");
					prevKeys.stream().map(x -> x + " --> " + replacementMap.get(x).replacementLabel).sorted()
							.forEach(System.out::println);
					System.out.println("new rules:");
					newRules.stream().map(Rule::verbose).forEach(System.out::println);
					System.out.println("----------");
				}
				// The current rule set is extended by the new rules
				allRules.addAll(newRules);
				newRules.clear();
			} // continue search for merging LHS
			if (Debug.test(NODE_MERGING, 20)) {
				System.out.println("---- after removeLhsMergers ---------");
				allRules.stream().map(Rule::verbose).forEach(System.out::println);
				System.out.println();
				replacementMap.keySet().stream().map(x -> x + " --> " + replacementMap.get(x).replacementLabel).sorted()
						.forEach(System.out::println);
				System.out.println("-------------------------------------");
			}
		} // method removeLhsMergers

		private Rule replace(Rule r) {
			MergeKey key = new MergeKey(r);
			// MergeKey(r) is taken from r's lhs; when it needs no replacing, r is kept as is.
			if (!key.needsReplacing()) {
				return r;
			}
			// found a rule with merging LHS
			Replacement repl = replacementMap.get(key);
			if (repl == null) {
				repl = new Replacement(key);
				// A new key is queued so that rhs uses of its label are rewritten in the next
				// round.
				newKeys.add(key);
				replacementMap.put(key, repl);
				reverse.put(repl.replacementLabel, repl);
			}
			return repl.replaceLhs(r);
		}

		// search recursively for nonterminals that match a previously found merging,
		// and pass each modified rule to replace
		private void tryAllReplacements(Rule r, int i, boolean modified) {
			if (i < r.getRhs().getEdges().size()) {
				Edge e = r.getRhs().getEdges().get(i);
				if (e.isNonterminal()) {
					for (MergeKey key : prevKeys) {
						if (key.label == e.getLabel()) {
							Replacement repl = replacementMap.get(key);
							Rule newRule = repl.replaceRhsEdge(e, r);
							tryAllReplacements(newRule, i + 1, true);
						}
					}
				}
				tryAllReplacements(r, i + 1, modified);
			} else if (modified) {
				// replaceRhsEdge has extended the merging, so the lhs may now need reducing too,
				// which can create a key for the next round.
				newRules.add(replace(r));
			}
		}

	}

	// Stage 2 replaces rhs edges whose arms are joined and then removes rhs mergers.
	private class Stage2 {
		/**
		 * Kept apart from Stage1's map, so an rhs key equal to an lhs key still gets its own
		 * label.
		 */
		private final Map<MergeKey, Replacement> replacementMap = new HashMap<>();

		private Set<MergeKey> newKeys = new HashSet<>();
		private Set<MergeKey> prevKeys;
		private final List<Rule> newRules = new ArrayList<>();

		private void removeJoinedArms() {
			if (Debug.test(NODE_MERGING, 20)) {
				System.out.println("-------- start removeJoinedArms -----------");
			}
			// first round of replacements
			List<Rule> joinedRules = allRules;
			// A fresh list is filled while the old one is read, so the loop does not iterate a
			// list it changes.
			allRules = new ArrayList<>();
			for (Rule r : joinedRules) {
				allRules.add(removeJoinedArms(r));
			}
			// continue until fixpoint is reached
			while (!newKeys.isEmpty()) {
				prevKeys = newKeys;
				newKeys = new HashSet<>();
				// Cleared at the start of a round; the round's rules are added to allRules only
				// after the scan.
				newRules.clear();
				for (Rule r : allRules) {
					for (MergeKey key : prevKeys) {
						if (key.label == r.getLhs().getLabel()) {
							Replacement repl = replacementMap.get(key);
							Rule newRule = repl.replace(r);
							newRules.add(removeJoinedArms(newRule));
						}
					}
				}
				if (Debug.test(NODE_MERGING, 20)) {
					prevKeys.stream().map(x -> x + " --> " + replacementMap.get(x).replacementLabel).sorted()
							.forEach(System.out::println);
					System.out.println("new rules:");
					newRules.stream().map(Rule::verbose).forEach(System.out::println);
					if (!newKeys.isEmpty()) {
						System.out.println("------------------");
					}
				}
				allRules.addAll(newRules);
			}
			if (Debug.test(NODE_MERGING, 20)) {
				System.out.println("-------- after removeJoinedArms -----------");
				allRules.stream().map(Rule::verbose).forEach(System.out::println);
				System.out.println("-------------------------------------------");
			}
		}

		private Rule removeJoinedArms(Rule r) {
			// Iterates the edge list of the rule as passed in while r is rebound to each rewritten
			// rule; indexOf in replaceRhsEdge still finds e, since each rewrite changes only the
			// position it replaces.
			for (Edge e : r.getRhs().getEdges()) {
				if (e.isNonterminal()) {
					MergeKey key = new MergeKey(e, r);
					if (key.needsReplacing()) {
						Replacement repl = replacementMap.get(key);
						if (repl == null) {
							repl = new Replacement(key);
							newKeys.add(key);
							replacementMap.put(key, repl);
							reverse.put(repl.replacementLabel, repl);
						}
						r = repl.replaceRhsEdge(e, r);
					}
				}
			}
			return r;
		}

		private void removeRhsMergers() {
			if (Debug.test(NODE_MERGING, 20)) {
				System.out.println("-------- start removeRhsMergers -----------");
			}
			// Same swap as in removeJoinedArms.
			List<Rule> mergedRules = allRules;
			allRules = new ArrayList<>();
			for (Rule r : mergedRules) {
				allRules.add(removeRhsMergers(r));
			}
			if (Debug.test(NODE_MERGING, 20)) {
				System.out.println("-------- after removeRhsMergers -----------");
				allRules.stream().map(Rule::verbose).forEach(System.out::println);
				System.out.println("-------------------------------------------");
			}
		}

		private Rule removeRhsMergers(Rule r) {
			// A rule with a trivial merging needs no node mapping and keeps its entry out of
			// nodeMapping.
			if (r.getMerging().isTrivial()) {
				return r;
			}
			// lhs nodes become the representatives of their classes
			BasicEqRel<Node> merging = new BasicEqRel<>(r.getMerging());
			// Setting lhs nodes as representatives makes them the images of their classes; rhs
			// nodes a,b,c with class {b,c} and b on the lhs map to a,b,b.
			r.getLhs().getNodes().forEach(merging::setRep);
			GraphMapping map = GraphMapping.newInjectiveMapping();
			for (Node n : r.getRhs().getNodes()) {
				map.setImage(n, merging.getRep(n));
			}
			Rule newRule = createRule(r, r.getName(), map.image(r.getLhs()), map.image(r.getContext()),
					map.image(r.getRhs()), EqRel.fineEqRel());
			// Saved for getMergedNode.
			nodeMapping.put(newRule, map);
			return newRule;
		}

	}

	// Replacement of edges with the label of key by edges with a new
	// nonterminal label that keeps only the unmerged positions of key.
	class Replacement {
		/**
		 * Its label is the label being replaced, which may itself be a replacement label.
		 */
		final MergeKey key;
		final EdgeLabel replacementLabel;

		/**
		 * key combined with the replacements that produced key.label, so it refers to the label
		 * where the chain started; apply, mapNodes, getFittingVariant and getOriginalLabel work on
		 * that label.
		 */
		final MergeKey groundKey;

		Replacement(MergeKey key) {
			this.key = key;
			// Counts positions i with mergeMap[i] == i; mergeMap [0,1,0] keeps positions 0 and 1,
			// giving arity 2.
			int newArity = (int) CollectionUtil.indices(key.mergeMap).filter(i -> key.mergeMap[i] == i).count();
			String name = newAlph.createUnusedEdgeLabel(key.label.getName());
			replacementLabel = new EdgeLabel(EdgeKind.NONTERMINAL, name, newArity);
			newAlph.addEdgeLabel(replacementLabel);
			// reverse is read before the caller registers this replacement, so prev is the
			// replacement that created key.label, if any.
			Replacement prev = reverse.get(key.label);
			groundKey = prev == null ? key : key.after(prev.groundKey);
		}

		Rule replaceLhs(Rule r) {
			assert r.getLhs().getLabel() == key.label;
			return createRule(r, r.getName(), createReplacingEdge(r.getLhs()), r.getContext(), r.getRhs(),
					r.getMerging());
		}

		Rule replace(Rule r) {
			// Unlike replaceLhs, adds the key's identifications of the lhs nodes to the merging.
			assert r.getLhs().getLabel() == key.label;
			return createRule(r, r.getName(), createReplacingEdge(r.getLhs()), r.getContext(), r.getRhs(),
					extendMerging(r.getMerging(), r.getLhs()));
		}

		private EqRel<Node> extendMerging(EqRel<Node> m, Edge e) {
			BasicEqRel<Node> merging = new BasicEqRel<>(m);
			key.merge(e.getNodes(), merging);
			return merging;
		}

		Rule replaceRhsEdge(Edge e, Rule r) {
			// The edge is swapped at its index, so rhs edge order is kept; merging(Rule) pairs
			// edges by that order.
			int index = r.getRhs().getEdges().indexOf(e);
			assert key.needsReplacing();
			assert e.getLabel() == key.label;
			assert index >= 0;
			List<Edge> newRhsEdges = new ArrayList<>(r.getRhs().getEdges());
			newRhsEdges.set(index, createReplacingEdge(e));
			Graph newRhs = new Graph(r.getRhs().getNodes(), newRhsEdges);
			return createRule(r, r.getName(), r.getLhs(), r.getContext(), newRhs, extendMerging(r.getMerging(), e));
		}

		private Edge createReplacingEdge(Edge e) {
			List<Node> nodes = e.getNodes();
			// Keeps the nodes at unmerged positions in order: with mergeMap [0,1,0] the edge
			// (a,b,a) becomes (a,b).
			return new Edge(replacementLabel, CollectionUtil.indices(key.mergeMap).filter(i -> key.mergeMap[i] == i)
					.mapToObj(nodes::get).collect(Collectors.toList()));
		}

		Edge apply(Edge e) {
			if (e.getLabel() != groundKey.label) {
				throw new IllegalArgumentException("replacement for " + groundKey.label + " applied to " + e);
			}
			List<Node> newNodes = mapNodes(e.getNodes(), Node::isKnown);
			return newNodes == null ? null : new Edge(replacementLabel, newNodes);
		}

		/**
		 * A merged position must agree with its earlier target or fill it in if that is unknown,
		 * and no known node may sit in two unmerged positions. With mergeMap [0,1,0], (a,b,a) and
		 * (?,b,a) give (a,b), (a,b,c) gives null, and (a,a,?) gives null because a repeats.
		 */
		private <A> List<A> mapNodes(List<A> nodeList, Predicate<A> isKnown) {
			if (nodeList.size() != groundKey.mergeMap.length) {
				throw new IllegalArgumentException("Expected arity " + groundKey.mergeMap.length + ", but found "
						+ nodeList.size() + " for an edge eith label " + groundKey.label.getName());
			}
			@SuppressWarnings("unchecked")
			A[] nodes = (A[]) nodeList.toArray(new Object[groundKey.mergeMap.length]);
			Set<A> visitedNodes = new HashSet<>();
			for (int i = 0; i < groundKey.mergeMap.length; i++) {
				A cur = nodes[i];
				if (isKnown.test(cur)) {
					int j = groundKey.mergeMap[i];
					if (j < i) { // extend nodes that came from merging
						if (isKnown.test(nodes[j])) {
							if (!cur.equals(nodes[j])) { // nodes do not match
								return null;
							}
						} else {
							if (!visitedNodes.add(cur)) { // `cur` already in use
								return null;
							}
							nodes[j] = cur;
						}
					} else {
						if (!visitedNodes.add(cur)) { // `cur` already in use
							return null;
						}
					}
				}
			}
			// keep only the positions that are not merged into earlier ones
			List<A> newNodes = new ArrayList<>();
			for (int i = 0; i < groundKey.mergeMap.length; i++) {
				if (groundKey.mergeMap[i] == i) {
					newNodes.add(nodes[i]);
				}
			}
			return newNodes;
		}

		/**
		 * Returns e when each merged position already holds the same node object as its target;
		 * otherwise each merged position takes its target's node, after unknown targets were
		 * filled from the later position. With mergeMap [0,1,0], (?,b,a) yields (a,b,a) and
		 * (c,b,a) yields (c,b,c).
		 */
		Edge getFittingVariant(Edge e) {
			if (e.getLabel() != groundKey.label) {
				throw new IllegalArgumentException("replacement for " + groundKey.label + " applied to " + e);
			}
			// check if the merging is fulfilled by e
			Node[] nodes = e.getNodes().toArray(new Node[groundKey.mergeMap.length]);
			boolean fits = true;
			for (int i = 0; i < groundKey.mergeMap.length; i++) {
				int j = groundKey.mergeMap[i];
				if (j < i && nodes[i] != nodes[j]) {
					fits = false;
					// if the earlier node is unknown, then replace it by the later one
					// so that the resulting edge fits e
					if (nodes[j].isUnknown()) {
						nodes[j] = nodes[i];
					}
				}
			}
			if (fits) {
				return e;
			}
			for (int i = 0; i < groundKey.mergeMap.length; i++) {
				int j = groundKey.mergeMap[i];
				if (j < i) {
					nodes[i] = nodes[j];
				}
			}
			return new Edge(e.getLabel(), Arrays.asList(nodes));
		}

	}

}
