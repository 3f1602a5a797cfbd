/*
 * Builds a model from a grammar and an automaton: each signature in the automaton's profiles
 * becomes a CProfile, and each rule paired with that signature is traced through the automaton's
 * states into a tree of CEdge, CCase, CStart and CRuleEnd objects. The private Generator does all
 * the work while it is constructed. It builds profileMap first and then runs addRules for every
 * signature, because rule tracing looks up nonterminal profiles in profileMap. Model only holds
 * the finished profiles, the start profile, the grammar and the automaton.
 */
package de.gardalix.inf2.grappa.generator.ptd

import scala.collection.JavaConverters._

import de.gardalix.inf2.grappa.chr.{Node, Edge, Grammar, Rule, NodeSupply, NodeLabel, GraphMapping}
import de.gardalix.inf2.grappa.generator.ptd.model.{CEdge, CNode, CProfile, CRule, CCase, IEdgeReferer, CStart, CRuleEnd}

object Model {
  def create(grammar: Grammar, auto: Automaton): Model = {
    new Generator(grammar, auto).toModel
  }

  private class Generator(grammar: Grammar, auto: Automaton) {
    def defaultNodeLabel: NodeLabel = grammar.getAlphabet.getDefaultNodeLabel
    val profileNodeSupply = new NodeSupply("μ", defaultNodeLabel)

    val profileMap: Map[Signature, CProfile] =
      auto.profiles.keys.map(s => s -> makeProfile(s)).toMap

    // This must stay below the profileMap initializer: class-body vals initialize in order, and
    // addRules reads profileMap.
    auto.profiles.keys.foreach(addRules(_))

    def toModel: Model = {
      new Model(grammar, profileMap.values, profileMap(auto.startSig), auto)
    }

    def makeProfile(sig: Signature): CProfile = {
      // The shared supply is reset so that every profile numbers its fresh nodes from the start.
      profileNodeSupply.reset()
      val profileNodes = collection.mutable.Buffer[Node]()
      // A negative index gives an unknown node, an index equal to the current length adds a fresh
      // node, and a smaller index repeats the node at that earlier position, e.g. (0,-1,2,0) gives
      // [n0, ?, n1, n0]; a repeated index must point at a known position, or the assert fails.
      for (index <- sig.sig) {
        if (index < 0) {
          profileNodes.append(Node.UNKNOWN)
        } else if (index == profileNodes.size) {
          profileNodes.append(profileNodeSupply.getNode)
        } else if (index < profileNodes.size) {
          val n = profileNodes(index)
          assert(n.isKnown())
          profileNodes.append(n)
        } else {
          throw new RuntimeException("wrong index " + index + " in " + sig.sig)
        }
      }
      val edge = new Edge(sig.label, profileNodes.asJava)
      assert(edge.sig == sig.sig)
      val profile = new CProfile(edge)
      // One CNode is made per distinct known node, so repeated positions share a CNode.
      val nodeMap = profileNodes.filter(_.isKnown).distinct.map(
        n => n -> new CNode(n, profile, false)).toMap

      for (i <- sig.indices; if sig(i) >= 0) {
        profile.addNode(i, nodeMap(profileNodes(sig(i))))
      }
      profile
    }

    /**
     * Only known profile positions are mapped; lhs nodes at unknown positions keep their identical
     * image.
     */
    def mapRuleToProfile(rule: Rule, profile: CProfile): GraphMapping = {
      val lhsNodes = rule.getLhs().nodes
      val map = GraphMapping.newIdenticalMapping
      val profileNodes = profile.getEdge.nodes
      assert(lhsNodes.length == profileNodes.length)
      for (i <- lhsNodes.indices; if profileNodes(i).isKnown) {
        map.setImage(lhsNodes(i), profileNodes(i))
      }
      map
    }

    def addRules(sig: Signature): Unit = {
      for ((rule, state) <- auto.profiles(sig)) {
        val profile = profileMap(sig)
        val map = mapRuleToProfile(rule, profile)
        val binding = state.items.head.binding

        def boundNode(i: Int) =
          binding(rule.getLhs().nodes(i))

        // Walks the automaton from the given state and builds the model edges, cases and rule ends.
        def followStates(
          state: State, prev: IEdgeReferer, nodeMap: Map[BoundNode,CNode]): Unit = {

          val binding = state.items.head.binding
          // A final state ends the rule, and the CRuleEnd records only the positions that are
          // unknown in the containing profile.
          if (state.isFinal) {
            state.items.head.finalLhs match {
              case lhs => {
                val ruleEnd = new CRuleEnd(lhs.edge, prev)
                for (i <- lhs.nodes.indices; if state.containingProfile.sig(i) < 0) {
                  lhs.nodes(i) match {
                    case Unknown => { }
                    case n => ruleEnd.addNode(i, nodeMap(n))
                  }
                }
              }
            }
          } else {
            val e = rule.getRhs().getEdges().get(state.pos)
            // Terminal edges carry a null profile; nonterminal edges point at the profile of their
            // signature.
            val ntProfile = if (state.isTerminal) null else profileMap(state.profile)
            val cEdge = new CEdge(map.image(e), prev, ntProfile)
            val nodes = e.nodes
            for (i <- nodes.indices) {
              binding.get(nodes(i)) match {
                case Some(n) => cEdge.addNode(i, nodeMap(n))
                case None => { }
              }
            }
            state.follow.foreach {
              case (eff, next) => {
                val cCase = new CCase(cEdge, eff.edge.wrap)
                val nextBinding = next.items.head.binding
                // Nodes bound in the next state but not in this one are new at this step. Each is
                // either referred to, if some CNode already exists for it, or defined by this
                // case.
                val newlyKnown = nextBinding.keySet -- binding.keySet
                var nextNodeMap = nodeMap
                for (i <- nodes.indices; if newlyKnown.contains(nodes(i))) {
                  val n = nextBinding(nodes(i))
                  nextNodeMap.get(n) match {
                    case Some(cNode) => {
                      cCase.addReferredNode(i, cNode)
                    }
                    case None => {
                      // The new node is flagged as context when the rule's context contains its
                      // original node.
                      val isContext = rule.getContext.contains(n.oriNode)
                      val cNode = new CNode(n.oriNode, cCase, isContext)
                      nextNodeMap += (n -> cNode)
                      cCase.addDefinedNode(i, cNode)
                    }
                  }
                }
                // nextNodeMap is an immutable copy, so nodes defined in one branch are not visible
                // in sibling branches.
                followStates(next, cCase, nextNodeMap)
              }
            }
          }
        }

        // The profile's known nodes, keyed by the binding of the matching lhs positions, seed the
        // map for the trace.
        var nodeMap: Map[BoundNode,CNode] =
          profile.getKnownNodes.asScala.map { p =>
            boundNode(p._1) -> p._2 }.toMap
        val cRule = new CRule(rule, profile)
        // Each start node of the rule gets its own CNode and a CStart, and is added to the map
        // before tracing begins.
        for (s <- auto.startNodes(rule)) {
          val cNode = new CNode(s.getNode, cRule, false)
          new CStart(cNode, cRule, s.getContext)
          nodeMap += binding(s.getNode) -> cNode
        }
        followStates(state, cRule, nodeMap)
      }
    }
  }
}

/**
 * The constructor is private, so instances come only from Model.create.
 */
class Model private (
  grammar: Grammar,
  profiles: Iterable[CProfile],
  startProfile: CProfile,
  auto: Automaton) {

  def getGrammar = grammar
  def getProfiles = profiles.asJavaCollection
  def getStartProfile = startProfile
  def getAuto = auto
}
