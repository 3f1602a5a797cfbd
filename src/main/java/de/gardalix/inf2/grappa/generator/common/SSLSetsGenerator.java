/*
 * Builds Java source for SimpleSemilinearSet constants from analysis sets and writes it when
 * finish is called. createSet renders a set at once into a declaration string and records its
 * variable. The neighborhood edges it meets are shared through NEIGHBOR_n variables, keyed by
 * their constructor text. finish prints the edge constants before the set declarations that refer
 * to them. Tips and edges are sorted by toString, so the output order does not depend on the sets'
 * iteration order.
 */
package de.gardalix.inf2.grappa.generator.common;

import de.gardalix.inf2.grappa.chr.Edge;
import de.gardalix.inf2.grappa.chr.Node;
import de.gardalix.inf2.grappa.chr.WEdge;
import de.gardalix.inf2.grappa.util.IndentWriter;
import de.gardalix.inf2.grappa.util.datastructure.Vector;
import de.gardalix.inf2.grappa.util.parikh.SimpleSemilinearSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.ToIntFunction;

/**
 * Writes start-node contexts into a generated parser as {@code SimpleSemilinearSet<NeighborhoodEdge>}
 * constants, for parsers that compare Parikh images of nodes ({@code computeStartParikhImages()}).
 * Sets are registered with {@link #createSet}; {@link #finish()} writes the fields: first one
 * constant per neighborhood edge, then the sets.
 */
public class SSLSetsGenerator {
	private final CodeGeneratingStage<?> codeGen;
	private final IndentWriter out;
	/**
	 * Keys are compared by identity, so getSSLSetVar needs the same instance passed to createSet
	 * and returns null for any other.
	 */
	private final Map<SimpleSemilinearSet<WEdge>, String> setVars = new IdentityHashMap<>();
	private final List<String> setDecls = new ArrayList<>();
	/** neighborhood edge constructor call -> variable */
	private final Map<String, String> edgeVars = new LinkedHashMap<>();

	public SSLSetsGenerator(CodeGeneratingStage<?> codeGen, IndentWriter out) {
		this.codeGen = codeGen;
		this.out = out;
	}

	/**
	 * Register {@code set}; a known node of its edges becomes the index {@code nodeIndex} gives
	 * it, an unknown node -1
	 */
	public void createSet(SimpleSemilinearSet<WEdge> set, ToIntFunction<Node> nodeIndex) {
		// Variables are numbered by registration count: SSL_SET_0, SSL_SET_1, and so on.
		String var = "SSL_SET_" + setVars.size();
		setVars.put(set, var);
		List<String> linearSets = new ArrayList<>();
		List<Vector<WEdge>> tips = new ArrayList<>(set.getTips());
		tips.sort(Comparator.comparing(Vector::toString));
		for (Vector<WEdge> tip : tips) {
			List<String> tipCode = new ArrayList<>();
			for (WEdge e : sorted(tip.getMap().keySet())) {
				int n = tip.get(e);
				// A multiplicity of 1 omits the count, giving new Vector<>(NEIGHBOR_0); a
				// multiplicity of 3 gives new Vector<>(3, NEIGHBOR_0).
				tipCode.add("new Vector<>(" + (n == 1 ? "" : n + ", ") + edgeVar(e.edge, nodeIndex) + ")");
			}
			List<String> span = new ArrayList<>();
			for (WEdge e : sorted(set.getSpan(tip)))
				span.add(edgeVar(e.edge, nodeIndex));
			// The span renders as emptySet() with no edges, singleton(...) with one edge, or a
			// HashSet of all edges otherwise.
			String spanCode = span.isEmpty() ? "emptySet()"
					: span.size() == 1 ? "singleton(" + span.get(0) + ")"
					: "new HashSet<>(asList(" + String.join(", ", span) + "))";
			// Tips are chained by joining with ".plus(" and appending n-1 closing parentheses. For
			// A, B, C this gives A.plus(B.plus(C)); an empty tip gives nullVector().
			linearSets.add("new SimpleSemilinearSet<NeighborhoodEdge>("
					+ (tipCode.isEmpty() ? "nullVector()"
							: String.join(".plus(", tipCode) + ")".repeat(tipCode.size() - 1))
					+ ", " + spanCode + ")");
		}
		// Linear sets are chained with .union in the same way, one per line; a set with no tips
		// becomes empty().
		String code = linearSets.isEmpty() ? "SimpleSemilinearSet.<NeighborhoodEdge>empty()"
				: String.join("\n        .union(", linearSets) + ")".repeat(linearSets.size() - 1);
		// The declaration contains line breaks; finish splits it so that each line passes through
		// the IndentWriter separately.
		setDecls.add("private static final SimpleSemilinearSet<NeighborhoodEdge> " + var + " =\n        "
				+ code + ";");
	}

	public String getSSLSetVar(SimpleSemilinearSet<WEdge> set) {
		return setVars.get(set);
	}

	public void finish() {
		// Edge constants are printed in the order they were first created, which the LinkedHashMap
		// preserves.
		edgeVars.forEach((call, var) -> out.println("private static final NeighborhoodEdge " + var
				+ " = " + call + ";"));
		for (String decl : setDecls)
			for (String line : decl.split("\n"))
				out.println(line);
		out.println();
	}

	private String edgeVar(Edge edge, ToIntFunction<Node> nodeIndex) {
		StringBuilder call = new StringBuilder("new NeighborhoodEdge(")
				.append(codeGen.getQualifiedLabel(edge.getLabel()));
		for (Node n : edge.getNodes())
			call.append(", ").append(n.isKnown() ? nodeIndex.applyAsInt(n) : -1);
		// Identical call text reuses its variable. The size is read before insertion, so the first
		// edge is NEIGHBOR_0.
		return edgeVars.computeIfAbsent(call.append(')').toString(), c -> "NEIGHBOR_" + edgeVars.size());
	}

	private static List<WEdge> sorted(Collection<WEdge> edges) {
		List<WEdge> list = new ArrayList<>(edges);
		list.sort(Comparator.comparing(WEdge::toString));
		return list;
	}
}
