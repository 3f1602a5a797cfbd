package de.gardalix.inf2.grappa.chr;

import de.gardalix.inf2.grappa.util.CollectionUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * A grammar: its alphabet, its rules and its nonterminal start label.
 */
public class Grammar {

	/** The node labels that derivations from an edge label create or use as context. */
	public static class ContextInfo {
		public final Set<NodeLabel> created = new HashSet<>();
		public final Set<NodeLabel> context = new HashSet<>();
	}

	private final String name;
	private final Alphabet alphabet;
	private final List<Rule> rules;
	private final EdgeLabel start;

	private Set<EdgeLabel> toEps;
	private Map<EdgeLabel, ContextInfo> contextMap;

	public Grammar(String name, Alphabet alphabet, List<Rule> rules, EdgeLabel start) {
		this.name = name;
		this.alphabet = alphabet;
		this.rules = Collections.unmodifiableList(new ArrayList<>(rules));
		this.start = start;
	}

	public String getName() {
		return name;
	}

	public Alphabet getAlphabet() {
		return alphabet;
	}

	public List<Rule> getRules() {
		return rules;
	}

	public EdgeLabel getStart() {
		return start;
	}

	/** @return true iff no rule has context nodes */
	public boolean isContextFree() {
		return rules.stream().allMatch(r -> r.getContext().isEmpty());
	}

	/** @return true iff some rule has equations */
	public boolean hasNodeMergingRules() {
		return rules.stream().anyMatch(r -> !r.getMerging().isTrivial());
	}

	/**
	 * @return true iff some edge of a rule visits a node at two arms, or at two
	 *         arms merged by the rule's equations
	 */
	public boolean hasJoinedArms() {
		return hasJoinedArms(e -> true);
	}

	/** As {@link #hasJoinedArms()}, for nonterminal edges only. */
	public boolean hasJoinedNontermArms() {
		return hasJoinedArms(Edge::isNonterminal);
	}

	private boolean hasJoinedArms(Predicate<Edge> which) {
		return rules.stream().anyMatch(r -> Stream.concat(Stream.of(r.getLhs()), r.getRhs().getEdges().stream())
				.filter(which).anyMatch(e -> new MergeKey(e, r).needsReplacing()));
	}

	/**
	 * @return the grammar without rules that derive no terminal graph or are not
	 *         reachable from the start label; the remaining rules are the same
	 *         objects, and its alphabet lacks the nonterminals of dropped rules
	 */
	public Grammar reduce() {
		Set<EdgeLabel> productive = productive();
		List<Rule> kept = rules.stream().filter(r -> derivesFrom(r, productive)).collect(Collectors.toList());
		Set<EdgeLabel> reachable = reachable(kept);
		List<Rule> reducedRules = kept.stream()
				.filter(r -> reachable.contains(r.getLhs().getLabel())).collect(Collectors.toList());
		Alphabet reduced = new Alphabet();
		alphabet.getNodeLabels().forEach(reduced::addNodeLabel);
		for (EdgeLabel l : alphabet.getEdgeLabels())
			if (l.isTerminal() || l == start || reducedRules.stream().anyMatch(r -> r.getLhs().getLabel() == l))
				reduced.addEdgeLabel(l);
		return new Grammar(name, reduced, reducedRules, start);
	}

	/** @return the nonterminals that derive a terminal graph */
	public Set<EdgeLabel> productive() {
		Set<EdgeLabel> productive = new HashSet<>();
		for (int size = -1; size < productive.size();) {
			size = productive.size();
			for (Rule r : rules)
				if (derivesFrom(r, productive))
					productive.add(r.getLhs().getLabel());
		}
		return productive;
	}

	private static boolean derivesFrom(Rule r, Set<EdgeLabel> productive) {
		return r.getRhs().getEdges().stream().allMatch(e -> e.isTerminal() || productive.contains(e.getLabel()));
	}

	/** @return the labels reachable from the start label by the given rules */
	public Set<EdgeLabel> reachable(List<Rule> via) {
		Set<EdgeLabel> reachable = new HashSet<>(Collections.singleton(start));
		for (int size = 0; size < reachable.size();) {
			size = reachable.size();
			for (Rule r : via)
				if (reachable.contains(r.getLhs().getLabel()))
					r.getRhs().getEdges().forEach(e -> reachable.add(e.getLabel()));
		}
		return reachable;
	}

	/** @return the nonterminals that derive the empty edge sequence */
	public Set<EdgeLabel> toEps() {
		if (toEps == null) {
			Set<EdgeLabel> eps = new HashSet<>();
			for (int size = -1; size < eps.size();) {
				size = eps.size();
				for (Rule r : rules)
					if (r.getRhs().getEdges().stream().allMatch(e -> eps.contains(e.getLabel())))
						eps.add(r.getLhs().getLabel());
			}
			toEps = Collections.unmodifiableSet(eps);
		}
		return toEps;
	}

	/**
	 * @return for every edge label, the labels of the nodes that derivations from
	 *         it may create, and of the context nodes they may use
	 */
	public Map<EdgeLabel, ContextInfo> contextMap() {
		if (contextMap == null) {
			Map<EdgeLabel, ContextInfo> map = new HashMap<>();
			alphabet.getEdgeLabels().forEach(l -> map.put(l, new ContextInfo()));
			for (Rule r : rules) {
				ContextInfo info = map.computeIfAbsent(r.getLhs().getLabel(), l -> new ContextInfo());
				r.getCreatedNodes().forEach(n -> info.created.add(n.getLabel()));
				r.getContext().forEach(n -> info.context.add(n.getLabel()));
				r.getRhs().getEdges().forEach(e -> map.computeIfAbsent(e.getLabel(), l -> new ContextInfo()));
			}
			boolean changed = true;
			while (changed) {
				changed = false;
				for (Rule r : rules) {
					ContextInfo info = map.get(r.getLhs().getLabel());
					for (Edge e : r.getRhs().getEdges()) {
						ContextInfo sub = map.get(e.getLabel());
						changed |= info.created.addAll(sub.created) | info.context.addAll(sub.context);
					}
				}
			}
			contextMap = Collections.unmodifiableMap(map);
		}
		return contextMap;
	}

	/** @return the grammar in several lines, one per rule */
	public String pretty() {
		StringBuilder b = new StringBuilder("grammar ").append(name).append(", start ").append(start).append('\n');
		CollectionUtil.addString(b, rules.stream().map(Rule::verbose).collect(Collectors.toList()), "    ",
				"\n    ", "\n");
		return b.toString();
	}

	@Override
	public String toString() {
		return pretty();
	}
}
