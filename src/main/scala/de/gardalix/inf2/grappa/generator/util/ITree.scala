package de.gardalix.inf2.grappa.generator.util

/** Represents an immutable tree. */
class ITree[E](val contents: E,
               val children: Seq[ITree[E]]) {
  /** Shortcut for determining whether this node has no children. */
  def isLeaf: Boolean = children.isEmpty
  /** Shortcut for determining whether this node has any children. */
  def notLeaf: Boolean = children.nonEmpty

  def addPath(path: Seq[E]): ITree[E] = {
    if (path.isEmpty)
      this
    else {
      // Only the first child whose contents equal the head is followed. With no match, the rest of
      // the path is appended as a new branch.
      val pos = children.map(_.contents).indexOf(path.head)
      val newChildren = if (pos < 0)
        children :+ ITree.path(path)
      else
        children.patch(pos, Seq(children(pos).addPath(path.tail)), 1)
      new ITree(contents, newChildren)
    }
  }

  /** Returns the nodes at a given depth. Nodes are ordered from left to right. */
  def apply(depth: Int): Seq[E] = {
    depth match {
      case 0 => Seq(contents)
      // A depth greater than the tree's height, or a negative depth, gives an empty result.
      case n => children.flatMap(_(n - 1))
    }
  }

  /** Purges nodes for which a given predicate does not hold. Purging starts from the leaves and propagates
    * towards the root. The predicate takes a path and returns a boolean indicating whether to keep the
    * first element on the path (the last element is the root of the original tree). */
  def filter(pred: Seq[ITree[E]] => Boolean): Option[ITree[E]] = {
    def check(t: ITree[E], path: List[ITree[E]]): Option[ITree[E]] = {
      val path2 = t :: path
      // Children are pruned before the parent is tested, so pred sees the pruned subtree at the
      // head of the path and unpruned ancestors behind it. If the root fails, the result is None.
      val t2 = new ITree(t.contents, t.children.flatMap(check(_, path2)))
      if (pred(t2 :: path))
        Some(t2)
      else
        None
    }
    check(this, Nil)
  }

  /** Enumerates all paths from the root to the leaves. */
  def paths: Seq[Seq[E]] = if (isLeaf)
    // Unlike ETree paths, each path starts with the root's contents.
    Seq( Seq(contents) )
  else
    children.flatMap(_.paths).map(contents +: _)

  /** Enumerates all leaf nodes. */
  def leaves: Seq[ITree[E]] = if (isLeaf)
    Seq(this)
  else
    children.flatMap(_.leaves)

  override def toString(): String = {
    def add(t: ITree[E], b: StringBuilder): Unit = {
      b.append(t.contents)
      if (t.notLeaf) {
        var comma = false
        b.append("[")
        for (sub <- t.children) {
          if (comma)
            b.append(", ")
          comma = true
          add(sub, b)
        }
        b.append("]")
      }
    }
    val b: StringBuilder = new StringBuilder
    add(this, b)
    b.toString
  }
}

object ITree {
  def apply[E](contents: E): ITree[E] = new ITree(contents, Seq.empty)

  def apply[E](contents: E, children: Seq[ITree[E]]): ITree[E] = new ITree(contents, children)

  /** Creates a tree containing a single non-branching path. */
  def path[E](p: Seq[E]): ITree[E] = {
    // An empty path throws IllegalArgumentException.
    require(p.nonEmpty)
    if (p.size == 1)
      new ITree(p.head, Seq.empty)
    else
      new ITree(p.head, Seq(path(p.tail)))
  }
}
