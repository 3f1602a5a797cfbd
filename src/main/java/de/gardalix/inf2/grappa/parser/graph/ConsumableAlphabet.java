/*
 * Assigns each edge label a position in this alphabet's label list, so graphs can use arrays
 * indexed by that position instead of maps.
 */
package de.gardalix.inf2.grappa.parser.graph;

import de.gardalix.inf2.grappa.graph.BasicAlphabet;
import de.gardalix.inf2.grappa.graph.INodeLabel;

import java.util.List;

public class ConsumableAlphabet extends BasicAlphabet<INodeLabel,ConsumableEdgeLabel>
{
	private final int[] ordinals;

	public ConsumableAlphabet(List<INodeLabel> nodeLabels, List<ConsumableEdgeLabel> edgeLabels)
	{
		super(nodeLabels,edgeLabels);
		ordinals=createOrdinals(edgeLabels);
	}

	private static int[] createOrdinals(List<ConsumableEdgeLabel> edgeLabels)
	{
		// Sizes the table by the highest global label index. For labels with indices 5 and 2 in
		// list order, ord has length 6, ord[5]=0 and ord[2]=1; an empty list gives length 0.
		int max=edgeLabels.stream().mapToInt(l -> l.index).max().orElse(-1);
		int[] ord=new int[max+1];
		int i=0;
		for(ConsumableEdgeLabel l:edgeLabels)
			ord[l.index]=i++;
		return ord;
	}

	/**
	 * The label's position in this alphabet's edge-label list, which is the index used for the
	 * per-label arrays in the graphs.
	 */
	int ordinal(ConsumableEdgeLabel l)
	{
		return ordinals[l.index];
	}
}
