/*
 * Checks PSR parsers, both generated variants and one written by hand. Each CSV row generates,
 * compiles and loads a parser for an example grammar. The parser must accept the first graph, with
 * a derivation rooted in rule top and one terminal leaf per input edge. It must reject the second
 * graph with errors. The recorded event names must also split into steps that each hold one
 * action. A hand-written parser shows how a reduce without a goto ends a parse.
 */
package de.gardalix.inf2.grappa.parser;

import de.gardalix.inf2.grappa.parser.events.PSREventCollector;
import de.gardalix.inf2.grappa.parser.graph.ConsumableAlphabet;
import de.gardalix.inf2.grappa.parser.graph.ConsumableEdgeLabel;
import de.gardalix.inf2.grappa.parser.graph.ConsumableGraph;
import de.gardalix.inf2.grappa.parser.psr.PSRDerivGraphListener;
import de.gardalix.inf2.grappa.parser.psr.PSRParser;
import de.gardalix.inf2.grappa.parser.psr.PSRState;
import de.gardalix.inf2.grappa.parser.psr.Reducer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static de.gardalix.inf2.grappa.parser.GeneratedParsers.graph;
import static de.gardalix.inf2.grappa.parser.GeneratedParsers.generate;
import static de.gardalix.inf2.grappa.parser.GeneratedParsers.record;
import static de.gardalix.inf2.grappa.parser.GeneratedParsers.xml;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PSRParserTest {
	@TempDir
	Path dir;

	/**
	 * Columns: expected class, example grammar, generator options ('' for none), an accepted graph
	 * and a rejected graph, both in the notation of graph().
	 */
	@ParameterizedTest
	@CsvSource({
		"AnBn_lPSRParser, anbn, '', a a b b, a b b",
		"AnBn_lpPSRParser, anbn, -params, a a a b b b, a a b",
		"AnBn_sPSRParser, anbn, -simple, a b, b a",
		"AnBn_spPSRParser, anbn, -simple -params, a a b b, a a b b b",
		"L_lPSRParser, loops, '', 'a(1,2) l(0,0) a(0,1)', 'a(0,1) l(1,1) a(1,2)'",
		"Multi_lPSRParser, multi, '', 'e(3,1) e(0,2) f(0,1) e(0,1)', 'f(0,1) e(0,1) e(0,2)'",
		"Multi_NoHash_spPSRParser, multi, -simple -params -nohash, 'e(3,1) e(0,2) f(0,1) e(0,1)', 'f(0,1) e(0,1) e(0,2)'",
	})
	void generatedParserParses(String parserClass, String grammar, String options, String in, String out) throws Exception {
		GraphParser parser = generate(dir, grammar, options);
		assertEquals(parserClass, parser.getClass().getName());
		PSRDerivGraphListener deriv = new PSRDerivGraphListener();
		PSREventCollector collector = new PSREventCollector();
		parser.addListener(deriv);
		parser.addListener(collector);
		List<String> events = record(parser);
		graph(parser, in);
		assertTrue(parser.parse("in"), () -> parser.getMessages().toString());
		assertEquals("top", deriv.getRoot().asNonterminal().getRule());
		// Only Multi_lPSRParser emits a separate graph class next to the parser.
		assertEquals(parserClass.equals("Multi_lPSRParser"), dir.resolve("Multi_lPSRGraph.java").toFile().exists());
		// Chains like "a a b b" have one edge per word, so four terminal leaves are expected.
		assertEquals(in.split(" ").length, terminals(deriv.getRoot()));
		assertTrue(xml(collector.getEvents()).contains("psrAccept"));
		assertStepsHoldOneAction(events);

		graph(parser, out);
		assertFalse(parser.parse("out"));
		assertTrue(parser.getMessages().numErrors() > 0);
	}

	/**
	 * Leaves count one and inner nodes sum their children, so the result is the number of terminal
	 * edges the derivation uses.
	 */
	private static int terminals(DGNode<?> n) {
		return n.isTerminal() ? 1 : n.getChildren().stream().mapToInt(PSRParserTest::terminals).sum();
	}

	/**
	 * The order the PSR event collector relies on: each step holds exactly one shift, one reduce
	 * followed by its goto, or one accept.
	 */
	private static void assertStepsHoldOneAction(List<String> events) {
		// Splitting at "BeginStepEvent " leaves one piece per step, plus a first piece before any
		// step.
		String all = String.join(" ", events);
		for (String step : all.split("BeginStepEvent ")) {
			if (step.startsWith("InitEvent"))
				continue;
			// Trailing events such as TerminationEvent are cut off at EndStepEvent; a step without
			// EndStepEvent makes substring throw.
			String actions = step.substring(0, step.indexOf(" EndStepEvent"));
			assertTrue(Arrays.asList("ShiftEvent", "ReduceEvent GotoEvent", "AcceptEvent").contains(actions), all);
		}
	}

	@Test
	void missingStartNodeFailsWithoutSteps() throws Exception {
		// In anbn the start node x must leave by an a-edge; the input "b b" has none.
		GraphParser parser = generate(dir, "anbn", "");
		PSREventCollector collector = new PSREventCollector();
		parser.addListener(collector);
		List<String> events = record(parser);
		graph(parser, "b b");
		assertFalse(parser.parse("b2"));
		assertTrue(parser.getMessages().toString().contains("Cannot identify start node x"));
		// No InitEvent and no step is expected, only the termination.
		assertEquals(Collections.singletonList("TerminationEvent"), events);
		assertTrue(xml(collector.getEvents()).contains("psrTerminate"));
	}

	/**
	 * A parser by hand: q0 shifts an a-edge to q1, q1 reduces it to N, and q0 has no goto on N.
	 */
	static class NoGotoParser extends PSRParser {
		/**
		 * Both labels visit one node.
		 */
		static final ConsumableEdgeLabel A = new ConsumableEdgeLabel("a", 1);
		static final ConsumableEdgeLabel N = new ConsumableEdgeLabel("N", 1);
		static final ConsumableAlphabet ALPHABET = new ConsumableAlphabet(Collections.singletonList(() -> "node"), Arrays.asList(A, N));
		/**
		 * Set by makeGraph and read by q0 when it looks for an a-edge.
		 */
		private ConsumableGraph graph;
		/**
		 * Reduces by rule r to an N-edge, returning true for the action it took.
		 */
		private final PSRState q1 = new PSRState(1, 0) {
			public List<ConsumableGraph.Node> getAllParams() {
				return Collections.emptyList();
			}

			protected boolean action() {
				reduce(new Reducer("r", 1), makeEdge(N, relative(0, 0)));
				return true;
			}
		};
		/**
		 * Shifts any unconsumed a-edge to q1, returning false when none is left.
		 */
		private final PSRState q0 = new PSRState(0, 0) {
			public List<ConsumableGraph.Node> getAllParams() {
				return Collections.emptyList();
			}

			protected boolean action() {
				ConsumableGraph.Edge cand = graph.anyUnconsumedEdge(A);
				if (cand != null) {
					shift(cand, q1);
					return true;
				}
				return false;
			}
		};

		public ConsumableGraph getGraph() {
			return graph;
		}

		public ConsumableGraph makeGraph() {
			return graph = new ConsumableGraph(ALPHABET);
		}

		public ConsumableAlphabet getAlphabet() {
			return ALPHABET;
		}

		/**
		 * No start nodes, so the parse starts directly in q0.
		 */
		protected ConsumableGraph.Node[] identifyStartNodes() {
			return new ConsumableGraph.Node[0];
		}

		protected PSRState getStartState() {
			return q0;
		}
	}

	@Test
	void reduceWhoseGotoFailsEndsTheParse() throws Exception {
		NoGotoParser parser = new NoGotoParser();
		PSREventCollector collector = new PSREventCollector();
		parser.addListener(collector);
		List<String> events = record(parser);
		ConsumableGraph g = parser.makeGraph();
		// A single a-edge: step 1 shifts it, step 2 reduces it to N, and q0 then finds no goto on
		// N.
		g.addEdge("e", "a", Collections.singletonList(g.addNode("n", "node")));
		assertFalse(parser.parse("g"));
		assertEquals("[No goto on N(n) in state q0() at step 2]", parser.getMessages().getMsgList().toString());
		// The failed goto is followed by neither GotoEvent nor EndStepEvent.
		assertEquals(Arrays.asList("InitEvent", "BeginStepEvent", "ShiftEvent", "EndStepEvent", "BeginStepEvent",
			"ReduceEvent", "TerminationEvent"), events);
		String xml = xml(collector.getEvents());
		// The collected XML holds the shift but not the reduce of the unfinished step.
		assertTrue(xml.contains("psrShift") && !xml.contains("psrReduce") && xml.contains("psrTerminate"), xml);
	}
}
