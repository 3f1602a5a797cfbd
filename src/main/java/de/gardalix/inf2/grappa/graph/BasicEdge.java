/*
 * An edge with an optional name, a label and an ordered node list whose size gives the arity;
 * toString renders it as name=label(a, b), dropping the "name=" part when unnamed.
 */
package de.gardalix.inf2.grappa.graph;

import java.util.ArrayList;
import java.util.List;

public class BasicEdge<T extends INode> implements IEdge<T> {

	private final String name;
	private final IEdgeLabel label;
	private final List<T> nodes;
	
	public BasicEdge(IEdgeLabel label, List<? extends T> nodes) {
		// Leaves the name null, which toString then omits.
		this(null, label, nodes);
	}

	public BasicEdge(String name, IEdgeLabel label, List<? extends T> nodes) {
		this.name = name;
		this.label = label;
		// Later changes to the caller's list do not reach the edge, but getNodes hands out this
		// internal list itself.
		this.nodes = new ArrayList<>(nodes); // defensive copy
	}

	@Override
	public String getName() {
		return name;
	}
	
	@Override
	public IEdgeLabel getLabel() {
		return label;
	}

	@Override
	public List<T> getNodes() {
		return nodes;
	}
	
	@Override
	public T getNode(int index) {
		return nodes.get(index);
	}

	@Override
	public int arity() {
		return nodes.size();
	}
	
	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder();
		if (name != null) {
			buf.append(name).append("=");
		}
		buf.append(label.getName()).append("(");
		boolean first = true;
		for (T n : nodes) {
			// Separator goes before every node except the first, so two nodes print as "a, b".
			if (!first)
				buf.append(", ");
			first = false;
			buf.append(n);
		}
		buf.append(")");
		return buf.toString();
	}
}
