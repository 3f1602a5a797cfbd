/*
 * Checks the legacy text-grammar parser. Helpers feed it a file or a string, together with a
 * shared MessageBoard and Properties, and then inspect the Grammar, the options it stored and the
 * messages it collected. Grammars with errors come back as null, with every error reported with
 * its line and column, and the tests fix the exact order of the messages.
 */
package de.gardalix.inf2.grappa.generator.dsl.legacy;

import de.gardalix.inf2.grappa.chr.EdgeKind;
import de.gardalix.inf2.grappa.chr.Grammar;
import de.gardalix.inf2.grappa.chr.Node;
import de.gardalix.inf2.grappa.chr.Rule;
import de.gardalix.inf2.grappa.util.MessageBoard;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.*;

class CHRGrammarParserTest {
	/**
	 * Collects messages from every read in one test method.
	 */
	private final MessageBoard errors = new MessageBoard();
	/**
	 * Receives the options section, one property per name, values kept as written.
	 */
	private final Properties props = new Properties();

	/**
	 * Both overloads share errors and props, so a second read in one test would add to the same
	 * messages.
	 */
	private Grammar read(InputStream in) {
		return new CHRGrammarParser().parseFile(in, errors, props);
	}

	private Grammar read(String text) {
		return read(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
	}

	private List<String> messages() {
		return errors.getMsgList().stream().map(Object::toString).collect(Collectors.toList());
	}

	/**
	 * Prints like "[a(x,y), B(y,z), c(z,w)]".
	 */
	private static String rhs(Rule r) {
		return r.getRhs().getEdges().toString();
	}

	@Test
	void readsExampleGrammar() throws Exception {
		Grammar g;
		// Resolved against the working directory.
		try (InputStream in = new FileInputStream("examples/merging.grammar")) {
			g = read(in);
		}
		assertEquals("[]", messages().toString());
		assertEquals("ABC", g.getName());
		assertEquals("Z", g.getStart().getName());
		assertEquals(EdgeKind.TERMINAL, g.getAlphabet().getEdgeLabel("b", null).getKind());
		assertEquals(EdgeKind.NONTERMINAL, g.getAlphabet().getEdgeLabel("B", null).getKind());
		List<Rule> rules = g.getRules();
		assertEquals("[top, abc, more, empty]", rules.stream().map(Rule::getName).collect(Collectors.toList()).toString());
		assertEquals("Z", rules.get(0).getLhs().toString());
		// Created nodes are the right-hand nodes that the left-hand side does not visit, here x
		// and w.
		assertEquals("[x, w]", rules.get(0).getCreatedNodes().toString());
		assertEquals("[a(x,y), B(y,z), c(z,w)]", rhs(rules.get(1)));
		assertEquals("[y, z]", rules.get(1).getCreatedNodes().toString());
		assertEquals("B(x,y)", rules.get(2).getLhs().toString());
		assertEquals("[b(x,u), B(u,y)]", rhs(rules.get(2)));
		Rule empty = rules.get(3);
		assertEquals("[]", rhs(empty));
		List<Node> xy = empty.getLhs().getNodes();
		// The empty rule glues its two left-hand nodes together, so its merging predicate holds
		// for that pair.
		assertTrue(empty.getMerging().test(xy.get(0), xy.get(1)));
		assertTrue(rules.get(2).getMerging().isTrivial());
		// The example has no options section.
		assertTrue(props.isEmpty());
	}

	@Test
	void readsOptionsNodeTypesAndContextNodes() {
		// The block comment and the trailing // comment must be skipped without messages.
		Grammar g = read("/* options keep their text */ grammar G\n"
				+ "options s = \"r, q\"; n = 3; c = de.x.Y;\n"
				+ "types terminal e(2), l(1); nonterminal Z(0), T(1); node R, L;\n"
				+ "start Z;\n"
				+ "rule top Z() ::= l(r : R) T(r);\n"
				+ "rule grow T(x) node y : R ::= e(x, z : L) T(z) e(z, y); // y is a context node\n"
				+ "end");
		assertEquals("[]", messages().toString());
		// Quoted values keep their quotes and the comma inside them.
		assertEquals("\"r, q\"", props.getProperty("s"));
		assertEquals("3", props.getProperty("n"));
		assertEquals("de.x.Y", props.getProperty("c"));
		Rule grow = g.getRules().get(1);
		// "node y : R" after the lhs declares y as a context node of type R.
		assertEquals("[y]", grow.getContext().toString());
		assertEquals("R", grow.getContext().get(0).getLabel().getName());
		assertEquals("[z]", grow.getCreatedNodes().toString());
		assertEquals("L", grow.getCreatedNodes().get(0).getLabel().getName());
		// Lhs nodes without a type get the alphabet's default node label.
		assertSame(g.getAlphabet().getDefaultNodeLabel(), grow.getLhs().getNodes().get(0).getLabel());
		// The context node alone makes the grammar not context-free.
		assertFalse(g.isContextFree());
	}

	@Test
	void reportsDeclarationErrorsWithPositions() {
		assertNull(read("grammar G\n"
				+ "options a = 1; a = 2;\n"
				+ "types terminal t(2), t(1);\n"
				+ "  nonterminal Z(0), A(1), A(2); node N, N;\n"
				+ "start Z;\n"
				+ "end"));
		assertEquals(List.of(
				"line 2, column 16: duplicate option 'a'",
				"line 3, column 22: Edge label t has already been declared.",
				"line 4, column 27: Edge label A has already been declared.",
				"line 4, column 41: Node label N has already been declared."), messages());
	}

	@Test
	void reportsRuleErrorsWithPositions() {
		assertNull(read("grammar G\n"
				+ "types terminal t(2); nonterminal Z(0), A(1); node N;\n"
				+ "start Z;\n"
				+ "rule r1 Z() ::= q(x) t(x) Z();\n"
				+ "rule r2 t(x, y) ::= x = w;\n"
				+ "rule r3 A(x : N) ::= t(x, y : M);\n"
				+ "rule r4 A(x) node c : N, c ::= t(x, c : any);\n"
				+ "rule r5 A(x) ::= t(x, y : N) A(y : N) A(x : N);\n"
				+ "end"));
		assertEquals(List.of(
				"line 4, column 17: Edge label q has not been declared.",
				"line 4, column 22: Edge of type t expects 2 nodes, but got 1.",
				"line 4, column 27: Start edges must not occur in rhs.",
				"line 5, column 9: LHS edge must not be terminal.",
				"line 5, column 21: Node w has not been declared.",
				"line 6, column 11: Node type N must not be used for a node of the lhs edge.",
				"line 6, column 9: Edge of type A expects 1 nodes, but got 0.",
				"line 6, column 27: Node label M has not been declared.",
				"line 6, column 27: Created nodes must not have any node type.",
				"line 7, column 26: Context node c has already been declared.",
				"line 7, column 37: Explicit use of node type any is not permitted.",
				"line 7, column 37: Node c has already been declared with type N, which differs from any.",
				"line 7, column 37: Node label any has not been declared.",
				"line 8, column 32: WARNING: Node y has already been declared with type N. Node type N can be omitted here.",
				"line 8, column 41: Node x has already been declared with type node, which differs from N."), messages());
	}

	@Test
	void reportsBadStartLabel() {
		// t is terminal and visits one node, so both start checks fail at the same spot.
		assertNull(read("grammar G types terminal t(1); start t; end"));
		assertEquals(List.of(
				"line 1, column 32: Start label t must be nonterminal",
				"line 1, column 32: Start label t must not visit any nodes."), messages());
	}

	@Test
	void reportsSyntaxErrorWithPosition() {
		// The missing comma in t(x y) is reported at y, column 20; the empty types section gives
		// no message.
		assertNull(read("grammar G types start Z;\nrule r Z() ::= t(x y); end"));
		assertEquals(1, errors.numErrors());
		assertTrue(messages().get(0).contains("line 2, column 20"), messages().toString());
	}
}
