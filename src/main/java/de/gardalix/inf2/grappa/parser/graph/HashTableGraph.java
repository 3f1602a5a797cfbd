/*
 * Gives each node a list of extra entries in other doubly linked lists, registered through
 * addLink. When the node is consumed, those entries are unlinked along with its entry in the
 * unconsumed-node list.
 */
package de.gardalix.inf2.grappa.parser.graph;

import de.gardalix.inf2.grappa.graph.INodeLabel;
import de.gardalix.inf2.grappa.util.datastructure.DLList;

import java.util.ArrayList;
import java.util.List;

public class HashTableGraph extends ConsumableGraph
{
	public HashTableGraph(ConsumableAlphabet alphabet)
	{
		super(alphabet);
	}

	@Override
	protected Node makeNode(String name, INodeLabel label)
	{
		// Makes ConsumableGraph.addNode create HashTableNode instances.
		return new HashTableNode(name,label);
	}

	protected class HashTableNode extends Node
	{
		private List<DLList.Node<?>> linkedList;

		private HashTableNode(String name, INodeLabel label)
		{
			super(name,label);
		}

		public void addLink(DLList.Node<?> n)
		{
			// The list is created only when the first link is added.
			if(linkedList==null)
				linkedList=new ArrayList<DLList.Node<?>>();
			linkedList.add(n);
		}

		@Override
		public int setConsumptionEpisode(int n)
		{
			int oldEpisode=super.setConsumptionEpisode(n);
			// Extra links are unlinked only when this call did the consuming (the old episode was
			// negative). Entries with a null owner are skipped, and the list is then cleared.
			if(oldEpisode<0&&linkedList!=null)
			{
				for(DLList.Node<?> l:linkedList)
					if(l.getOwner()!=null)
						l.unlink();
				linkedList.clear();
			}
			return oldEpisode;
		}
	}

}
