package de.gardalix.inf2.grappa.parser.psr;

import de.gardalix.inf2.grappa.graph.INode;
import de.gardalix.inf2.grappa.parser.DGNode;

/**
 * Collects the derivation forest of a GPSR parse: the root of the only accept, or a choice
 * between the roots of several.
 */
public class GPSRDerivTreeListener implements GPSRParserEventListener {
	private DGNode<INode> root;
	private boolean initialized;

	public boolean hasBeenInitialized() {
		return initialized;
	}

	public DGNode<INode> getRoot() {
		return root;
	}

	@Override
	public void processEvent(GPSRParserEvent.InitEvent e) {
		root = null;
		initialized = true;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void processEvent(GPSRParserEvent.AcceptEvent e) {
		DGNode<INode> r = (DGNode<INode>) e.root;
		root = root == null ? r : DGNode.pack(root, r);
	}
}
