package de.gardalix.inf2.grappa.generator.common;

import de.gardalix.inf2.grappa.chr.Node;
import de.gardalix.inf2.grappa.chr.WEdge;
import de.gardalix.inf2.grappa.util.datastructure.Vector;
import de.gardalix.inf2.grappa.util.parikh.SimpleSemilinearSet;

import java.io.PrintStream;

/**
 * How a parser identifies start node {@code node}: by its Parikh image, the edges visiting it,
 * which lies in {@code context} and never in {@code otherContext}, the images other nodes of its
 * label may have.
 */
public class StartNodeSpec {
	private final Node node;
	private final SimpleSemilinearSet<WEdge> context;
	private final SimpleSemilinearSet<WEdge> otherContext;
	private final PrintStream out;

	public StartNodeSpec(Node node, SimpleSemilinearSet<WEdge> context,
			SimpleSemilinearSet<WEdge> otherContext, PrintStream out) {
		this.node = node;
		this.context = context;
		this.otherContext = otherContext;
		this.out = out;
	}

	public Node getNode() {
		return node;
	}

	public SimpleSemilinearSet<WEdge> getContext() {
		return context;
	}

	/** The same criteria for another node */
	public StartNodeSpec forNode(Node n) {
		return new StartNodeSpec(n, context, otherContext, out);
	}

	/** The criteria that hold for both specs: the union of the contexts and of the other contexts */
	public StartNodeSpec join(StartNodeSpec other) {
		return new StartNodeSpec(node, context.union(other.context),
				otherContext.union(other.otherContext), out);
	}

	/** Whether no image of the context is an image of other nodes; else prints one that is */
	public boolean isDisjoint() {
		Vector<WEdge> common = context.commonElement(otherContext);
		if (common != null)
			out.printf("   Node %s (%s): %s is also the image of another node.\n", node,
					node.getLabel(), common);
		return common == null;
	}

	@Override
	public String toString() {
		return node + ": " + context;
	}
}
