/*
 * Represents what a parser item knows about one node as a lookahead: a relative position, a
 * reference to a left-hand-side node, a right-hand-side node, or an unspecified consumed node.
 * `translate` carries a node from one item to a later item of the same rule, resolving it through
 * the new item's `getSource` where possible. `normalize` turns sources outside the allowed set
 * into the unspecified node. `toPseudoNode` maps each case to a `PseudoNode`, resolving
 * left-hand-side references through the caller's function.
 */
package de.gardalix.inf2.grappa.generator.psr.lookahead

import de.gardalix.inf2.grappa.chr.Node
import de.gardalix.inf2.grappa.generator.psr._

/**
 * Each `LookaheadNode` represents a [[de.gardalix.inf2.grappa.chr.Node]] seen from an [[Item]],
 * in terms of information availability, they can be seen as:
 *  (1) an arbitrary node (wildcard)
 *  (2) a [[PseudoNode]]
 *  (3) an [[LhsNodeRef]]
 *  (4) a [[de.gardalix.inf2.grappa.chr.Node]] **on the rhs of this `Item`**
 *
 *  ==Translation==
 *  - Relative <=> LhsNodeRef  <== RHS Node
 *
 *  In [[normalize]] every node whose source is not allowed becomes an
 *  [[UnspecifiedConsumedLookaheadNode]].
 */
sealed trait LookaheadNode {
  def isConsumed: Boolean = true

  def translate(oriItem: Item, newItem: Item): LookaheadNode = this

  /**
   * Identity by default, so right-hand-side and unspecified nodes survive normalization whatever
   * the allowed set.
   */
  def normalize(allowed: Set[NodeSource]): LookaheadNode = this

  def toPseudoNode(parameter: LhsNodeRef => ExtParameter): PseudoNode
}

case class RelativeLookaheadNode(rel: Relative) extends LookaheadNode {

  override def normalize(allowed: Set[NodeSource]): LookaheadNode = if (allowed.contains(rel)) this else UnspecifiedConsumedLookaheadNode

  override def toString: String = rel.toString

  override def translate(oriItem: Item, newItem: Item): LookaheadNode = {
    // Translation only moves forward within one rule; otherwise this throws
    // `IllegalArgumentException`.
    require(oriItem.rule == newItem.rule && oriItem.pos <= newItem.pos)
    oriItem.nodeWithSource(rel) match {
      // The `.get` throws if the new item has no source for the node found at `rel`.
      case Some(n) => LookaheadNode(newItem.getSource(n).get)
      // With no node at `rel`, the offset grows by the distance advanced; moving from pos 1 to pos
      // 3 adds 2.
      case None => RelativeLookaheadNode(rel + (newItem.pos - oriItem.pos))
    }
  }

  override def toPseudoNode(parameter: LhsNodeRef => ExtParameter): Relative = rel
}

case class LhsRefLookaheadNode(ref: LhsNodeRef) extends LookaheadNode {

  override def normalize(allowed: Set[NodeSource]): LookaheadNode = if (allowed.contains(ref)) this else UnspecifiedConsumedLookaheadNode

  override def toString: String = ref.toString

  override def translate(oriItem: Item, newItem: Item): LookaheadNode = {
    require(oriItem.rule == newItem.rule && oriItem.pos <= newItem.pos)
    ref.item match {
      // The backticks compare against `oriItem`, so references belonging to other items stay
      // unchanged.
      case `oriItem` => LookaheadNode(newItem.getSource(ref.node).get)
      case _ => this
    }
  }

  override def toPseudoNode(parameter: LhsNodeRef => ExtParameter): ExtParameter = parameter(ref)
}

case class RhsLookaheadNode(node: Node) extends LookaheadNode {
  override def toString: String = node.toString

  override def translate(oriItem: Item, newItem: Item): LookaheadNode = {
    require(oriItem.rule == newItem.rule && oriItem.pos <= newItem.pos)
    // The node stays right-hand-side until the new item can give it a source.
    newItem.getSource(node) match {
      case Some(src) => LookaheadNode(src)
      case None => this
    }

  }

  override def toPseudoNode(parameter: LhsNodeRef => ExtParameter): PseudoNode = UnreadNode
}

case object UnspecifiedConsumedLookaheadNode extends LookaheadNode {
  override def toString = "●"

  override def toPseudoNode(parameter: LhsNodeRef => ExtParameter): PseudoNode = UnreadNode
}

object LookaheadNode {
  /**
   * Any other `NodeSource` subtype would throw a `MatchError` here.
   */
  def apply(src: NodeSource): LookaheadNode = src match {
    case rel: Relative => RelativeLookaheadNode(rel)
    case ref: LhsNodeRef => LhsRefLookaheadNode(ref)
  }
}
