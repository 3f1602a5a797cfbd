/*
 * Models dotted production items over a rule's right-hand edges, where pos is the dot position,
 * for a PSR parser generator. Each item resolves rule nodes to sources through knownNodes (nodes
 * read on shifted edges, as Relative offsets) and then lhsNodes (nodes supplied from the left-hand
 * side). shift advances the dot and builds the next kernel, closure spawns items for rules whose
 * lhs label matches the next edge, and reduce reports a finished item. KernelItem, StartItem and
 * ClosureItem differ in how lhsNodes is filled and in what takes part in equality.
 */
package de.gardalix.inf2.grappa.generator.psr

import scala.collection.JavaConverters._
import scala.collection.{Set => aSet}

import de.gardalix.inf2.grappa.chr.{Rule, Node, Edge, Literal, RuleHelper}

/**
 * The production rule item class
 */
abstract class Item(val rule:Rule, val pos:Int,
                    val knownNodes:Map[Node, Relative], val analysis:PSRAnalysis) {
  type PseudoLit = Literal[PseudoNode]
  type MatchLit = Literal[NodeMatcher]

  /**
   * Which nodes are already known when this item is active?
   * A mapping from nodes to their source
   */
  val lhsNodes:Map[Node, NodeSource]

  // Utility methods
  
  def getSource(n:Node) = {
    // knownNodes is consulted first, so a node present in both maps resolves to its Relative.
    knownNodes.get(n) orElse lhsNodes.get(n)
  }
  
  /**
   * Known nodes yield their source, unknown context nodes yield a ContextNode over the sources of
   * every right-hand node, and any other node yields UnreadNode.
   */
  def getMatcher(n:Node) = {
    getSource(n) match{
      case Some(s) => s
      case None =>
        if(context(n)){
          //TODO More precise Context Matcher
          ContextNode(RuleHelper.rhsNodes(rule).toSet.flatMap(getSource))
        }else{
          UnreadNode
        }
      
    }
  }

  /**
   * Inverse of getSource: a Relative counts back from the dot, so Relative(0, i) names arm i of
   * the edge just before the dot. For example, pos=3 and Relative(1, 0) give edge index 3-1-1=1,
   * arm 0. Other sources are looked up by value in lhsNodes.
   */
  def nodeWithSource(src:NodeSource) :Option[Node] = src match {
    case r:Relative if r.edgePos < pos =>
      Some(rule.getRhs.getEdges.get(pos-r.edgePos-1).nodes(r.arm))
    case _ =>
      lhsNodes.find(_._2 == src) map (_._1)
  }

  // Factory methods
  protected def kernelFactory(r:Rule, p:Int, l:Set[Node], k:Map[Node, Relative]) =
    new KernelItem(r, p, l, k, analysis)
  protected def closureFactory(r:Rule, knownNodes:Map[Int, NodeSource]) =
    new ClosureItem(r, knownNodes, analysis)

  /**
   * The matcher literal of the next edge to be processed
   */
  lazy val next = future.headOption map (_ map getMatcher)

  /**
   * The set of nodes that are in the context.
   */
  lazy val context = analysis.contextNodes(rule)
  /**
   * The edges already processed for this item
   */
  lazy val past :Seq[Edge] = rule.getRhs.getEdges.asScala.take(pos)
  /**
   * The edges still to process for this item.
   */
  lazy val future :Seq[Edge] = rule.getRhs.getEdges.asScala.drop(pos)

  /**
   * The nodes to be passed when spawning a closure of this item
   */
  lazy val paramSeq :Seq[NodeSource] = rule.getRhs.getNodes.asScala flatMap getSource
  /**
   * The set of potential sources for nodes to use. Contains both
   * the passed parameters and the read nodes.
   */
  lazy val params = paramSeq.toSet

  /**
   * True only if a next edge exists, the labels agree and each pseudo node fits the matcher at the
   * same arm. For example, an UnreadNode fits only a matcher that is not a NodeSource, and an
   * OldNode fits only a ContextNode.
   */
  def canShift(sh: PseudoLit): Boolean =
    next exists { e =>
      sh.label == e.label &&
        ((sh.nodes zip e.nodes) forall {
          case (UnreadNode, _:NodeSource) => false  // an unread node never matches a known source
          case (UnreadNode, _) =>            true
          case (OldNode, _:ContextNode) => true
          case (OldNode, _) => false
          case (r:Relative, r2:Relative) =>   r == r2
          case (r:Relative, ContextNode(not)) =>
                                              !not.contains(r)
          case (_:Relative, _) => false
          case (p:ExtParameter, l:LhsNodeRef) =>
                                              p.refs.contains(l)
          case (p:ExtParameter, m:ContextNode) =>
                                              !p.refs.exists(m.not.contains _)
          case (_:ExtParameter, _) => false
        })
    }

  /**
   * Every existing Relative is moved one edge further back by src + 1. The nodes of the shifted
   * edge then enter as Relative(0, i) and override the moved entries, because the right operand of
   * ++ wins on duplicate keys.
   */
  def shift(sh:PseudoLit) :Option[ItemShiftResult] = {
    if(canShift(sh)){
      val nodes = future.head.nodes
      val adjustedKnownNodes = knownNodes map {
        case (n, src) => n -> (src + 1)
      }
      val addedKnownNodes = nodes.zipWithIndex map { p =>
        val (n, i) = p;
        n -> Relative(0, i)
      }

      val newKnownNodes = adjustedKnownNodes ++ addedKnownNodes
      // Left-hand nodes read on the shifted edge stop being left-hand nodes in the next kernel.
      val newLhsNodes = lhsNodes.keySet -- newKnownNodes.keys

      val nextKernel = kernelFactory(rule, pos+1, newLhsNodes, newKnownNodes)
      // Each LhsNodeRef of the new kernel is tied to this item's source for the same node, moved
      // by one edge. get cannot fail here because every such node is still in this item's
      // lhsNodes.
      val assign = nextKernel.lhsNodes map { p =>
        val (n, ref) = p
        (ref, getSource(n).get + 1)
      }

      Some(ItemShiftResult(this, nextKernel, assign))

    } else None

  }

  /**
   * getSource(_).get throws if some left-hand node has neither a known nor a lhs source.
   */
  def reduce :Option[Reduction[NodeSource]] = {
    if(isFinal){
      Some(Reduction(rule,
        rule.getLhs map (getSource(_).get),
        Set(this)
      ))
    }else None
  }

  /**
   * Only positions of the next edge whose node already has a source are passed on. For example,
   * sources (None, Some(s)) give Map(1 -> s). One ClosureItem is made per grammar rule whose lhs
   * label equals the edge label.
   */
  def closure :Set[ClosureItem] =
    future.headOption map (_ map getSource) map { e:Literal[Option[NodeSource]] =>
      // positions of the already known nodes of the next edge, with their sources
      val known = e.nodes.zipWithIndex flatMap {
        case (src, i) => src map (s => (i, s))
      }
      analysis.grammar.getRules.asScala filter { r =>
        r.getLhs.label == e.label
      } map (r => closureFactory(r,known.toMap)
      ) toSet
    } getOrElse Set.empty

  def isTerminal = future.nonEmpty && future.head.isTerminal
  def isNonterminal = future.nonEmpty && future.head.isNonterminal
  def isFinal = future.isEmpty

  // Boilerplate
  override def toString = mkString (_.toString)

  /**
   * Print this item.
   * @param mapper A function defining how nodes should be printed
   */
  def mkString(mapper: (NodeSource => String)) = {
    // Nodes without a source are printed as their name followed by "?".
    def node(n:Node) :String =
      getSource(n) match {
        case Some(src) => mapper(src)
        case None => n.getName() + "?"
      }
    mkStringNode { n =>
      node(n)
    }
  }
    
  /**
   * Renders "lhs + {context} ::= past • future", with the bullet marking the dot. The context part
   * is left out when the rule has no context.
   */
  def mkStringNode(mapper: (Node => String)) = {
    def edge(e:Edge) :String =
      e.label.getName + (e.nodes map mapper mkString("(", ",", ")"))
    val context = if(rule.getContext.isEmpty())"" else
      rule.getContext.asScala map mapper mkString(" + {", ",", "}")
    val lhs = edge(rule.getLhs) + context
    val rhs1 = past map edge
    val rhs2 = future map edge
    (lhs +: "::=" +: (rhs1 ++: ("\u2022" +: rhs2)) mkString " ")

  }

  def canEqual(other: Any) : Boolean

  /**
   * canEqual keeps a base comparison symmetric across the subclasses, which add their own fields.
   */
  override def equals(other:Any) :Boolean = other match {
    case that:Item => (that canEqual this) &&
      rule == that.rule && pos ==that.pos && knownNodes == that.knownNodes
    case _ => false
  }

  override def hashCode() = 31 *(31 * rule.## + knownNodes.##) + pos

}

class KernelItem(rule:Rule, pos:Int, _lhsNodes:Set[Node],
                    knownNodes:Map[Node, Relative], analysis:PSRAnalysis)
  extends Item(rule, pos, knownNodes, analysis){

  // The dot may sit anywhere from before the first edge to after the last one. A left-hand node
  // must not also be known from a shifted edge.
  assert(0 <= pos && pos <= rule.getRhs.getEdges().size)
  assert(_lhsNodes.subsetOf(rule.getLhs().nodes.toSet))
  assert(!_lhsNodes.exists(knownNodes isDefinedAt _))

  /**
   * Each left-hand node is referenced through this kernel, so equal nodes in different kernels
   * give distinct refs.
   */
  override val lhsNodes: Map[Node, LhsNodeRef] = _lhsNodes.map(n => n -> LhsNodeRef(this, n)).toMap

  def canEqual(other: Any) : Boolean = other.isInstanceOf[KernelItem]

  override def equals(other:Any) = other match {
    case that:KernelItem =>
      super.equals(that) && lhsNodes.keySet == that.lhsNodes.keySet
    case _ => false
  }
  override def hashCode() = 41 * super.hashCode() + _lhsNodes.##

}

/**
 * A StartItem never has lhs nodes, and every shift keeps it a StartItem carrying the same
 * startNodes.
 */
class StartItem protected (rule:Rule, pos:Int, knownNodes:Map[Node, Relative],
                           val startNodes:Seq[Node], analysis:PSRAnalysis)
  extends KernelItem(rule, pos, Set.empty, knownNodes, analysis) {

  /**
   * The start nodes count as read on the edge just before position 0, that is, as Relative(0, i).
   */
  def this(rule:Rule, startNodes:Seq[Node], analysis:PSRAnalysis) =
                this(rule, 0,startNodes.zipWithIndex.map(p =>
                  p._1 -> Relative(0,p._2)).toMap, startNodes, analysis)

  /**
   * The lhs set l is dropped, so successors also start with no left-hand nodes.
   */
  override protected def kernelFactory(r:Rule, p:Int,l:Set[Node], k:Map[Node, Relative]) :KernelItem =
    new StartItem(r, p, k, startNodes, analysis)

  override def canEqual(other: Any) : Boolean = other.isInstanceOf[StartItem]

  override def equals(other:Any) = other match {
    case that:StartItem =>
      super.equals(that) && startNodes == that.startNodes
    case _ => false
  }
  override def hashCode() = 37 * super.hashCode() + startNodes.##
}

// TODO Diamond hierarchy?
class ClosureItem(rule:Rule, _lhsNodes:Map[Int, NodeSource], analysis:PSRAnalysis)
  extends Item(rule, 0, Map.empty, analysis){

  /**
   * The keys are argument positions of the rule's lhs, turned here into the lhs nodes at those
   * positions.
   */
  override val lhsNodes = _lhsNodes.map (p => rule.getLhs.nodes(p._1)->p._2)

  def canEqual(other: Any) : Boolean = other.isInstanceOf[ClosureItem]

  override def equals(other:Any) = other match {
    case that:ClosureItem =>
      super.equals(that) && lhsNodes == that.lhsNodes
    case _ => false
  }
  override def hashCode() = 37 * super.hashCode() + lhsNodes.##
}

/**
 * assign maps the new kernel's lhs refs to the sources they take from the shifting item.
 */
private[psr] case class ItemShiftResult(oriItem:Item, newItem:KernelItem, assign:Map[LhsNodeRef, NodeSource])

/**
 * nt is the rule's lhs with its nodes mapped to A, and items holds the items that reduce by this
 * rule.
 */
case class Reduction[A](rule:Rule, nt:Literal[A], items:aSet[Item])
