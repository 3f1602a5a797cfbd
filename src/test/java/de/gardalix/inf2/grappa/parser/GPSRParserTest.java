/*
 * Generates GPSR parsers, plain and memoizing (-memo), compiles and loads them, and drives them
 * over small input graphs. Each test registers listeners before building the graph and parsing: a
 * derivation forest, an event collector for the script and XML output, and a recorder of event
 * class names. It then checks acceptance, the number of derivation trees and properties of the
 * event sequence. Listeners stay on a parser until removeAllListeners, so later parses with the
 * same parser remove or replace them first.
 */
package de.gardalix.inf2.grappa.parser;

import de.gardalix.inf2.grappa.events.log.GPSRScriptCreator;
import de.gardalix.inf2.grappa.events.log.JSCreator;
import de.gardalix.inf2.grappa.parser.events.GPSREventCollector;
import de.gardalix.inf2.grappa.parser.psr.GPSRDerivTreeListener;
import de.gardalix.inf2.grappa.parser.psr.GPSRMemoParser;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static de.gardalix.inf2.grappa.parser.GeneratedParsers.graph;
import static de.gardalix.inf2.grappa.parser.GeneratedParsers.generate;
import static de.gardalix.inf2.grappa.parser.GeneratedParsers.record;
import static de.gardalix.inf2.grappa.parser.GeneratedParsers.xml;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class GPSRParserTest {
	/**
	 * Each test generates and compiles into its own temporary folder.
	 */
	@TempDir
	Path dir;

	@ParameterizedTest
	@CsvSource({ "Sums_GPSRParser, -simple -gpsr", "Sums_mGPSRParser, -simple -gpsr -memo" })
	void generatedParserFindsEveryDerivation(String parserClass, String options) throws Exception {
		// The options string is split at spaces into generator arguments, and the class name shows
		// which variant was built.
		GraphParser parser = generate(dir, "sums", options);
		assertEquals(parserClass, parser.getClass().getName());
		GPSRDerivTreeListener forest = new GPSRDerivTreeListener();
		GPSREventCollector collector = new GPSREventCollector();
		parser.addListener(forest);
		parser.addListener(collector);
		// The recorder fills its list while the parser fires, so it must be added before parse.
		List<String> events = record(parser);
		// A chain of seven edges over nodes n0 to n7.
		graph(parser, "num plus num plus num plus num");
		assertTrue(parser.parse("in"), () -> parser.getMessages().toString());
		// The forest root packs all derivations; numTrees counts them.
		assertEquals(5, forest.getRoot().numTrees());
		StringWriter js = new StringWriter();
		// The script is built from the collected events after the parse.
		new GPSRScriptCreator(new JSCreator(new PrintWriter(js))).create(collector.getEvents());
		assertTrue(js.toString().contains("accept("), js::toString);
		assertTrue(xml(collector.getEvents()).contains("terminate"));
		if (parser instanceof GPSRMemoParser)
			assertTrue(((GPSRMemoParser<?>) parser).memoSize() > 0);
		// equal states are merged, so each is processed in one step; a second derivation of a GSS
		// edge is packed into it, so one accept covers all five trees
		assertTrue(events.contains("OverlapEvent") && events.contains("RepeatedGotoEvent"));
		// One step begins for each new top state.
		assertEquals(count(events, "NewTopStateEvent"), count(events, "BeginStepEvent"));
		assertEquals(1, count(events, "AcceptEvent"));

		// Without this, the forest and recorder would keep collecting from the failing parses
		// below.
		parser.removeAllListeners();
		graph(parser, "num plus plus num");
		assertFalse(parser.parse("out"));
		assertTrue(parser.getMessages().numErrors() > 0);

		// a node that no edge visits is not in the language
		graph(parser, "num plus num");
		// z gets the alphabet's first node label, like every node that graph creates.
		parser.getGraph().addNode("z", parser.getAlphabet().getNodeLabels().get(0).getName());
		assertFalse(parser.parse("extra node"));
	}

	@Test
	void memoizingParserReusesSubtreeDerivations() throws Exception {
		// the two subtrees of a node are parsed in either order; mGPSR parses each subtree once for
		// both orders and goes to its memoised derivations in the other
		String grammar = "grammar Tree types terminal c(2), leaf(1); nonterminal Z(0), T(1); start Z;"
			+ " rule top Z() ::= T(x); rule two T(x) ::= c(x, y) T(y) c(x, z) T(z); rule leaf T(x) ::= leaf(x); end";
		// r has children a and b, each with two leaves, so c-edges come in three pairs.
		String tree = "c(r,a) c(r,b) c(a,c) c(a,d) c(b,e) c(b,f) leaf(c) leaf(d) leaf(e) leaf(f)";
		// steps[0] is the plain parser, steps[1] the memoizing one.
		int[] steps = new int[2];
		for (int memo = 0; memo < 2; memo++) {
			// generate loads the first source whose name ends in Parser, so each variant gets a
			// folder of its own.
			GraphParser parser = generate(Files.createDirectory(dir.resolve("p" + memo)), grammar,
				memo == 0 ? "-simple -gpsr" : "-simple -gpsr -memo");
			GPSRDerivTreeListener forest = new GPSRDerivTreeListener();
			GPSREventCollector collector = new GPSREventCollector();
			parser.addListener(forest);
			parser.addListener(collector);
			List<String> events = record(parser);
			graph(parser, tree);
			assertTrue(parser.parse("tree"));
			// Each of r, a and b may take its two subtrees in either order, giving 2 × 2 × 2 = 8
			// trees.
			assertEquals(8, forest.getRoot().numTrees());
			assertEquals(memo == 1, events.contains("MemoEvent"));
			StringWriter js = new StringWriter();
			new GPSRScriptCreator(new JSCreator(new PrintWriter(js))).create(collector.getEvents());
			assertEquals(memo == 1, js.toString().contains("memo("));
			// Compared after the loop: memoizing must take fewer steps.
			steps[memo] = parser.getSteps();
		}
		assertTrue(steps[1] < steps[0], () -> steps[1] + " steps, GPSR " + steps[0]);
	}

	@ParameterizedTest
	@CsvSource({ "-simple -gpsr", "-simple -gpsr -memo" })
	void multiParameterLooksEdgesUpAtEachOfItsNodes(String options) throws Exception {
		// after a(x, u) the second node of X is y in s1 and z in s2: one multi parameter, by which b is found
		String grammar = "grammar M types terminal q(3), a(2), b(2), c(1), d(1), e(2); nonterminal Z(0), S(1), X(2);"
			+ " start Z; rule top Z() ::= S(x); rule s1 S(x) ::= q(x, y, z) X(x, y) c(z);"
			+ " rule s2 S(x) ::= q(x, y, z) X(x, z) d(y); rule xr X(x, y) ::= a(x, u) b(y, w) e(w, u); end";
		GraphParser parser = generate(dir, grammar, options);
		for (String y : new String[] { "y", "z" }) {
			GPSRDerivTreeListener forest = new GPSRDerivTreeListener();
			parser.addListener(forest);
			// With y the b-edge starts at y and c(z) fits s1; with z it starts at z and d(y) fits
			// s2, so each graph has one derivation.
			graph(parser, "q(x,y,z) a(x,u) b(" + y + ",w) e(w,u) " + (y.equals("y") ? "c(z)" : "d(y)"));
			assertTrue(parser.parse(y), () -> parser.getMessages().toString());
			assertEquals(1, forest.getRoot().numTrees());
			// Drops this round's forest so the next round counts only its own trees.
			parser.removeAllListeners();
		}
	}

	@Test
	void memoizingParserWithoutMemos() throws Exception {
		GraphParser parser = generate(dir, "multi", "-simple -gpsr -memo");
		graph(parser, "e(3,1) e(0,2) f(0,1) e(0,1)");
		assertTrue(parser.parse("multi"), () -> parser.getMessages().toString());
		// This input accepts without storing a single memo.
		assertEquals(0, ((GPSRMemoParser<?>) parser).memoSize());
	}

	/**
	 * Counts how often one event class name was recorded.
	 */
	private static long count(List<String> events, String name) {
		return events.stream().filter(name::equals).count();
	}
}
