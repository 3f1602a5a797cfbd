package de.gardalix.inf2.grappa.parser.psr;

import de.gardalix.inf2.grappa.parser.graph.ConsumableGraph;

import java.util.Collections;
import java.util.List;

/**
 * A reduction of a PSR state: the rule and the number of stack entries it pops. Generated states
 * override the created and context nodes, which are read before popping.
 */
public class Reducer {
	private final String ruleName;
	private final int popLen;

	public Reducer(String ruleName, int popLen) {
		this.ruleName = ruleName;
		this.popLen = popLen;
	}

	public String getRuleName() {
		return ruleName;
	}

	public int getPopLen() {
		return popLen;
	}

	public List<ConsumableGraph.Node> getCreated() {
		return Collections.emptyList();
	}

	public List<ConsumableGraph.Node> getContext() {
		return Collections.emptyList();
	}
}
