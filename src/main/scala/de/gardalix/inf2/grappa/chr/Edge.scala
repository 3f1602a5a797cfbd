package de.gardalix.inf2.grappa.chr

import de.gardalix.inf2.grappa.util.Util

import scala.collection.JavaConverters._

/**
  * Represents an edge of a host graph.
  *
  * @param label A label.
  * @param nodes A sequence of nodes attached to the edge.
  */
class Edge(
  val label: EdgeLabel,
  val nodes: IndexedSeq[Node]
) {

  def this(label: EdgeLabel, nodes: java.util.List[Node]) {
    this(label, nodes.asScala.toIndexedSeq)
  }

  /**
    * @return the attached label
    */
  def getLabel: EdgeLabel = label

  /**
    * @return the internal node sequence in Java [[java.util.List]]
    */
  def getNodes: java.util.List[Node] = this.nodes.asJava

  def isNonterminal: Boolean = label.isNonterminal

  def isTerminal: Boolean = label.isTerminal

  override def toString: String =
    // An edge without nodes prints as its bare label name.
    if (nodes.isEmpty) label.getName
    else nodes.mkString(label.getName + "(", ",", ")")

  /**
   * Each node becomes the index of its first occurrence, and unknown nodes become -1; for nodes
   * (a,b,a) this gives (0,1,0).
   */
  def sig: Seq[Int] = {
    nodes.map(
      it => if (it.isUnknown) -1 else nodes.indexOf(it)
    )
  }

  /**
   * Edge does not override equals, so the first test is identity and the rest compares label and
   * nodes.
   */
  def isomorphicTo(other: Edge): Boolean =
    this == other || (
    (other != null) &&
      (this.label == other.label) &&
      (this.nodes == other.nodes)
    )

  def wrap: WEdge = new WEdge(this)

  def map[B](f: Node => B): Literal[B] =
    new Literal[B](this.label, this.nodes map f)

  def cartesian[B](f: Node => Iterable[B]): List[Literal[B]] =
    Util.cartesian(this.nodes.map{(n:Node) => f(n).toList}.toList)
      .map {l => new Literal[B](this.label, l.toIndexedSeq)}

}
