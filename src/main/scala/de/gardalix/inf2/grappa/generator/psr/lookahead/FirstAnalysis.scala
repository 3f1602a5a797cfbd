/*
 * Computes, for the rules of a grammar, which abstract edges (a label plus a partial map from its
 * positions to known indices) can start a derivation from a profile (first) and which can occur at
 * any position of one (derivable). A profile becomes a ProfileNode lazily, and that node is linked
 * through RHSNodes and MapNodes to the nodes for each rule body. Every new node goes on an agenda,
 * and each read first runs updateIfNecessary, which re-evaluates the agenda until no set grows.
 * The Lit methods turn a literal into a profile, query it, and map the result back onto the
 * literal's nodes.
 */
package de.gardalix.inf2.grappa.generator.psr.lookahead

import de.gardalix.inf2.grappa.chr._
import de.gardalix.inf2.grappa.generator.psr.Profile

import scala.collection.JavaConverters._
import scala.collection.mutable

class FirstAnalysis(grammar: Grammar) {
  private val profile2Node = mutable.Map[Profile, ProfileNode]()
  private val agenda = mutable.Set[ProfileNode]()

  /**
   * The node is stored in the map before computeDescendants runs, so recursive rules that reach
   * this profile again find it instead of recursing without end.
   */
  def profileNode(profile: Profile): ProfileNode = {
    if (!profile2Node.contains(profile)) {
      val pn = new ProfileNode(profile)
      profile2Node.put(profile, pn)
      agenda += pn
      pn.computeDescendants()
    }
    profile2Node(profile)
  }

  /**
    * Computes the set of profiles that may match a prefix of the input string.
    */
  private def first(profile: Profile): Set[AbstractEdge] = {
    val pn = profileNode(profile)
    updateIfNecessary()
    pn.first
  }

  /**
    * Computes the set of profiles that may match a prefix of a string
    * derivable from the nonterminal of the profile.
    */
  private def derivable(profile: Profile): Set[AbstractEdge] = {
    val pn = profileNode(profile)
    updateIfNecessary()
    pn.derivable
  }

  /**
   * Sets only ever grow, so repeating full passes until a pass changes nothing reaches a fixed
   * point; clearing the agenda afterwards makes later reads free until new profiles appear.
   */
  private def updateIfNecessary(): Unit = {
    if (agenda.nonEmpty) {
      var modified = true
      while (modified) {
        modified = false
        for (pn <- agenda)
          if (pn.updateFirstDerivable())
            modified = true
      }
      agenda.clear()
    }
  }

  type Lit = Literal[LookaheadNode]

  /**
    * Computes the first set of the profile of e, mapped to e.
    */
  def first(e: Lit): Set[Lit] = {
    edgeSet(e, first)
  }

  def derivable(e: Lit): Set[Lit] = {
    edgeSet(e, derivable)
  }

  /**
   * Example: p has arity 3 and nodes Map(0 -> 1), so the literal gets nodes (e.nodes(1),
   * Unspecified, Unspecified).
   */
  private def edgeSet(e: Lit, f: Profile => Set[AbstractEdge]): Set[Lit] = {
    def makeEdge(p: AbstractEdge) = {
      val nodes = for (key <- 0 until p.label.arity)
        yield p.nodes.get(key) match {
        case Some(i) => e.nodes(i)
        case None => UnspecifiedConsumedLookaheadNode
      }
      new Literal(p.label, nodes)
    }

    // Positions whose node is consumed become the profile's known indices.
    val profile = new Profile(e.label, e.nodes(_).isConsumed)
    f(profile) map makeEdge
  }

  override def toString: String = {
    val b = new StringBuilder
    for (pn <- profile2Node.values) {
      b append pn
      for (map <- pn.deriv)
        b append s" [$map]"
      b append "\n"
    }
    b.toString()
  }

  class ProfileNode private[FirstAnalysis](val profile: Profile) {
    require(profile.label != Alphabet.EPS)

    /**
      * Describes rules with this profile as LHS.
      */
    private var deriv_ = Set[RHSNode]()

    def deriv = deriv_

    /**
     * A terminal's first set is the terminal itself with each known index mapped to itself; a
     * nonterminal starts empty and is filled by the fixed point.
     */
    private[FirstAnalysis] var first: Set[AbstractEdge] =
      if (profile.label.isTerminal)
        Set(new AbstractEdge(profile))
      else
        Set()

    private[FirstAnalysis] var derivable = first

    private[FirstAnalysis] def computeDescendants(): Unit = {
      // Each matching rule gives one RHSNode. Example: LHS nodes (a, b), known {0}, body edge
      // nodes (b, a): position 1 maps to LHS index 0, position 0 is dropped because index 1 is
      // unknown, giving Map(1 -> 0) and a child profile with known {1}.
      for (rule <- grammar.getRules.asScala; if rule.getLhs.label == profile.label) {
        val children = mutable.Buffer[MapNode]()
        for (e <- rule.getRhs.getEdges.asScala) {
          // Create a map that maps those indices in e that appear
          // in the LHS to the corresponding rule index.
          val nodeMap = (0 until e.label.arity).
            map(i => (i, rule.getLhs.nodes.indexOf(e.nodes(i)))).
            filter(p => p._2 >= 0 && profile.known.contains(p._2)).
            toMap

          children += new MapNode(nodeMap,
            profileNode(new Profile(e.label, nodeMap.keySet)))
        }
        deriv_ += new RHSNode(children)
      }
    }

    /**
      * Incrementally updates the first set.
      *
      * @return should iteration continue?
      */
    private[FirstAnalysis] def updateFirstDerivable(): Boolean = {
      // Terminal sets are final from construction.
      if (profile.label.isTerminal) return false
      var modified = false;
      {
        val newFirst = deriv.flatMap(_.first)
        // New sets are unions over children whose sets only grew, so they contain the old set and
        // a larger size is the only change possible.
        assert(newFirst.size >= first.size)
        if (newFirst.size > first.size) {
          first = newFirst
          modified = true
        }
      }
      {
        val newDerivable = deriv.flatMap(_.derivable)
        assert(newDerivable.size >= derivable.size)
        if (newDerivable.size > derivable.size) {
          derivable = newDerivable
          modified = true
        }
      }
      modified
    }

    override def toString: String =
      profile.label.getName +
        profile.known.mkString("(", ",", ")")
  }

  class RHSNode private[FirstAnalysis](val rhs: Seq[MapNode]) {
    /**
      * Describes candidate first items. In case of a prefix of
      * eps-nodes, this contains various items -- all other RHS nodes
      * contain only a single item.
      */
    private val cand: Seq[MapNode] = {
      // Example: labels (A, B, c) with A and B in toEps keeps all three; (c, A) keeps only c.
      val index = {
        rhs.map(_.profile.profile.label).indexWhere(!grammar.toEps.contains(_))
      }
      if (index < 0) rhs else rhs.take(index + 1)
    }

    def first: Set[AbstractEdge] =
      cand.flatMap(_.first).toSet

    def derivable: Set[AbstractEdge] = rhs.flatMap(_.derivable).toSet

    override def toString: String =
      rhs.mkString("[", " ", "]")
  }

  class MapNode private[FirstAnalysis](val toParentNode: Map[Int, Int], val profile: ProfileNode) {
    def first: Set[AbstractEdge] = profile.first.map(mapEdge)

    def derivable: Set[AbstractEdge] = profile.derivable.map(mapEdge)

    /**
     * Composes the child's index map with toParentNode; positions whose child index has no parent
     * entry are dropped. Example: nodes Map(0 -> 1, 1 -> 0) with toParentNode Map(1 -> 0) gives
     * Map(0 -> 0).
     */
    private def mapEdge(p: AbstractEdge): AbstractEdge = {
      // mapping of variables
      val f = p.nodes andThen toParentNode

      val map = (for (i <- 0 until p.label.arity; if f.isDefinedAt(i))
        yield (i, f(i))).toMap
      new AbstractEdge(p.label, map)
    }

    override def toString: String =
      "Map" + toParentNode.mkString("(", ", ", ")-") + profile
  }

  class AbstractEdge(val label: EdgeLabel, val nodes: Map[Int, Int]) {
    // Keys are valid positions of the label and values are non-negative indices.
    require(nodes.keys.forall(v => 0 <= v && v < label.arity))
    require(nodes.values.forall(_ >= 0))

    def this(profile: Profile) = {
      this(profile.label, profile.known.map(i => (i, i)).toMap)
    }

    def known: Set[Int] = nodes.keySet

    def canEqual(other: Any): Boolean = other.isInstanceOf[AbstractEdge]

    override def equals(other: Any): Boolean = other match {
      case that: AbstractEdge =>
        (that canEqual this) &&
          label == that.label &&
          nodes == that.nodes
      case _ => false
    }

    /**
     * Equality by label and node map makes sets drop duplicate edges, which the size checks in
     * updateFirstDerivable depend on.
     */
    override def hashCode(): Int =
      31 * label.## + nodes.##

    override def toString: String = {
      val n = (0 until label.arity).map(nodes.get).map({
        case Some(i) => i
        case None => "-"
      })
      s"$label${n.mkString("(", ", ", ")")}"
    }
  }

}
