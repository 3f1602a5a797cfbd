package de.gardalix.inf2.grappa.generator.common.graph;

import de.gardalix.inf2.grappa.chr.WEdge;
import de.gardalix.inf2.grappa.util.parikh.SimpleSemilinearSet;

import java.util.Collection;
import java.util.List;
import java.util.function.Function;

/**
 * A node of an and/or graph: an {@link OrNode} stands for the alternative derivations of an edge
 * (or of a context), an {@link AndNode} for one rule application whose children are all derived.
 */
public abstract class AnalysisNode {
	private SimpleSemilinearSet<WEdge> parikhImage;

	public abstract List<? extends AnalysisNode> getChildren();

	public abstract Collection<? extends AnalysisNode> getParents();

	/** This node as an and node */
	public AndNode and() {
		return (AndNode) this;
	}

	/**
	 * The Parikh image of the terminal edges derivable from this node, available after
	 * {@link AndOrGraph#computeParikhImages()}
	 */
	public SimpleSemilinearSet<WEdge> getParikhImage() {
		return parikhImage;
	}

	void setParikhImage(SimpleSemilinearSet<WEdge> parikhImage) {
		this.parikhImage = parikhImage;
	}

	/** Whether this node has a derivation without any children */
	abstract boolean isLeaf();

	/** The Parikh image of this node, given the images of its children */
	abstract SimpleSemilinearSet<WEdge> image(Function<AnalysisNode, SimpleSemilinearSet<WEdge>> childImage);
}
