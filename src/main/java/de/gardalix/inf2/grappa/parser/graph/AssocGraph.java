/*
 * Stores a labelled hypergraph and builds lookup tables over it: edges grouped by label, and for
 * each node the edges that touch it, overall and per label and arm. Nodes and edges are added
 * first through addNode and addEdge. buildAsociationLists must then be run before any lookup,
 * because it clears and refills every table from the current node and edge lists. Every lookup
 * returns the graph's own internal list, so it reflects the most recent build. Node and Edge are
 * inner classes, so each one shares its graph's alphabet, offsets and counters.
 */
package de.gardalix.inf2.grappa.parser.graph;

import de.gardalix.inf2.grappa.graph.IEdge;
import de.gardalix.inf2.grappa.graph.IEdgeLabel;
import de.gardalix.inf2.grappa.graph.INode;
import de.gardalix.inf2.grappa.graph.INodeLabel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class AssocGraph implements IAssocGraph<AssocGraph.Node,AssocGraph.Edge>
{
	private final List<Node> nodes;
	private final List<Edge> edges;
	/**
	 * One list per edge label, in alphabet ordinal order; empty until buildAsociationLists fills
	 * them.
	 */
	private final List<Edge> edgesPerLabel[];
	private final ConsumableAlphabet alphabet;
	/**
	 * Start of each label's block of arm slots in a node's per-arm lists: with labels a (arity 2)
	 * and b (arity 3) this is [0,2], so b's arm 1 is slot 3.
	 */
	private final int[] offset;
	/**
	 * Total arm count over all labels (5 in the a/b example), which is the length of each node's
	 * per-arm array and of each row in an sslSet.
	 */
	private final int assocLength;
	private int nodeCtr;
	private int edgeCtr;

	public AssocGraph(ConsumableAlphabet alphabet)
	{
		super();
		nodeCtr=0;
		edgeCtr=0;
		this.alphabet=alphabet;
		this.nodes=new ArrayList<Node>();
		this.edges=new ArrayList<Edge>();
		int size=alphabet.getEdgeLabels().size();
		this.edgesPerLabel=new List[size];
		this.offset=new int[size];
		int acc=0;
		int i=0;
		// The label order here must match alphabet.ordinal, since offset and edgesPerLabel are
		// indexed by that ordinal.
		for(IEdgeLabel c : alphabet.getEdgeLabels())
		{
			edgesPerLabel[i]=new ArrayList<Edge>();
			offset[i++]=acc;
			acc+=c.arity();
		}
		assocLength=acc;
	}

	@Override
	public Collection<Edge> edges(ConsumableEdgeLabel label)
	{
		// Returns the internal list, not a copy, so it changes when the lists are rebuilt.
		return edgesPerLabel[alphabet.ordinal(label)];
	}

	@Override
	public Edge anyEdge(ConsumableEdgeLabel label)
	{
		List<Edge> list=edgesPerLabel[alphabet.ordinal(label)];
		// Returns null when no edge with this label was present at the last build.
		return list.isEmpty()?null:list.get(0);
	}

	@Override
	public Collection<Edge> visitingEdges(Node node)
	{
		// Holds each edge touching the node once, even when the node fills several of the edge's
		// arms.
		return node.assocList;
	}

	@Override
	public Collection<Edge> visitingEdges(Node node, ConsumableEdgeLabel label, int arm)
	{
		return node.visitingEdges(label,arm);
	}

	@Override
	public Edge anyVisitingEdge(Node node, ConsumableEdgeLabel label, int arm)
	{
		return node.anyVisitingEdge(label,arm);
	}

	protected Node makeNode(String name, INodeLabel label)
	{
		return new Node(name, label);
	}

	@Override
	public Node addNode(String name, String label)
	{
		// A null name is rejected here, but the label string is passed on to the alphabet
		// unchecked.
		Objects.requireNonNull(name);
		INodeLabel l=alphabet.getNodeLabel(label);
		Node n=makeNode(name, l);
		nodes.add(n);
		return n;
	}

	@Override
	public Edge addEdge(String name, String label, List<Node> nodes)
	{
		ConsumableEdgeLabel l=alphabet.getEdgeLabel(label);
		// These asserts run only when assertions are enabled; otherwise an edge with a wrong node
		// count is stored as it is.
		assert (l.arity()==nodes.size()):"node list does not match arity";
		assert (nodes.stream().allMatch(n -> n.getGraph()==this));
		Edge e=new Edge(name,l,nodes);
		edges.add(e);
		return e;
	}

	@Override
	public List<Node> getNodes()
	{
		return nodes;
	}

	@Override
	public List<Edge> getEdges()
	{
		return edges;
	}

	 /**
	  * Because buildAsociationLists walks edges in list order, shuffling before a build changes
	  * the order inside every table and so which edge anyEdge and anyVisitingEdge return.
	  */
	 public void shuffle() {
	    Collections.shuffle(nodes);
	    Collections.shuffle(edges);
	  }
	@Override
	public void buildAsociationLists()
	{
		// Lists are cleared rather than replaced, so running the build again does not duplicate
		// entries, and slots created lazily earlier are kept.
		for(Node n:nodes){
			n.initAssocList();
		}
		for(ConsumableEdgeLabel c:alphabet.getEdgeLabels())
		{
			edgesPerLabel[alphabet.ordinal(c)].clear();
		}
		for(Edge e:edges)
		{
			ConsumableEdgeLabel label=e.getLabel();
			int ordinal=alphabet.ordinal(label);
			edgesPerLabel[ordinal].add(e);
			final int off=offset[ordinal];
			int i=label.arity();
			// Each arm i of the edge is filed in slot off+i of the node sitting on that arm, so a
			// node on two arms gets the edge in two slots.
			while(--i>=0)
				e.getNode(i).getAssocList(off+i).add(e);
			// distinct keeps an edge that visits one node on several arms from being listed twice
			// in that node's overall list.
			e.getNodes().stream().distinct().forEach(n -> n.assocList.add(e));
		}
	}

	public class Node implements INode, INumbered, ISSLSatisfiable
	{
		private final int num;
		private final INodeLabel label;
		private final String name;
		private final List<Edge>[] assocListPerIndex;
		private final List<Edge> assocList;

		protected Node(String name, INodeLabel label)
		{
			num=nodeCtr++;
			this.assocList=new ArrayList<Edge>();
			// Slots start out null and are created on first use by getAssocList, so a null slot
			// means no edge has ever used that label and arm here.
			this.assocListPerIndex=new List[assocLength];
			this.label=label;
			this.name=name;
		}

		private void initAssocList()
		{
			assocList.clear();
			for(List<Edge> l:assocListPerIndex)
				if(l!=null)
					l.clear();
		}

		@SuppressWarnings("unchecked")
		private List<Edge> getAssocList(int index)
		{
			List<Edge> l;
			if((l=assocListPerIndex[index])!=null)
				return l;
			return assocListPerIndex[index]=new ArrayList<Edge>();
		}

		public AssocGraph getGraph()
		{
			return AssocGraph.this;
		}

		@Override
		public int getNum()
		{
			return num;
		}

		@Override
		public INodeLabel getLabel()
		{
			return label;
		}
		@Override
		public String getName()
		{
			return name;
		}

		public String toString()
		{
			return name!=null?name:"n"+num;
		}

		public String verbose()
		{
			return this+":"+label.getName();
		}

		public Collection<Edge> visitingEdges(ConsumableEdgeLabel label, int arm)
		{
			// arm must be within 0 to arity-1; for a label of arity 3, arm 3 throws.
			if(arm<0||arm>=label.arity())
				throw new IllegalArgumentException(
						String.format("arm %d must be in [0,%d]",arm,label.arity()-1));
			int index=offset[alphabet.ordinal(label)]+arm;
			List<Edge> l;
			if((l=assocListPerIndex[index])!=null)
				return l;
			// A slot that was never created yields an empty list instead of null.
			return Collections.emptyList();
		}

		public Edge anyVisitingEdge(ConsumableEdgeLabel label, int arm)
		{
			if(arm<0||arm>=label.arity())
				throw new IllegalArgumentException(String.format("arm %d must be in [0,%d]",arm,label.arity()-1));
			int index=offset[alphabet.ordinal(label)]+arm;
			List<Edge> l;
			if((l=assocListPerIndex[index])!=null)
				return l.get(0);
			return null;
		}

		// sslSet holds pairs of (tip, span) rows; satisfied if any pair matches
		@Override
		public boolean satisfies(int[][] sslSet)
		{
// Row pair i is a tip row and row i+1 is a span row, both indexed by arm slot. A pair matches
// when, in every slot, the edge count is at least tip, and equals tip whenever span is 0. With tip
// 2 and span 0, a count of 2 passes and 3 fails. With span 1, 3 passes. The first matching pair
// returns true.
quantor:		for(int i=0;i<sslSet.length;i+=2)
				{
					final int[] tip=sslSet[i];
					final int[] span=sslSet[i+1];
					for(int j=assocListPerIndex.length-1;j>=0;j--)
					{
						// A slot that was never created counts as zero edges.
						int diff=assocListPerIndex[j]==null?-tip[j]:assocListPerIndex[j].size()-tip[j];
						if(diff<0||(diff>0&&span[j]==0))
							continue quantor;
					}
					return true;
				}
			return false;
		}

	}

	public class Edge implements IEdge<Node>, INumbered
	{
		private final String name;
		private final ConsumableEdgeLabel label;
		private final List<Node> nodes;
		private final int num;

		private Edge(String name, ConsumableEdgeLabel label, List<Node> nodes)
		{
			num=edgeCtr++;
			this.name=name;
			this.label=label;
			// The node list is copied, so later changes to the caller's list do not change the
			// edge.
			this.nodes=new ArrayList<Node>(nodes);
		}

		public AssocGraph getGraph()
		{
			return AssocGraph.this;
		}

		@Override
		public int getNum()
		{
			return num;
		}
		@Override
		public String getName()
		{
			return name;
		}

		@Override
		public ConsumableEdgeLabel getLabel()
		{
			return label;
		}

		@Override
		public List<Node> getNodes()
		{
			return nodes;
		}
		@Override
		public Node getNode(int index)
		{
			return nodes.get(index);
		}
		@Override
		public int arity()
		{
			return nodes.size();
		}
		@Override
		public String toString()
		{
			StringBuilder buf=new StringBuilder();
			buf.append(label.getName()).append("(");
			boolean first=true;
			for(Node n:nodes)
			{
				if(!first)
					buf.append(", ");
				first=false;
				buf.append(n);
			}
			buf.append(")");
			return buf.toString();
		}
	}

}
