/*
 * Builds a hypergraph whose nodes and edges can be consumed one by one, while lookups return only
 * the items not yet consumed. buildAsociationLists puts every node and edge into doubly linked
 * lists: all nodes, all edges, edges by label, and edges by node, label and arm. It also stores in
 * each element the list entries that hold it. Consuming an element through setConsumptionEpisode
 * uses those stored entries to unlink it from every list at once, so the lists and the counts
 * checked by satisfies shrink as consumption goes on. An episode of -1 marks an element as
 * unconsumed, and a value of 0 or more marks it as consumed.
 */
package de.gardalix.inf2.grappa.parser.graph;

import de.gardalix.inf2.grappa.graph.IEdge;
import de.gardalix.inf2.grappa.graph.INode;
import de.gardalix.inf2.grappa.graph.INodeLabel;
import de.gardalix.inf2.grappa.util.datastructure.DLList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class ConsumableGraph implements IConsumableGraph<ConsumableGraph.Node, ConsumableGraph.Edge> {
  private final List<Node> nodes;
  private final List<Edge> edges;
  private final ConsumableAlphabet alphabet;
  /**
   * One list of unconsumed edges per label, indexed by alphabet ordinal.
   */
  private final DLList<Edge>[] unconsumedEdgesPerLabel;
  private final DLList<Node> unconsumedNodes;
  private final DLList<Edge> unconsumedEdges;
  /**
   * Per-label start of arm slots in a node's assocListPerIndex; computed the same way as in
   * AssocGraph.
   */
  private final int[] offset;
  private final int assocLength;
  /**
   * Numbers only the unnamed nodes, starting at 1.
   */
  private int nodeCtr;

  public ConsumableGraph(ConsumableAlphabet alphabet) {
    super();
    nodeCtr = 0;
    this.alphabet = alphabet;
    this.nodes = new ArrayList<>();
    this.edges = new ArrayList<>();
    this.unconsumedNodes = new DLList<>();
    this.unconsumedEdges = new DLList<>();
    int size = alphabet.getEdgeLabels().size();
    @SuppressWarnings("unchecked")
    DLList<Edge>[] uepl = (DLList<Edge>[]) new DLList[size];
    this.unconsumedEdgesPerLabel = uepl;
    this.offset = new int[size];
    int acc = 0;
    int i = 0;
    // offset and the per-label lists are filled in label order, which must be the order
    // alphabet.ordinal returns.
    for (ConsumableEdgeLabel c : alphabet.getEdgeLabels()) {
      offset[i] = acc;
      unconsumedEdgesPerLabel[i++] = new DLList<>();
      acc += c.arity();
    }
    assocLength = acc;
  }

  protected Node makeNode(String name, INodeLabel label) {
    return new Node(name, label);
  }

  @Override
  public Node addNode(String name, String label) {
    Objects.requireNonNull(name);
    // Both name and label must be non-null; a null throws NullPointerException before the node is
    // created.
    INodeLabel l = alphabet.getNodeLabel(Objects.requireNonNull(label));
    Node n = makeNode(name, l);
    nodes.add(n);
    return n;
  }

  @Override
  public Edge addEdge(String name, String label, List<Node> nodes
  ) {
    ConsumableEdgeLabel l = alphabet.getEdgeLabel(label);
    // Checked only with assertions enabled.
    assert (l.arity() == nodes
            .size()) : "node list does not match arity";
    assert (nodes.stream().allMatch(n -> n.getGraph() == this));
    Edge e = new Edge(name, l, nodes);
    edges.add(e);
    return e;
  }

  @Override
  public List<Node> getNodes() {
    return nodes;
  }

  @Override
  public List<Edge> getEdges() {
    return edges;
  }

  public void shuffle() {
    Collections.shuffle(nodes);
    Collections.shuffle(edges);
  }

  @Override
  public void buildAsociationLists() {
    // Lists are emptied first so that a rebuild restarts from a state with nothing consumed.
    unconsumedNodes.clear();
    unconsumedEdges.clear();
    for (ConsumableEdgeLabel c : alphabet.getEdgeLabels()) {
      unconsumedEdgesPerLabel[alphabet.ordinal(c)].clear();
    }
    for (Node n : nodes) {
      n.initAssocList();
      // The returned list entry is kept so that consuming the node can unlink it directly.
      n.occurrenceInNodeList = unconsumedNodes.addWithNode(n);
      // Every node is marked unconsumed, undoing any earlier consumption.
      n.episode = -1;
    }
    for (Edge e : edges) {
      ConsumableEdgeLabel label = e.getLabel();
      final int ordinal = alphabet.ordinal(label);
      final int off = offset[ordinal];
      // The handles for the per-label list and the global list are what Edge.setConsumptionEpisode
      // unlinks later.
      e.occurrenceInEdgeListPerLabel = unconsumedEdgesPerLabel[ordinal].addWithNode(e);
      e.occurrenceInEdgeList = unconsumedEdges.addWithNode(e);
      e.episode = -1;
      int i = label.arity();
      while (--i >= 0) {
        // Each arm i is filed in slot off+i of the node on that arm, and the handle goes into the
        // edge's per-arm array at index i.
        e.occurrenceInAssocListPerArm[i] = e.getNode(i).getAssocList(off + i).addWithNode(e);
      }
    }
  }

  @Override
  public Collection<Node> unconsumedNodes() {
    return unconsumedNodes;
  }

  @Override
  public Collection<Edge> unconsumedEdges() {
    return unconsumedEdges;
  }

  @Override
  public Collection<Edge> unconsumedEdges(ConsumableEdgeLabel label) {
    // This is the live internal list, which loses edges as they are consumed.
    return unconsumedEdgesPerLabel[alphabet.ordinal(label)];
  }

  @Override
  public Edge anyUnconsumedEdge(ConsumableEdgeLabel label) {
    return unconsumedEdgesPerLabel[alphabet.ordinal(label)].getFirst();
  }

  @Override
  public Collection<Edge> unconsumedEdges(Node node, ConsumableEdgeLabel label, int arm) {
    return node.unconsumedEdges(label, arm);
  }

  @Override
  public Edge anyUnconsumedEdge(Node node, ConsumableEdgeLabel label, int arm) {
    return node.anyUnconsumedEdge(label, arm);
  }

  public class Node implements INode, IConsumable, ISSLSatisfiable {
    private final int num;
    private final INodeLabel label;
    private final String name;
    private final DLList<Edge>[] assocListPerIndex;
    private DLList.Node<Node> occurrenceInNodeList;
    private int episode;

    @SuppressWarnings("unchecked")
    protected Node(String name, INodeLabel label) {
      // Unnamed nodes get 1, 2, and so on, for use in toString; named nodes all get -1.
      this.num = name == null ? ++nodeCtr : -1;
      // Slots are created lazily by getAssocList; a null slot means no edge used that label and
      // arm at build time.
      this.assocListPerIndex = (DLList<Edge>[]) new DLList[assocLength];
      this.label = label;
      this.name = name;
    }

    private void initAssocList() {
      // Only the lists are emptied; the slot array keeps its size and existing lists.
      for (DLList<Edge> l : assocListPerIndex) {
        if (l != null) {
          l.clear();
        }
      }
    }

    private DLList<Edge> getAssocList(int index) {
      DLList<Edge> l;
      if ((l = assocListPerIndex[index]) != null) {
        return l;
      }
      return assocListPerIndex[index] = new DLList<Edge>();
    }

    public ConsumableGraph getGraph() {
      return ConsumableGraph.this;
    }

    @Override
    public INodeLabel getLabel() {
      return label;
    }

    @Override
    public String getName() {
      return name;
    }

    public String toString() {
      return name != null ? name : "n" + num;
    }

    public String verbose() {
      return this + ":" + label.getName();
    }

    public Collection<Edge> unconsumedEdges(ConsumableEdgeLabel label, int arm) {
      if (arm < 0 || arm >= label.arity()) {
        throw new IllegalArgumentException(
                String.format("arm %d must be in [0,%d]", arm, label.arity() - 1));
      }
      // The slot index is offset plus arm, as in the build.
      int index = offset[alphabet.ordinal(label)] + arm;
      DLList<Edge> list;
      if ((list = assocListPerIndex[index]) != null) {
        return list;
      }
      // A slot that was never created gives an empty list.
      return Collections.emptyList();
    }

    public Edge anyUnconsumedEdge(ConsumableEdgeLabel label, int arm) {
      if (arm < 0 || arm >= label.arity()) {
        throw new IllegalArgumentException(String.format("arm %d must be in [0,%d]", arm, label.arity() - 1));
      }
      int index = offset[alphabet.ordinal(label)] + arm;
      DLList<Edge> l;
      if ((l = assocListPerIndex[index]) != null) {
        return l.getFirst();
      }
      return null;
    }

    @Override
    public int getConsumptionEpisode() {
      // Consumed (episode 0 or more) must coincide with having no entry in the unconsumed-node
      // list.
      assert ((episode >= 0) == (occurrenceInNodeList == null));
      return episode;
    }

    @Override
    public int setConsumptionEpisode(int n) {
      if (n < 0) {
        throw new IllegalArgumentException("trying to set negative episode");
      }
      assert ((episode >= 0) == (occurrenceInNodeList == null));
      int oldEpisode = episode;
      // The node is unlinked and the episode stored only when the node was unconsumed. Later calls
      // leave the first episode in place and just return it.
      if (episode < 0) {
        occurrenceInNodeList.unlink();
        occurrenceInNodeList = null;
        episode = n;
      }
      // A negative return value tells the caller that this call did the consuming.
      return oldEpisode;
    }

    /**
     * Puts the node back into the unconsumed-node list, storing the new entry, and marks it
     * unconsumed again. It throws if the node is not currently consumed.
     */
    public int resetConsumptionEpisode() {
      if (episode < 0) {
        throw new IllegalStateException("Cannot reset episode of this node");
      }
      int oldEpisode = episode;
      occurrenceInNodeList = unconsumedNodes.addWithNode(this);
      episode = -1;
      return oldEpisode;
    }

    // sslSet holds pairs of (tip, span) rows; satisfied if any pair matches
    @Override
    public boolean satisfies(int[][] sslSet) {
      // Uses the same tip and span matching as AssocGraph.Node.satisfies. Here the counts come
      // from per-arm lists that consumed edges are unlinked from, so they reflect only unconsumed
      // edges.
      quantor:
      for (int i = 0; i < sslSet.length; i += 2) {
        final int[] tip = sslSet[i];
        final int[] span = sslSet[i + 1];
        for (int j = assocListPerIndex.length - 1; j >= 0; j--) {
          // A slot that was never created counts as zero.
          int diff = assocListPerIndex[j] == null ? -tip[j] : assocListPerIndex[j].size() - tip[j];
          if (diff < 0 || (diff > 0 && span[j] == 0)) {
            continue quantor;
          }
        }
        return true;
      }
      return false;
    }

  }

  public class Edge implements IEdge<Node>, IConsumable {
    private final String name;
    private final ConsumableEdgeLabel label;
    private final List<Node> nodes;
    /**
     * One list entry per arm, each in the per-arm list of the node on that arm; filled by
     * buildAsociationLists.
     */
    private final DLList.Node<Edge>[] occurrenceInAssocListPerArm;
    /**
     * Extra list entries supplied through setAdditionalOccurrences; these are unlinked together
     * with the others on consumption.
     */
    private DLList.Node<Edge>[] occurrenceInLists;
    private DLList.Node<Edge> occurrenceInEdgeListPerLabel;
    private DLList.Node<Edge> occurrenceInEdgeList;
    private int episode;


    private Edge(String name, ConsumableEdgeLabel label, List<Node> nodes) {
      this.name = name;
      this.label = label;
      this.nodes = new ArrayList<>(nodes);
      @SuppressWarnings("unchecked")
      DLList.Node<Edge>[] u = new DLList.Node[label.arity()];
      this.occurrenceInAssocListPerArm = u;
    }

    public ConsumableGraph getGraph() {
      return ConsumableGraph.this;
    }

    @Override
    public String getName() {
      return name;
    }

    @Override
    public ConsumableEdgeLabel getLabel() {
      return label;
    }

    @Override
    public List<Node> getNodes() {
      return nodes;
    }

    @Override
    public Node getNode(int index) {
      return nodes.get(index);
    }

    @Override
    public int arity() {
      return nodes.size();
    }

    public String toString() {
      StringBuilder buf = new StringBuilder();
      buf.append(label.getName()).append("(");
      boolean first = true;
      for (Node n : nodes) {
        if (!first) {
          buf.append(", ");
        }
        first = false;
        buf.append(n);
      }
      buf.append(")");
      return buf.toString();
    }

    @Override
    public int getConsumptionEpisode() {
      // Consumed must coincide with having no entry in the per-label list.
      assert ((episode >= 0) == (occurrenceInEdgeListPerLabel == null));
      return episode;

    }

    @Override
    public int setConsumptionEpisode(int n) {
      if (n < 0) {
        throw new IllegalArgumentException("trying to set negative episode");
      }
      assert ((episode >= 0) == (occurrenceInEdgeListPerLabel == null));
      int oldEpisode = episode;
      // On first consumption, the edge is removed from the per-label list, the global list, each
      // per-arm list and any extra lists. Then the episode is stored.
      if (episode < 0) {
        occurrenceInEdgeListPerLabel.unlink();
        occurrenceInEdgeListPerLabel = null;
        occurrenceInEdgeList.unlink();
        occurrenceInEdgeList = null;
        int i = arity();
        while (--i >= 0) {
          occurrenceInAssocListPerArm[i].unlink();
        }
        if (occurrenceInLists != null) {
          i = occurrenceInLists.length;
          while (--i >= 0) {
            DLList.Node<Edge> inList = occurrenceInLists[i];
            // Entries whose owner is null are skipped and not unlinked.
            if (inList.getOwner() != null) {
              inList.unlink();
            }
          }
          // The extra entries are dropped after use, so they must be set again for the next
          // consumption.
          occurrenceInLists = null;
        }
        episode = n;
      }
      return oldEpisode;
    }

    /**
     * The array is stored as given, not copied, and replaces any earlier one.
     */
    public void setAdditionalOccurrences(DLList.Node<Edge>[] occurrencesInLists) {
      this.occurrenceInLists = occurrencesInLists;
    }
  }
}
