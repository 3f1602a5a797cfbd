package de.gardalix.inf2.grappa.parser.psr;

import de.gardalix.inf2.grappa.graph.INode;
import de.gardalix.inf2.grappa.parser.NonterminalDGNode;
import de.gardalix.inf2.grappa.parser.graph.ConsumableGraph;

import java.util.List;
import java.util.stream.Collectors;

/**
 * A state of a PSR automaton. One instance serves every stack entry of its state; the parameters
 * live in the parser's stack.
 */
public abstract class PSRState {
	private final int no;
	private final int numParams;

	public PSRState(int no, int numParams) {
		this.no = no;
		this.numParams = numParams;
	}

	public int getIndex() {
		return no;
	}

	public int getNumParams() {
		return numParams;
	}

	/**
	 * The parameters of the topmost stack entry of this state.
	 */
	public abstract List<? extends INode> getAllParams();

	/**
	 * Shifts, reduces or accepts; false if no action applies.
	 */
	protected abstract boolean action();

	/**
	 * Goes on with the nonterminal edge just reduced; false if this state cannot.
	 */
	public boolean goTo(NonterminalDGNode<ConsumableGraph.Node> dgNode) {
		return false;
	}

	public String shortName() {
		return "q" + no;
	}

	public String longName() {
		return getAllParams().stream().map(String::valueOf).collect(Collectors.joining(",", shortName() + "(", ")"));
	}

	@Override
	public String toString() {
		return shortName();
	}
}
