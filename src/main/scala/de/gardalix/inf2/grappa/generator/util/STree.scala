package de.gardalix.inf2.grappa.generator.util

/**
 * Implements a rooted tree (STree) where each node contains an element of type E, and
 * has any number of children. Trees are constructed in an append-only fashion.
 */
class STree[E](val contents: E) {
  private var _children: Seq[STree[E]] = Seq.empty

  def isLeaf = _children.isEmpty
  def notLeaf = _children.nonEmpty

  def children: Seq[STree[E]] = _children

  def addSubtree(child: STree[E]) = _children :+= child

  /**
   * Reuses an existing child with equal contents, so paths that share a prefix share nodes;
   * addSubtree does not check for duplicates.
   */
  def child(childContents: E): STree[E] = {
    _children.find { stree => stree.contents == childContents } match {
      case Some(c) => c
      case None =>
        val child = new STree(childContents)
        addSubtree(child)
        child
    }
  }

  /** Adds the given path to the current tree, as necessary,
    *  and returns the endpoint of the road.
    */
  def addPath(path: Seq[E]): STree[E] = {
    // An empty path returns this tree itself.
    var cur = this
    for (el <- path)
      cur = cur child el
    cur
  }

  /**
   * Each path starts with this node's contents, e.g. a[b, c] gives (a,b) and (a,c).
   */
  def paths: Seq[Seq[E]] =
    if (isLeaf) Seq(Seq(contents))
    else _children.flatMap(_.paths).map(contents +: _)

  def leaves: Seq[STree[E]] =
    if (isLeaf) Seq(this)
    else _children.flatMap(_.leaves)

  /**
   * Prints contents followed by the children in brackets, e.g. a[b, c[d]].
   */
  override def toString: String = {
    val b = new StringBuilder
    def add(t: STree[E]): Unit = {
      b append t.contents
      if(t.notLeaf) {
        var comma = false
        b append "["
        for (sub <- t._children) {
          if (comma)
            b append ", "
          comma = true
          add(sub)
        }
        b append "]"
      }
    }
    add(this)
    b.toString
  }
}
