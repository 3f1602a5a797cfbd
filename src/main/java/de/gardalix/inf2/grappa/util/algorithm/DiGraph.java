package de.gardalix.inf2.grappa.util.algorithm;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * A directed graph over nodes compared by {@code equals}.
 */
public class DiGraph<N> {
	private final Map<N, Set<N>> successors = new LinkedHashMap<>();

	public void addNode(N n) {
		successors.computeIfAbsent(n, x -> new LinkedHashSet<>());
	}

	/** Adds an edge, and its nodes where they are missing. */
	public void addEdge(N from, N to) {
		addNode(to);
		successors.computeIfAbsent(from, x -> new LinkedHashSet<>()).add(to);
	}

	/** the nodes reachable from {@code start} by zero or more edges */
	public Set<N> reachableFrom(N start) {
		Set<N> reached = new LinkedHashSet<>();
		Deque<N> todo = new ArrayDeque<>();
		reached.add(start);
		todo.push(start);
		while (!todo.isEmpty()) {
			for (N m : successors.getOrDefault(todo.pop(), Collections.emptySet())) {
				if (reached.add(m))
					todo.push(m);
			}
		}
		return reached;
	}
}
