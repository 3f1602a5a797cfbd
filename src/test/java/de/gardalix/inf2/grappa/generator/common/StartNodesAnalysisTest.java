/*
 * Runs the lookahead PSR generator on a grammar written to a temporary folder and reads back the
 * start nodes it chose for the start rule, as node names in order. The tests check which nodes are
 * chosen, the neighborhood-set code emitted into the generated parser, and the start_node_filter
 * option.
 */
package de.gardalix.inf2.grappa.generator.common;

import de.gardalix.inf2.grappa.chr.Grammar;
import de.gardalix.inf2.grappa.chr.Rule;
import de.gardalix.inf2.grappa.generator.psr.PSROptions;
import de.gardalix.inf2.grappa.generator.psr.main.LookaheadPSRGenerator;
import de.gardalix.inf2.grappa.util.GrappaException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.*;

/** Start nodes found by the lPSR generator's start-node stage */
class StartNodesAnalysisTest {
	/**
	 * The grammar file and all generated sources go here; one test reads the generated parser
	 * source back from it.
	 */
	@TempDir
	Path dir;

	/**
	 * Lacks the leading "grammar G" so callers can put options between the header and the types.
	 */
	private static final String AN_BN = "types terminal a(2), b(2); nonterminal Z(0), S(2); start Z;\n"
			+ "rule top Z() ::= S(x, y);\n"
			+ "rule more S(x, y) ::= a(x, u) S(u, v) b(v, y);\n"
			+ "rule one S(x, y) ::= a(x, u) b(u, y);\nend\n";

	/** The start nodes found for the grammar, by name */
	private List<String> startNodes(String grammar) throws Exception {
		// Each call writes to the same g.grammar, overwriting the previous grammar.
		Path file = Files.write(dir.resolve("g.grammar"), grammar.getBytes("UTF-8"));
		LookaheadPSRGenerator gen = new LookaheadPSRGenerator(
				new PSROptions("-d", dir.toString(), file.toString()));
		gen.run();
		Grammar g = gen.getGrammarManager().getOriginalGrammar();
		// The start rule is the first rule whose left-hand label is the start label itself,
		// compared by reference; get() throws if no rule matches.
		Rule start = g.getRules().stream().filter(r -> r.getLhs().getLabel() == g.getStart())
				.findFirst().get();
		return gen.getStartNodesSpec(start).stream().map(s -> s.getNode().getName())
				.collect(Collectors.toList());
	}

	@Test
	void joinedArmsGiveNeighborhoodSets() throws Exception {
		// x has a loop, so the parser compares Parikh images of nodes
		assertEquals(Arrays.asList("x", "y"), startNodes(new String(Files.readAllBytes(Path.of("examples/loops.grammar")), "UTF-8")));
		// The generator named the parser L_lPSRParser after the grammar in loops.grammar.
		String parser = new String(Files.readAllBytes(dir.resolve("L_lPSRParser.java")), "UTF-8");
		for (String line : Arrays.asList(
				"NEIGHBOR_0 = new NeighborhoodEdge(L_Alphabet.a, 0, -1);",
				"NEIGHBOR_1 = new NeighborhoodEdge(L_Alphabet.l, 0, 0);",
				"new SimpleSemilinearSet<NeighborhoodEdge>(new Vector<>(NEIGHBOR_0).plus(new Vector<>(NEIGHBOR_1)), emptySet());",
				"if (p[1] == null && SSL_SET_1.contains(vector)) p[1] = node;"))
			assertTrue(parser.contains(line), line);
	}

	@Test
	void nodesWithDisjointContextsAreStartNodes() throws Exception {
		// In a^n b^n, x is only left by a-edges and y is only entered by b-edges, so each can be
		// found.
		assertEquals(Arrays.asList("x", "y"), startNodes("grammar G " + AN_BN));
		// x and y each have an a-edge in either direction: neither can be told from the other
		assertEquals(Collections.emptyList(), startNodes("grammar G types terminal a(2); "
				+ "nonterminal Z(0); start Z;\nrule top Z() ::= a(x, y) a(y, x);\nend\n"));
	}

	@Test
	void startNodeFilterKeepsTheNamedNodes() throws Exception {
		// The example file yields only x.
		assertEquals(Collections.singletonList("x"),
				startNodes(new String(Files.readAllBytes(Path.of("examples/anbn.grammar")), "UTF-8")));
		// The same filter on the inline a^n b^n grammar makes the run fail with GrappaException.
		assertThrows(GrappaException.class,
				() -> startNodes("grammar G options start_node_filter = x; " + AN_BN));
	}
}
