/*
 * An edge label that also carries a number, unique within the running program, used to look up its
 * ordinal.
 */
package de.gardalix.inf2.grappa.parser.graph;

import de.gardalix.inf2.grappa.graph.BasicEdgeLabel;

public class ConsumableEdgeLabel extends BasicEdgeLabel
{
	/**
	 * Shared by all labels, so indices keep increasing across every alphabet created in the run.
	 */
	private static int ctr=0;

	public ConsumableEdgeLabel(String name, int arity)
	{
		super(name,arity);
		this.index=ctr++;
	}

	final int index;
}
