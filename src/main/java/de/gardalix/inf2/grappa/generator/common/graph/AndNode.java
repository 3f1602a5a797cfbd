package de.gardalix.inf2.grappa.generator.common.graph;

import de.gardalix.inf2.grappa.chr.Rule;
import de.gardalix.inf2.grappa.chr.WEdge;
import de.gardalix.inf2.grappa.util.parikh.SimpleSemilinearSet;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

/**
 * A rule application (or, without a rule, the end of the derivation at the start edge): all
 * children are derived together.
 */
public class AndNode extends AnalysisNode {
	private final Rule rule;
	private final List<OrNode> children;
	final Set<OrNode> parents = new LinkedHashSet<>();

	AndNode(Rule rule, List<OrNode> children) {
		this.rule = rule;
		this.children = new ArrayList<>(children);
	}

	/** The applied rule, or null */
	public Rule getRule() {
		return rule;
	}

	@Override
	public List<OrNode> getChildren() {
		return children;
	}

	@Override
	public Set<OrNode> getParents() {
		return parents;
	}

	@Override
	boolean isLeaf() {
		return children.isEmpty();
	}

	@Override
	SimpleSemilinearSet<WEdge> image(Function<AnalysisNode, SimpleSemilinearSet<WEdge>> childImage) {
		SimpleSemilinearSet<WEdge> result = SimpleSemilinearSet.nullVectorSet();
		for (OrNode c : children)
			result = result.plus(childImage.apply(c));
		return result;
	}

	@Override
	public String toString() {
		return rule == null ? "-" : rule.getName();
	}
}
