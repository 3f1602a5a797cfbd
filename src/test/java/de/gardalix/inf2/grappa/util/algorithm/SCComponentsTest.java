/*
 * Checks that strongly connected components come out with the components they reach listed first.
 * It also checks DiGraph reachability when nodes are Left and Right values that are re-created on
 * every call.
 */
package de.gardalix.inf2.grappa.util.algorithm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;
import java.util.Set;

import de.gardalix.inf2.grappa.util.datastructure.Either;
import de.gardalix.inf2.grappa.util.datastructure.Left;
import de.gardalix.inf2.grappa.util.datastructure.Right;
import org.junit.jupiter.api.Test;

class SCComponentsTest {

	@Test
	void componentsReachedComeFirst() {
		// 1 -> {2,3} cycle -> 4 <-> 5; 9 is outside the node set
		Map<Integer, List<Integer>> succ = Map.of(1, List.of(2), 2, List.of(3, 9), 3, List.of(2, 4),
				4, List.of(5), 5, List.of(4));
		// The node list is given in a scrambled order, and successors are looked up through
		// Map.get. The node 9 appears only as a successor, and no component is expected to contain
		// it.
		SCComponents<Integer> scc = new SCComponents<>(List.of(3, 1, 5, 2, 4), succ::get);
		List<List<Integer>> cs = scc.getComponents();
		assertEquals(3, cs.size(), cs.toString());
		// {4,5} reaches nothing outside itself and comes first, then {2,3}, which reaches it, then
		// 1.
		assertEquals(Set.of(4, 5), Set.copyOf(cs.get(0)));
		assertEquals(Set.of(2, 3), Set.copyOf(cs.get(1)));
		assertEquals(List.of(1), cs.get(2));
	}

	@Test
	void reachabilityOverValueNodes() {
		// the pattern of the grammar graph: labels (Left) and rules (Right), re-created per edge
		DiGraph<Either<String, String>> g = new DiGraph<>();
		g.addNode(new Left<>("S"));
		// Edges name nodes that were never added, using new instances each time, so nodes have to
		// be matched by equality rather than identity.
		g.addEdge(new Left<>("S"), new Right<>("r1"));
		g.addEdge(new Right<>("r1"), new Left<>("A"));
		g.addEdge(new Left<>("A"), new Right<>("r2"));
		g.addEdge(new Left<>("B"), new Right<>("r3"));
		// The result includes the start node itself; B and r3 are not reachable from r1.
		assertEquals(Set.of(new Right<>("r1"), new Left<>("A"), new Right<>("r2")),
				g.reachableFrom(new Right<>("r1")));
		// r2 has no outgoing edge, so only r2 itself is reachable.
		assertEquals(Set.of(new Right<>("r2")), g.reachableFrom(new Right<>("r2")));
	}
}
