package de.gardalix.inf2.grappa.chr;

import de.gardalix.inf2.grappa.util.CollectionUtil;
import de.gardalix.inf2.grappa.util.datastructure.EqRel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * A rule {@code lhs + {context} ::= rhs}, whose rhs nodes may be merged by
 * equations. The rhs nodes that are neither lhs nor context nodes are the
 * nodes created by the rule.
 */
public class Rule {

	private final String name;
	private final Edge lhs;
	private final List<Node> context;
	private final Graph rhs;
	private final EqRel<Node> merging;
	private final List<Node> createdNodes;

	public Rule(String name, Edge lhs, List<Node> context, Graph rhs, EqRel<Node> merging) {
		this.name = name;
		this.lhs = lhs;
		this.context = Collections.unmodifiableList(new ArrayList<>(context));
		this.rhs = rhs;
		this.merging = merging;
		this.createdNodes = Collections.unmodifiableList(rhs.getNodes().stream()
				.filter(n -> !context.contains(n) && !lhs.getNodes().contains(n)).collect(Collectors.toList()));
	}

	/** A rule without equations; its rhs holds the context and lhs nodes. */
	public Rule(String name, Edge lhs, List<Node> context, List<Edge> rhsEdges) {
		this(name, lhs, context, new Graph(CollectionUtil.concat(context, lhs.getNodes()), rhsEdges),
				EqRel.fineEqRel());
	}

	public String getName() {
		return name;
	}

	public Edge getLhs() {
		return lhs;
	}

	public List<Node> getContext() {
		return context;
	}

	public Graph getRhs() {
		return rhs;
	}

	public List<Node> getCreatedNodes() {
		return createdNodes;
	}

	public EqRel<Node> getMerging() {
		return merging;
	}

	/** @return e.g. {@code A(x,y) + {c} ::= a(x,z) B(z,y) x = c} */
	public String plain() {
		StringBuilder b = new StringBuilder(lhs.toString());
		if (!context.isEmpty())
			CollectionUtil.addString(b, context, " + {", ",", "}");
		b.append(" ::=");
		if (rhs.getEdges().isEmpty())
			b.append(" <>");
		rhs.getEdges().forEach(e -> b.append(' ').append(e));
		for (Set<Node> eqClass : merging.getEqClasses()) // in rhs order, for stable output
			CollectionUtil.addString(b, CollectionUtil.intersection(rhs.getNodes(), eqClass), " ", " = ", "");
		return b.toString();
	}

	/** @return the name, the rule and its created nodes */
	public String verbose() {
		String created = createdNodes.isEmpty() ? "" : CollectionUtil.mkString(createdNodes, "  creates {", ",", "}");
		return name + ": " + plain() + created;
	}

	@Override
	public String toString() {
		return verbose();
	}
}
