/*
 * Parses the compact rule text of the grammar tests into Rules over one shared Alphabet. It adds
 * each edge or node label the first time its name appears and makes one Node per name within a
 * rule. Lookups by rule or node name throw NoSuchElementException when nothing matches.
 */
package de.gardalix.inf2.grappa.chr;

import de.gardalix.inf2.grappa.util.datastructure.BasicEqRel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Builds test grammars from rules written like
 * {@code "p: A(x,y) {c:T} ::= a(x,z) B(z,y) x=z"}: a lower-case label is
 * terminal, {@code n:T} gives node n the label T, {@code x=z} merges nodes. The
 * start label is S.
 */
final class Grammars {

	private Grammars() {}

	/**
	 * All rules share one alphabet, so the same label name means the same label across rules.
	 */
	static Grammar grammar(String... rules) {
		Alphabet alpha = new Alphabet();
		List<Rule> list = new ArrayList<>();
		for (String line : rules)
			list.add(rule(alpha, line));
		return new Grammar("test", alpha, list, alpha.getEdgeLabel("S"));
	}

	static Rule rule(Grammar g, String name) {
		return g.getRules().stream().filter(r -> r.getName().equals(name)).findAny().get();
	}

	static Node node(Rule r, String name) {
		return r.getRhs().getNodes().stream().filter(n -> n.getName().equals(name)).findAny().get();
	}

	/** An edge of {@code g}'s labels, with the nodes of {@code r}. */
	static Edge edge(Grammar g, Rule r, String label, String... nodes) {
		return new Edge(g.getAlphabet().getEdgeLabel(label),
				Arrays.stream(nodes).map(n -> node(r, n)).collect(Collectors.toList()));
	}

	private static Rule rule(Alphabet alpha, String line) {
		// Splits only at the first ": ", so colons in node annotations such as y:T stay in the
		// body.
		String[] named = line.split(": ", 2);
		// For "A(x) ::=" the trailing empty part is dropped, which leaves one side; the loop below
		// treats that as an empty rhs.
		String[] sides = named[1].split("::=");
		String[] lhs = sides[0].trim().split("\\s+");
		// Nodes are keyed by name in order of first appearance, lhs first, and every one of them
		// becomes a node of the rhs graph.
		Map<String, Node> nodes = new LinkedHashMap<>();
		Edge lhsEdge = edge(alpha, nodes, lhs[0]);
		List<Node> context = new ArrayList<>();
		if (lhs.length > 1)
			for (String n : lhs[1].replaceAll("[{}]", "").split(","))
				context.add(node(alpha, nodes, n));
		BasicEqRel<Node> merging = new BasicEqRel<>();
		List<Edge> edges = new ArrayList<>();
		for (String item : sides.length < 2 ? new String[0] : sides[1].trim().split("\\s+")) {
			if (item.contains("=")) {
				String[] eq = item.split("=");
				// Each name in x=y=z is unioned with the first one, so a chain of names merges
				// into a single class.
				for (String n : eq)
					merging.union(node(alpha, nodes, eq[0]), node(alpha, nodes, n));
			} else if (!item.isEmpty())
				edges.add(edge(alpha, nodes, item));
		}
		return new Rule(named[0], lhsEdge, context, new Graph(nodes.values(), edges), merging);
	}

	private static Edge edge(Alphabet alpha, Map<String, Node> nodes, String text) {
		// "a(x,y:T)" splits into [a, x, y:T], and a label written without parentheses, such as
		// "c", gives just [c].
		String[] parts = text.split("[(),]");
		List<Node> list = Arrays.stream(parts).skip(1).map(n -> node(alpha, nodes, n)).collect(Collectors.toList());
		// An existing label is reused as it is. A new label is terminal when its name starts
		// lower-case, and its arity is the number of arms at first use.
		EdgeLabel l = alpha.getEdgeLabel(parts[0], null);
		if (l == null) {
			boolean terminal = Character.isLowerCase(parts[0].charAt(0));
			l = new EdgeLabel(terminal ? EdgeKind.TERMINAL : EdgeKind.NONTERMINAL, parts[0], list.size());
			alpha.addEdgeLabel(l);
		}
		return new Edge(l, list);
	}

	private static Node node(Alphabet alpha, Map<String, Node> nodes, String text) {
		String[] parts = text.split(":");
		// The annotation is read only when a name first occurs; later occurrences return that node
		// and ignore their own annotation.
		return nodes.computeIfAbsent(parts[0], n -> {
			NodeLabel l = parts.length == 1 ? alpha.getDefaultNodeLabel() : alpha.getNodeLabel(parts[1], null);
			if (l == null)
				alpha.addNodeLabel(l = new NodeLabel(parts[1]));
			return l.newInstance(n);
		});
	}
}
