package de.gardalix.inf2.grappa.util.algorithm;

import de.gardalix.inf2.grappa.graphml.GraphML;
import de.gardalix.inf2.grappa.graphml.GraphMLNode;
import de.gardalix.inf2.grappa.graphml.GraphMLProvider;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/**
 * The strongly connected components of a directed graph (Tarjan), in reverse topological
 * order: a component comes after every component reachable from it, so the last one has no
 * incoming edges from other components. Successors outside the given nodes are ignored.
 */
public class SCComponents<N> implements GraphMLProvider<N> {
	private final Set<N> nodes = new LinkedHashSet<>();
	private final Function<N, ? extends Iterable<N>> successors;
	private final List<List<N>> components = new ArrayList<>();

	private final Map<N, Integer> index = new HashMap<>();
	private final Map<N, Integer> lowLink = new HashMap<>();
	private final Deque<N> stack = new ArrayDeque<>();
	private final Set<N> onStack = new LinkedHashSet<>();

	public SCComponents(Iterable<N> nodes, Function<N, ? extends Iterable<N>> successors) {
		nodes.forEach(this.nodes::add);
		this.successors = successors;
		for (N n : this.nodes) {
			if (!index.containsKey(n))
				visit(n);
		}
	}

	/** Tarjan's algorithm with an explicit call stack of successor iterators. */
	private void visit(N root) {
		Deque<N> callNodes = new ArrayDeque<>();
		Deque<Iterator<N>> callIts = new ArrayDeque<>();
		enter(root, callNodes, callIts);
		while (!callNodes.isEmpty()) {
			N v = callNodes.peek();
			Iterator<N> it = callIts.peek();
			if (it.hasNext()) {
				N w = it.next();
				if (!nodes.contains(w))
					continue;
				if (!index.containsKey(w))
					enter(w, callNodes, callIts);
				else if (onStack.contains(w))
					lowLink.put(v, Math.min(lowLink.get(v), index.get(w)));
				continue;
			}
			callNodes.pop();
			callIts.pop();
			if (!callNodes.isEmpty()) {
				N parent = callNodes.peek();
				lowLink.put(parent, Math.min(lowLink.get(parent), lowLink.get(v)));
			}
			if (lowLink.get(v).equals(index.get(v))) {
				List<N> component = new ArrayList<>();
				N w;
				do {
					w = stack.pop();
					onStack.remove(w);
					component.add(w);
				} while (!w.equals(v));
				Collections.reverse(component);
				components.add(component);
			}
		}
	}

	private void enter(N v, Deque<N> callNodes, Deque<Iterator<N>> callIts) {
		index.put(v, index.size());
		lowLink.put(v, index.get(v));
		stack.push(v);
		onStack.add(v);
		callNodes.push(v);
		callIts.push(successors.apply(v).iterator());
	}

	/** the components, those reached from a component before it */
	public List<List<N>> getComponents() {
		return components;
	}

	/** the graph, with the nodes of components of more than one node in another colour */
	@Override
	public GraphML<N> toGraphML() {
		GraphML<N> gml = new GraphML<>();
		for (List<N> c : components) {
			for (N n : c) {
				GraphMLNode node = gml.addNode(n).setLabel(String.valueOf(n));
				if (c.size() > 1)
					node.setFillColor("#ffa0a0");
			}
		}
		for (N n : nodes) {
			for (N m : successors.apply(n)) {
				if (nodes.contains(m))
					gml.addEdge(n, m);
			}
		}
		return gml;
	}
}
