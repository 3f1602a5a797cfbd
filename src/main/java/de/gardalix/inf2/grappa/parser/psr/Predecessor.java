package de.gardalix.inf2.grappa.parser.psr;

import de.gardalix.inf2.grappa.graph.IEdge;
import de.gardalix.inf2.grappa.graph.INode;
import de.gardalix.inf2.grappa.parser.DGNode;

/**
 * A GSS edge back to the state below, labelled with the derivation of the edge in between: a
 * fresh terminal node for a shift, a nonterminal node for a goto.
 */
public class Predecessor<N extends INode> {
	public DGNode<N> dgNode;
	public final GPSRState<N> state;

	public Predecessor(IEdge<N> edge, GPSRState<N> state) {
		this(new DGNode.Terminal<>(edge), state);
	}

	public Predecessor(DGNode<N> dgNode, GPSRState<N> state) {
		this.dgNode = dgNode;
		this.state = state;
	}

	/**
	 * Packs another derivation of the same edge into a choice.
	 */
	void pack(DGNode<N> alternative) {
		dgNode = DGNode.pack(dgNode, alternative);
	}
}
