package de.gardalix.inf2.grappa.chr;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * A mapping of nodes, extended to edges and graphs. A node without an image
 * set explicitly gets the mapping's default image once, and keeps it.
 */
public class GraphMapping {

	private final Map<Node, Node> map = new HashMap<>();
	private final Function<Node, Node> defaultImage;

	private GraphMapping(Function<Node, Node> defaultImage) {
		this.defaultImage = defaultImage;
	}

	/** @return a mapping whose unmapped nodes get fresh copies; {@code UNKNOWN} stays */
	public static GraphMapping newInjectiveMapping() {
		return new GraphMapping(n -> n.isUnknown() ? n : n.getLabel().newInstance(n.getName()));
	}

	/** @return a mapping whose unmapped nodes become {@code UNKNOWN} */
	public static GraphMapping newUnknownMapping() {
		return new GraphMapping(n -> Node.UNKNOWN);
	}

	public void setImage(Node from, Node to) {
		map.put(from, to);
	}

	/** Maps the nodes of {@code from} to those of {@code to} at the same arms. */
	public void setImage(Edge from, Edge to) {
		for (int i = 0; i < from.getNodes().size(); i++)
			setImage(from.getNodes().get(i), to.getNodes().get(i));
	}

	public boolean hasImage(Node n) {
		return map.containsKey(n);
	}

	public Node image(Node n) {
		return map.computeIfAbsent(n, defaultImage);
	}

	public Edge image(Edge e) {
		return new Edge(e.getLabel(), image(e.getNodes()));
	}

	public Graph image(Graph g) {
		return new Graph(image(g.getNodes()), g.getEdges().stream().map(this::image).collect(Collectors.toList()));
	}

	public List<Node> image(Collection<Node> nodes) {
		return nodes.stream().map(this::image).collect(Collectors.toList());
	}
}
