/*
 * Checks the and-or graph that counts terminal edges: or-nodes stand for edges, and-nodes for
 * sequences of children, and each node gets a Parikh image, the set of count vectors of terminal
 * edges it can derive. The helpers build one-node edges, register them in the shared graph g, and
 * build count vectors. Before a root's image is read they call addRoot, cleanUp and
 * computeParikhImages, in that order. The last test parses a small grammar instead and asks a
 * graph built with relevant nodes which edges are relevant.
 */
package de.gardalix.inf2.grappa.generator.common;

import de.gardalix.inf2.grappa.chr.Edge;
import de.gardalix.inf2.grappa.chr.EdgeKind;
import de.gardalix.inf2.grappa.chr.EdgeLabel;
import de.gardalix.inf2.grappa.chr.Grammar;
import de.gardalix.inf2.grappa.chr.Node;
import de.gardalix.inf2.grappa.chr.NodeLabel;
import de.gardalix.inf2.grappa.chr.TrivialGrammarManager;
import de.gardalix.inf2.grappa.chr.WEdge;
import de.gardalix.inf2.grappa.generator.common.graph.AnalysisGraph;
import de.gardalix.inf2.grappa.generator.common.graph.AnalysisNode;
import de.gardalix.inf2.grappa.generator.common.graph.OrNode;
import de.gardalix.inf2.grappa.generator.common.graph.OrNode.NodeKind;
import de.gardalix.inf2.grappa.generator.dsl.legacy.CHRGrammarParser;
import de.gardalix.inf2.grappa.util.MessageBoard;
import de.gardalix.inf2.grappa.util.datastructure.Vector;
import de.gardalix.inf2.grappa.util.parikh.SimpleSemilinearSet;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.Properties;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

class AndOrGraphTest {
	/**
	 * Built without the grammar-manager supplier that the relevance test passes. JUnit makes a new
	 * test instance per method, so each test starts from an empty graph.
	 */
	private final AnalysisGraph g = new AnalysisGraph(null);
	/**
	 * The single node every helper edge visits, so helper edges differ only in label and kind.
	 */
	private final Node n = new NodeLabel("node").newInstance("n");
	private final Set<Node> none = Collections.emptySet();

	/**
	 * Wraps an arity-1 edge on n in a DOWN or-node and registers it. The new node is returned
	 * whatever addOrNode answers, so callers use each label only once per test.
	 */
	private OrNode node(EdgeKind kind, String label) {
		Edge e = new Edge(new EdgeLabel(kind, label, 1), Collections.singletonList(n));
		OrNode or = new OrNode(NodeKind.DOWN, e, none, none);
		g.addOrNode(or);
		return or;
	}

	/**
	 * Adds one unit vector per leaf to the null vector, so repeats add up: vector(a, a, b) counts
	 * a twice and b once, and vector() is the null vector, i.e. no terminals.
	 */
	private static Vector<WEdge> vector(OrNode... leaves) {
		Vector<WEdge> v = Vector.nullVector();
		for (OrNode l : leaves)
			v = v.plus(new Vector<>(l.getEdge().wrap()));
		return v;
	}

	/**
	 * Roots registered earlier in a test, such as deadRoot, stay roots for the clean-up.
	 */
	private SimpleSemilinearSet<WEdge> image(OrNode root) {
		g.addRoot(root);
		g.cleanUp();
		g.computeParikhImages();
		return root.getParikhImage();
	}

	@Test
	void equalOrNodesAreRegisteredOnce() {
		Edge e = new Edge(new EdgeLabel(EdgeKind.NONTERMINAL, "X", 1), Collections.singletonList(n));
		OrNode first = new OrNode(NodeKind.DOWN, e, none, none);
		// null means the node was new.
		assertNull(g.addOrNode(first));
		// A copy built from a fresh Edge with equal label and nodes gets back the first node, so
		// registration compares by value and not by identity.
		assertSame(first, g.addOrNode(new OrNode(NodeKind.DOWN, new Edge(e.getLabel(), e.getNodes()), none, none)));
		assertNull(g.addOrNode(new OrNode(NodeKind.DOWN, e, Collections.singleton(n), none)));
		assertNull(g.addOrNode(new OrNode(NodeKind.FOLLOW, e, none, none)));
		assertSame(g.makeEpsNode(), g.makeEpsNode());
	}

	@Test
	void imagesOfAlternativesSequencesAndCycles() {
		OrNode a = node(EdgeKind.TERMINAL, "a"), b = node(EdgeKind.TERMINAL, "b");
		// X -> a X | b: one b after any number of a's
		OrNode x = node(EdgeKind.NONTERMINAL, "X");
		// x is its own child here, so its image comes from a cycle and not from a finite tree.
		x.addChild(g.andNode(null, Arrays.asList(a, x)));
		x.addChild(g.andNode(null, Collections.singletonList(b)));
		// Y -> Y Y | b: at least one b
		OrNode y = node(EdgeKind.NONTERMINAL, "Y");
		y.addChild(g.andNode(null, Arrays.asList(y, y)));
		y.addChild(g.andNode(null, Collections.singletonList(b)));
		// Z -> X (Y | eps)
		OrNode opt = node(EdgeKind.NONTERMINAL, "O");
		opt.addChild(g.andNode(null, Collections.singletonList(y)));
		// The eps alternative lets O add nothing, so Z's image holds X's vectors alone.
		opt.addChild(g.andNode(null, Collections.singletonList(g.makeEpsNode())));
		OrNode z = node(EdgeKind.NONTERMINAL, "Z");
		z.addChild(g.andNode(null, Arrays.asList(x, opt)));

		SimpleSemilinearSet<WEdge> img = image(z);
		// Traces: b and a a b come from X with O empty; a b b b is X giving a b plus Y giving b b.
		for (Vector<WEdge> v : Arrays.asList(vector(b), vector(a, a, b), vector(a, b, b, b)))
			assertTrue(img.contains(v), v.toString());
		// Neither is derivable, because X needs exactly one b.
		for (Vector<WEdge> v : Arrays.asList(vector(), vector(a)))
			assertFalse(img.contains(v), v.toString());
		assertTrue(x.getParikhImage().contains(vector(a, a, b)));
		assertFalse(x.getParikhImage().contains(vector(a, b, b)));
		assertTrue(y.getParikhImage().contains(vector(b, b, b)));
		assertFalse(y.getParikhImage().contains(vector()));
	}

	@Test
	void cleanUpDropsAlternativesWithoutDerivationAndUnreachableNodes() {
		OrNode a = node(EdgeKind.TERMINAL, "a");
		// D gets no children, so any alternative that uses it has no derivation.
		OrNode dead = node(EdgeKind.NONTERMINAL, "D");
		OrNode unreachable = node(EdgeKind.TERMINAL, "u");
		OrNode x = node(EdgeKind.NONTERMINAL, "X");
		x.addChild(g.andNode(null, Collections.singletonList(a)));
		// This second alternative uses D and should vanish in the clean-up.
		x.addChild(g.andNode(null, Arrays.asList(a, dead)));

		// a root without derivation keeps its children
		AnalysisNode deadRoot = g.andNode(null, Arrays.asList(a, dead));
		g.addRoot(deadRoot);

		SimpleSemilinearSet<WEdge> img = image(x);
		assertEquals(1, x.getChildren().size());
		// Two and-nodes remain: x's [a] alternative and deadRoot.
		assertEquals(2, g.getAndNodes().size());
		assertTrue(deadRoot.getParikhImage().isEmpty());
		// u was registered but no root reaches it.
		assertFalse(g.getOrNodes().contains(unreachable));
		// After the clean-up, x derives only the single terminal a.
		assertEquals(Collections.singleton(vector(a)), img.getTips());
	}

	@Test
	void edgesAreRelevantIfTheyVisitOrMayUseARelevantNode() {
		String text = "grammar G types terminal e(2); nonterminal Z(0), A(1), B(1); start Z;\n"
				+ "rule top Z() ::= A(x) B(y);\n"
				+ "rule a A(x) node c ::= e(x, c);\n"
				+ "rule b B(x) ::= e(x, y);\nend\n";
		Grammar grammar = new CHRGrammarParser().parseFile(
				new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), new MessageBoard(), new Properties());
		// x is the first node of the top rule's right-hand side, A(x) B(y); it becomes the only
		// relevant node.
		Node x = grammar.getRules().get(0).getRhs().getNodes().get(0);
		AnalysisGraph rel = new AnalysisGraph(() -> new TrivialGrammarManager(grammar), Collections.singleton(x));
		EdgeLabel e = grammar.getAlphabet().getEdgeLabel("e", null);
		EdgeLabel b = grammar.getAlphabet().getEdgeLabel("B", null);
		EdgeLabel a = grammar.getAlphabet().getEdgeLabel("A", null);
		// Visits x directly.
		assertTrue(rel.isRelevant(new Edge(e, Arrays.asList(Node.UNKNOWN, x))));
		assertFalse(rel.isRelevant(new Edge(e, Arrays.asList(Node.UNKNOWN, Node.UNKNOWN))));
		// B's rule only creates its second node, so a B-edge on an unknown node is not expected to
		// reach x.
		assertFalse(rel.isRelevant(new Edge(b, Collections.singletonList(Node.UNKNOWN))));
		// A's rule takes the context node c, which may be bound to x, so an A-edge counts even on
		// an unknown node.
		assertTrue(rel.isRelevant(new Edge(a, Collections.singletonList(Node.UNKNOWN))));
	}
}
