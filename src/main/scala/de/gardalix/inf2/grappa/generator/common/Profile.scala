package de.gardalix.inf2.grappa.generator.common
import de.gardalix.inf2.grappa.chr.{Edge, EdgeLabel, Node}

object NodeFlow extends Enumeration {
  type NodeFlow = Value
  val INH: Value = Value("↓")
  val SYN: Value = Value("↑")
  val CONTEXT: Value = Value("c")
  val UNKNOWN: Value = Value("?")
}

/**
  * Represents the input/output behavior of an edge in the form of "call patterns".
  * Each argument (=tentacle, =node) of an edge is annotated as
  * <ul>
  * <li>↓ if it is an input argument,
  * <li>↑ if it is an output argument,
  * <li>c if it is a context argument (applicable only for "internal" nonterminals,
  * i.e. nonterminals not used outside the current SCC
  * <li>? if the direction is still unknown.
  * </ul>
  *
  * @param label    The edge label belonging to this flow.
  * @param nodeFlow For each attachment position of the edge, the data flow direction is given.
  */
class Profile private(val label: EdgeLabel, val nodeFlow: IndexedSeq[NodeFlow.NodeFlow]) {
  // Every attachment position of the label carries exactly one direction; nodesOfType and
  // returnProfile index by these positions.
  assert(label.arity == nodeFlow.size)

  /**
    * Finds all nodes in a given edge that correspond to one of the given data flow directions according to the profile.
    *
    * @param e The edge carrying the nodes.
    * @param t The data flow directions to look for.
    * @return Sequence of all nodes adjacent to e that match the direction(s) given by t.
    */
  def nodesOfType(e: Edge, t: NodeFlow.NodeFlow*): Seq[Node] = {
    assert(label == e.label)
    // Nodes are returned in attachment-position order.
    armsOfType2(t).map(e.nodes)
  }

  /** Finds all attachment positions that have one of the given data flow directions, see nodesOfType. */
  def armsOfType(t: NodeFlow.NodeFlow*): Seq[Int] =
    armsOfType2(t)

  private def armsOfType2(t: Seq[NodeFlow.NodeFlow]): Seq[Int] =
    // Indices come back in ascending order; an empty t yields an empty result.
    nodeFlow.indices.filter(i => t.contains(nodeFlow(i)))

  /**
    * Using a known profile and an edge known to match the profile,
    * compute which of the nodes adjacent to the edge can still be unknown
    * after evaluating the corresponding nonterminal.
    *
    * @param e     Edge from which unknown nodes are to be removed.
    * @param known Set of nodes that are known in the calling context.
    * @return Profile keeping INH positions, marking nodes not in known as UNKNOWN,
    *         keeping known CONTEXT positions and marking the other known positions as SYN.
    */
  def returnProfile(e: Edge, known: Set[Node]): Profile = {
    require(label == e.label)
    // A profile with SYN positions is rejected, so only nonterminal profiles (INH, CONTEXT,
    // UNKNOWN) can be combined here.
    require(armsOfType(NodeFlow.SYN).isEmpty) // only combines with nonterminal profiles!
    // Order matters: INH is kept even when its node is not known, and the known check runs before
    // CONTEXT, so an unknown CONTEXT node becomes UNKNOWN. Example: flow (↓,?,c), nodes (a,b,c),
    // known {b} gives (↓,↑,?).
    new Profile(e.label, nodeFlow.indices.map { i =>
      if (nodeFlow(i) == NodeFlow.INH)
        NodeFlow.INH
      else if (!known.contains(e.nodes(i)))
        NodeFlow.UNKNOWN
      else if (nodeFlow(i) == NodeFlow.CONTEXT)
        NodeFlow.CONTEXT
      else
        NodeFlow.SYN
    })
  }

  /**
   * Uses the same two fields as equals, so equal profiles hash alike.
   */
  override def hashCode(): Int = 31 * (31 + nodeFlow.##) + label.##

  override def equals(obj: scala.Any): Boolean = obj match {
    case other: Profile => other.label == label && other.nodeFlow == nodeFlow
    case _              => false
  }

  /**
   * Prints as the label's name followed by the directions, e.g. f(↓,?).
   */
  override def toString(): String = nodeFlow.mkString(label.getName + "(", ",", ")")
}

object Profile {
  /**
    * Creates a Profile without any context direction, only INHerited and SYNthesized directions.
    * Useful for representing the input and output behavior of "external" nonterminals,
    * of activation edges, and in the initialization step of the profile iteration.
    *
    * @param label       The edge label to which the profile belongs.
    * @param knownBefore Positions of nodes that are already considered to be known on entry of the procedure.
    * @param knownAfter  Positions of nodes that are still considered to be known on exit of the procedure.
    */
  def apply(label: EdgeLabel, knownBefore: Set[Int], knownAfter: Set[Int]): Profile =
    new Profile(label, (0 until label.arity).map {
      // knownBefore is tested first, so a position in both sets becomes INH. Example: arity 3,
      // before {0}, after {0,2} gives (↓,?,↑).
      case i if knownBefore(i) => NodeFlow.INH
      case i if knownAfter(i)  => NodeFlow.SYN
      case _                   => NodeFlow.UNKNOWN
    })

  /**
    * Auxiliary method for creating a Profile by mapping each node of the given edge to a direction.
    *
    * @param e       The template edge for which the profile will be created.
    * @param nodeMap A mapping from the nodes of e to the new direction indicator.
    */
  private def apply(e: Edge, nodeMap: Node => NodeFlow.NodeFlow): Profile = {
    new Profile(e.label, e.nodes.map(nodeMap).toIndexedSeq)
  }

  /**
    * Creates a Profile where known nodes of the given edge are INH and all others are UNKNOWN.
    * Only applicable on nonterminal (internal or external) edges.
    *
    * @param e     The template edge for which the profile will be created.
    * @param known Nodes that are already known on entry of the procedure.
    */
  def nonterminalProfile(e: Edge, known: Set[Node]): Profile = {
    require(e.isNonterminal)
    apply(e, { case i if known(i) => NodeFlow.INH case _ => NodeFlow.UNKNOWN })
  }

  /** Like nonterminalProfile above, but nodes in context that are not known become CONTEXT. */
  def nonterminalProfile(e: Edge, known: Set[Node], context: Set[Node]): Profile = {
    require(e.isNonterminal)
    // Known is tested before context, so a node in both sets becomes INH, not CONTEXT.
    apply(e, { case i if known(i) => NodeFlow.INH case i if context(i) => NodeFlow.CONTEXT case _ => NodeFlow.UNKNOWN })
  }

  /**
    * Creates a Profile where known nodes of the given edge are INH and all others are SYN.
    * Only applicable on terminal (=activation) edges.
    *
    * @param e     The template edge for which the profile will be created.
    * @param known Nodes that are already known on entry of the procedure.
    */
  def terminalProfile(e: Edge, known: Set[Node]): Profile = {
    require(e.isTerminal)
    // Every node that is not known is treated as an output of the activation edge.
    apply(e, { case i if known(i) => NodeFlow.INH case _ => NodeFlow.SYN })
  }
}
