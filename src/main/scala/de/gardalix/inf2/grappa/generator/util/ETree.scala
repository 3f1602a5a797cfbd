/*
 * A mutable tree whose nodes have optional labels and whose child edges carry labels, kept in
 * insertion order. Paths of edge labels are inserted either by addPath, which reuses the first
 * child with a matching edge at each step, or by addPathWithOrder, which reuses a match only if it
 * is the node's newest child. paths, leaves and toString read the tree back in child order.
 */
package de.gardalix.inf2.grappa.generator.util

class ETree[N, E] private (private var _nodeLabel: Option[N]) {
  def this(label: N) = this (Some( label ))
  def this() = this(None)

  def nodeLabel: Option[N] = _nodeLabel
  def nodeLabel_=(label: N):Unit = { _nodeLabel = Some( label ) }

  def isLeaf: Boolean = _children.isEmpty
  def notLeaf: Boolean = _children.nonEmpty

  private var _children = Seq.empty[(E, ETree[N,E])]
  def children: Seq[(E, ETree[N,E])] = _children

  def addSubtree(label: E, child: ETree[N,E]):Unit =
    _children = _children :+ ((label, child))

  /**
   * Lookup with a side effect: if no edge carries the label, an empty child is appended and
   * returned.
   */
  def firstChild(label: E): ETree[N,E] = _children.find(_._1 == label) match {
    case Some((_, child)) => child
    case _ =>
      val child = new ETree[N,E]()
      addSubtree(label, child)
      child
  }

  def lastChild(label: E): ETree[N,E] = _children.filter(_._1 == label).lastOption match {
    case Some((_, child)) => child
    case _ =>
      val child = new ETree[N,E]()
      addSubtree(label, child)
      child
  }

  def addPath(path: Seq[E]): ETree[N,E] = {
    var cur = this
    path.foreach(el => {
      cur = cur.firstChild(el)
    })
    cur
  }

  def addPathWithOrder(path: Seq[E]): ETree[N,E] = {
    var node = this
    path.foreach(elem => {
      val child = node.lastChild(elem)
      // The child is reused only if it is the newest child, which includes one lastChild just
      // created; for children a, b and step a, the new order is a, b, a.
      if (node.children.last._2 != child) {
        val child = new ETree[N,E]()
        node.addSubtree(elem, child)
        node = child
      } else
        node = child
    })
    node
  }

  def paths: Seq[Seq[E]] = {
    if (isLeaf)
      // A leaf yields one empty path so that each parent can prepend its edge label.
      Seq( Seq() )
    else
      _children.flatMap({
        case (e, n) =>
          n.paths.map(e +: _)
      })
  }

  def leaves: Seq[ETree[N,E]] =
    if (isLeaf)
      Seq(this)
    else
      _children.flatMap(_._2.leaves)

  override def toString(): String = {
    def add(label: String, t: ETree[N, E], b: StringBuilder): Unit = {
      b.append(label)
      if (t.notLeaf) {
        var comma = false
        b.append("[")
        for ((e, sub) <- t._children) {
          if (comma)
            b.append(", ")
          comma = true
          // A child with a node label prints as edge>label.
          val l = if (sub.nodeLabel.isDefined)
            e + ">" + sub.nodeLabel.get
          else
            e.toString
          add(l, sub, b)
        }
        b.append("]")
      }
    }
    val b: StringBuilder = new StringBuilder
    add(if (nodeLabel.isDefined) String.valueOf(nodeLabel.get) else "", this, b)
    b.toString
  }

  /** Is this tree structurally equal to that tree, including node and edge labels? */
  def isomorphicTo(that: ETree[N,E]): Boolean = {
    // Children are compared pairwise in order, so the same subtrees in another order do not match.
    nodeLabel == that.nodeLabel &&
      _children.length == that._children.length &&
      _children.zip(that._children).forall({
        case ((l1, t1), (l2, t2)) => l1 == l2 && t1.isomorphicTo(t2)
      })
  }

}
