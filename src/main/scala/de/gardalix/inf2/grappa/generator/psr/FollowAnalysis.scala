/*
 * Computes, for each nonterminal edge label of the grammar, four sets of literals over
 * pseudo-nodes: first, derivable, follow and followAll. The constructor fills them in that order,
 * each by repeating a pass over the rules until no set grows. Right-hand-side nodes are renamed
 * relative to the rule's left-hand side by `down` for first and derivable, and relative to each
 * nonterminal occurrence by the lazy `up` list for the follow passes. Lookups go through `adjust`,
 * which substitutes a literal's real nodes into the stored pseudo-node literals; follow and
 * followAll both read derivable, so derivable must be finished first.
 */
package de.gardalix.inf2.grappa.generator.psr

import de.gardalix.inf2.grappa.chr._
import de.gardalix.inf2.grappa.chr.Alphabet._
import de.gardalix.inf2.grappa.generator.common.NodeFlow

import scala.collection.JavaConverters._
import de.gardalix.inf2.grappa.util.Debug
import de.gardalix.inf2.grappa.util.Debug.Facility

class FollowAnalysis(analysis: PSRAnalysis) {
  import FollowAnalysis._

  // shortcuts
  type Lit = Literal[MNode]
  type PLit = Literal[PNode]

  private[psr] val firstMap = collection.mutable.Map.empty[EdgeLabel, collection.mutable.Set[PLit]]
  /**
   * Looks up by label and rewrites the stored literals onto the argument's own nodes; a terminal
   * literal yields just itself.
   */
  private val first: PLit => collection.Set[PLit] = adjust(firstSet, _)

  private[psr] val derivableMap = collection.mutable.Map.empty[EdgeLabel, collection.mutable.Set[PLit]]
  private def derivable[S >: PNode <: MNode](lit: Literal[S]): collection.Set[Literal[S]] = adjust[S, PNode](derivableSet, lit)

  private[psr] val followMap = collection.mutable.Map.empty[EdgeLabel, collection.mutable.Set[Lit]]
  private val follow: Lit => collection.Set[Lit] = adjust(followSet, _)

  private[psr] val followAllMap = collection.mutable.Map.empty[EdgeLabel, collection.mutable.Set[Lit]]
  private val followAll: Lit => collection.Set[Lit] = adjust(followAllSet, _)

  private def toEps(lit: Literal[_]) = analysis.grammar.toEps.contains(lit.label)
  private def notToEps(lit: Literal[_]) = !toEps(lit)
  
  private val rules = analysis.grammar.getRules.asScala

  private val firstSet =
    (x: EdgeLabel) => firstMap.getOrElseUpdate(x, collection.mutable.Set.empty)

  private val derivableSet =
    (x: EdgeLabel) => derivableMap.getOrElseUpdate(x, collection.mutable.Set.empty)

  private val followSet =
    (x: EdgeLabel) => followMap.getOrElseUpdate(x, collection.mutable.Set.empty)

  private val followAllSet =
    (x: EdgeLabel) => followAllMap.getOrElseUpdate(x, collection.mutable.Set.empty)

  // initializer
  {
    // Seeds the start label so that end of input may follow it before any fixpoint pass runs.
    followMap.put(analysis.grammar.getStart(), collection.mutable.Set(STOP_EDGE))
    followAllMap.put(analysis.grammar.getStart(), collection.mutable.Set(STOP_EDGE))

    // first
    fixpoint(firstMap, {
      for (rule <- rules) {
        val alt = down(rule)
        // Takes symbols up to and including the first one that cannot derive epsilon, or all
        // symbols if every one can; for [A, B, c] with only A nullable, index is 1 and A and B
        // contribute.
        val index = alt indexWhere notToEps 
        (if (index < 0) alt else alt.take(index+1)) foreach { lit =>
          firstSet(rule.getLhs.label) ++= first(lit)
        }
      }
    })

    // derivable
    fixpoint(derivableMap, {
      for (rule <- rules; lit <- down(rule))
        derivableSet(rule.getLhs.label) ++= derivable(lit)
    })

    // follow
    fixpoint(followMap, {
      for (upInfo <- up) {
        val set = followSet(upInfo.rhsNt)
        // Follow collects the symbols of the rest up to the first non-nullable one; only a fully
        // nullable rest also inherits the left-hand side's follow.
        val index = upInfo.rhsRest indexWhere notToEps
        if (index >= 0) {
          upInfo.rhsRest.take(index+1) foreach
            (set ++= derivable(_))
        } else {
          upInfo.rhsRest foreach (set ++= derivable(_))
          set ++= translateUp(follow(upInfo.lhs), upInfo.contextNodes)
          if (upInfo.lhs.label == analysis.grammar.getStart)
            set += STOP_EDGE
        }
      }
    })

    // followAll
    fixpoint(followAllMap, {
      for (upInfo <- up) {
        val set = followAllSet(upInfo.rhsNt)
        upInfo.rhsRest foreach (set ++= derivable(_))
        if (upInfo.rhsRest forall toEps)
          set ++= translateUp(followAll(upInfo.lhs), upInfo.contextNodes)
        else
          // A rest that cannot vanish means the end of input cannot directly follow this
          // occurrence, so STOP_EDGE is dropped from the inherited set.
          set ++= translateUp(followAll(upInfo.lhs) - STOP_EDGE, upInfo.contextNodes)
        if (upInfo.lhs.label == analysis.grammar.getStart)
          set += STOP_EDGE
      }
    })

    if (Debug.test(Facility.FOLLOW, 10)) {
      firstMap foreach { case (nt, set) =>
        println(set.mkString(s"first($nt) = {", ", ", "}"))
      }
      derivableMap foreach { case (nt, set) =>
        println(set.mkString(s"derivable($nt) = {", ", ", "}"))
      }
      followMap foreach { case (nt, set) =>
        println(set.mkString(s"follow($nt) = {", ", ", "}"))
      }
      followAllMap foreach { case (nt, set) =>
        println(set.mkString(s"follow*($nt) = {", ", ", "}"))
      }
    }
  }

  private def translateUp(up: collection.Set[Lit],
    context: List[MNode]): collection.Set[Lit] = {
    // With context nodes, OldNode may also stand for any of them, and likewise UnreadNode; each
    // node's alternatives are handed to `cartesian`.
    if (context.isEmpty)
      up
    else {
      val oldReplace = OldNode :: context
      val unreadReplace = UnreadNode :: context
      up flatMap (_.cartesian {
        case OldNode => oldReplace
        case UnreadNode => unreadReplace
        case node => List(node)
      })
    }
  }

  /**
   * Termination relies on the sets only ever growing: iteration stops once the summed size of all
   * sets is unchanged. oldSize starting at -1 forces at least one pass.
   */
  private def fixpoint(map: collection.Map[_, collection.Set[_]], iterate: => Unit) {
    var curSize = 0
    var oldSize = -1
    while (curSize > oldSize) {
      oldSize = curSize
      iterate
      curSize = map.values.map(_.size).sum
    }
  }
  
  private def down(rule: Rule): Seq[PLit] =
    // A node at position i of the left-hand side becomes Known(i), a context node becomes
    // OtherNode of all left-hand indices, and any other node becomes UnreadNode; for left-hand
    // nodes (a, b), an edge on (b, x) with x outside the context gives (Known(1), UnreadNode).
    RuleHelper.rhs(rule) map (_ map { node =>
      val indexOf = RuleHelper.lhsNodes(rule).indexOf(node)
      if (indexOf >= 0)
	Known(indexOf): PNode 
      else if (rule.getContext.contains(node))
        OtherNode(RuleHelper.lhsNodes(rule).indices.toSet)
      else
	UnreadNode
    })

  private lazy val up: Seq[UpInfo] = (rules flatMap { rule =>
    for (
      (rhsEdge, i) <- RuleHelper.rhs(rule).zipWithIndex if rhsEdge.isNonterminal;
      knownNodes <- enumerateKnownNodeSets(rule, i)
    ) yield {
    
      // Checked in order: a position on the occurrence itself wins over being already known
      // (OldNode), which wins over being a context node.
      def conv(n: Node): MNode = {
	val indexOf = rhsEdge.nodes.indexOf(n)
	if (indexOf >= 0)
	  Known(indexOf)
	else if (knownNodes(n))
	  OldNode
        else if (contextNode(n, rule))
          OtherNode(rhsEdge.nodes.indices.toSet)
	else
	  UnreadNode
      }
      val contextNodes = rule.getContext.asScala map conv
      
      val lhs = rule.getLhs map conv
      val rhsRest = RuleHelper.rhs(rule).drop(i+1) map (_ map conv)
      UpInfo(lhs, rhsEdge.label, rhsRest, contextNodes.toList)
    }
  })

  private def contextNode(n: Node, rule: Rule): Boolean = analysis.contextNodes(rule).contains(n)

  private def enumerateKnownNodeSets(rule: Rule, i: Int): Iterable[collection.Set[Node]] =
    // Yields one known-node set per profile of the left-hand label: inherited left-hand nodes,
    // start nodes for the start label, and every node of the right-hand edges before position i.
    for (profile <- analysis.getProfiles if profile.label == rule.getLhs.label) yield {
      val knownNodes = collection.mutable.Set.empty[Node]
      if (rule.getLhs.label == analysis.grammar.getStart) {
	knownNodes ++= analysis.getStartNodeSpecs.map { _.getNode }
      }
      for (
	(node, flow) <- RuleHelper.lhsNodes(rule) zip profile.nodeFlow if flow == NodeFlow.INH
      ) knownNodes += node
      for (prev <- RuleHelper.rhs(rule) take i)
	knownNodes ++= prev.nodes
      knownNodes
    }

  // construct a literal from original literal e by replacing pseudo-nodes with
  // actual nodes from e
  private def adjust[S >: PNode <: MNode, T <: S](f: EdgeLabel => collection.Set[Literal[T]], e: Literal[S]): collection.Set[Literal[S]] =
    if (e.label.isTerminal)
      Set(e)
    else
      for (x <- f(e.label)) yield {
	x map {
	  case Known(i) => e.nodes(i)
          case OtherNode(not) =>
            // Keeps only the excluded positions whose actual node is a Known index; with e.nodes =
            // (Known(2), UnreadNode), OtherNode({0, 1}) becomes OtherNode({2}).
            val butNot: Set[Int] = (not map e.nodes) flatMap {
              case Known(i) => Some(i)
              case _ => None
            }
            OtherNode(butNot)
	  case node => node
	}
      }
}

object FollowAnalysis {
  /**
   * Literal marking end of input: STOP label with no nodes.
   */
  val STOP_EDGE: Literal[MNode] = new Literal(STOP, IndexedSeq.empty)
}

private case class UpInfo(
  lhs: Literal[MNode], rhsNt: EdgeLabel, rhsRest: Seq[Literal[MNode]], contextNodes: List[MNode]) {
  // Every context node must convert to something other than UnreadNode.
  assert(contextNodes.forall(_ != UnreadNode))
}
