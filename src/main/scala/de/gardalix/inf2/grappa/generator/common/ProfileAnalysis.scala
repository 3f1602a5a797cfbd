package de.gardalix.inf2.grappa.generator.common

import de.gardalix.inf2.grappa.chr._
import de.gardalix.inf2.grappa.util.Debug

import collection.mutable
import collection.JavaConverters._

/**
 * Calculating profiles for the non-terminals in a grammar.
 * <p>
 * The profiles are calculated in a parsing-like manner, which in some cases
 * requires a transformation of the right-hand sides.
 */
class ProfileAnalysis(analysis: IParsingAnalysis) extends
  AnalysisStage[IParsingAnalysis](analysis, "Profile analysis") {

  //@formatter:off
  /**
   * A record of a profile transformation performed.
   * <p>
   * For each outgoing profile of a non-terminal as computed by the profile analysis, 
   * there is a corresponding edge label replacement.
   *
   * @param oriLabel the label of the nonterminal in the edge in the rules in the original grammar
   * @param replLabel the label used instead of `oriLabel` in the transformed grammar;
   *                  note that the `oriLabel` can have unknown arms
   * @param attachMap maps the indices in the edge transformed from the original to the edge
   *                  in the transformed grammar
   */
  //@formatter:on
  private case class EdgeLabelReplacement(oriLabel: EdgeLabel,
                                          replLabel: EdgeLabel,
                                          attachMap: IndexedSeq[Int]) {
    def makeReplacement(e: Edge): Edge = {
      require(e.label == oriLabel)
      // `e.nodes` is used as an index-to-node function, so only the arms listed in `attachMap` are
      // kept, in their original order.
      new Edge(replLabel, attachMap.map(e.nodes))
    }
  }

  private val inOutProfileMap = mutable.Map[Profile, mutable.Set[Profile]]()
  private val replacementMap = mutable.Map[Profile, EdgeLabelReplacement]()

  private val profileRules = mutable.Buffer[Rule]()
  private val ruleNames = mutable.Set[String]()
  private var profileAlph: Alphabet = _
  private var profileGrammar: Grammar = _

  override protected def analyze() {
    timer.start()

    val rules = getOriginalGrammar.getRules.asScala

    // initialize start nonterminal
    val startProfile =
      Profile(getOriginalGrammar.getStart, Set[Int](), Set[Int]())
    inOutProfileMap.put(startProfile, mutable.Set())

    // This is a fixpoint loop. `exists` stops at the first rule that changed the map, so the scan
    // restarts from the first rule and ends only after a full pass with no change.
    while (rules.exists(handleRule(_))) {
      // iterate rule handling until convergence
    }

    timer.stop()

    if (analysis.getOptions.getVerboseOption
      || Debug.test(Debug.Facility.PROFILE_ANALYSIS, 10)) {
      out.println("Profiles:")
      inOutProfileMap.toSeq.sortBy(_._1.toString).foreach { t =>
        val (in, outs) = t
        out.print("   " + in + " -> ")
        out.println(outs.mkString(", "))
      }
    }

    // Because of short-circuiting, `invalidGrammar` runs and records its failures only when the
    // normal-form option is off.
    if (analysis.getOptions.getShowIOCnormalform || invalidGrammar) {
      // The alphabet must be built first, because `makeProfileGrammar` looks up `replacementMap`,
      // which is filled here.
      makeProfileAlphabet
      makeProfileGrammar

      out.println("Transformed grammar with no unknown nodes in profiles:")
      out.println(profileGrammar.pretty())
    }
  }

  /*
   * Analyses if the *original* grammar has unknown nodes in a profile,
   * or profiles with context and non-context nodes at the same position,
   * and prepares failure messages accordingly.
   * This must not be confused with the grammar resulting from the profile
   * analysis (i.e., `profileGrammar`) which *never* has unknown nodes.
   * 
   * @return true on such situations, false otherwise
   */
  private def invalidGrammar(): Boolean = {
    var result = false
    
    val unknown =
      getProfiles.filter(_.armsOfType(NodeFlow.UNKNOWN).nonEmpty).map(_.label)
    if (unknown.nonEmpty) {
      val problems = unknown.mkString(", ")
      val str =
        if (unknown.size == 1) s"Nonterminal $problems has"
        else s"Nonterminals $problems have"
      analysis.addFailure(s"$str a profile with unknown node(s);"
        + " use transformed grammar instead")
      result = true
    }

    val context = 
      for (p <- getProfiles; (n,i) <- p.nodeFlow.zipWithIndex
           if n == NodeFlow.CONTEXT) yield (p.label, i)
    val inconsistent =
      // A position is inconsistent if it is CONTEXT in one profile of a label and SYN in another
      // profile of the same label.
      context.filter {
        case (label, arm) =>
          getProfiles.exists { p =>
            p.label == label && p.nodeFlow(arm) == NodeFlow.SYN
          }
      }
    if (inconsistent.nonEmpty) {
      val nonterms = inconsistent.map(_._1)
      val problems = nonterms.mkString(", ")
      val str =
        if (nonterms.size == 1) s"Nonterminal $problems has"
        else s"Nonterminals $problems have"
      analysis.addFailure(
        s"$str profiles with context and non-context nodes at the same position;"
          + " use transformed grammar instead")
        result = true
    }
    
    result
  }
  
  /**
   * This holds only out-profiles. A call profile that never produced a result does not appear.
   */
  def getProfiles: Set[Profile] = inOutProfileMap.flatMap(_._2).toSet

  private def makeProfileGrammar {
    for (p <- getOriginalGrammar.getRules.asScala) {
      extRule(p)
    }

    val profileStart =
      // This throws if the start call profile is not itself among the computed out-profiles.
      replacementMap(Profile(
        getOriginalGrammar.getStart, Set[Int](), Set[Int]())).replLabel

    val grammarName = getOriginalGrammar.getName + "_profiles"
    profileGrammar =
      new Grammar(grammarName, profileAlph, profileRules.asJava, profileStart)
  }

  private def makeProfileAlphabet {
    profileAlph = new Alphabet()

    for (nl <- getOriginalGrammar.getAlphabet.getNodeLabels.asScala) {
      profileAlph.addNodeLabel(nl)
    }

    for (el <- getOriginalGrammar.getAlphabet.getEdgeLabels.asScala
         if el.isTerminal) {
      profileAlph.addEdgeLabel(el)
    }

    for (outProfile <- getProfiles) {
      val sig = outProfile.nodeFlow.map(_ match {
        case NodeFlow.INH => "i"
        case NodeFlow.SYN => "o"
        case NodeFlow.CONTEXT => "c"
        case NodeFlow.UNKNOWN => "u"
      }).mkString("")
      val labelName = profileAlph.createUnusedEdgeLabel(
        outProfile.label.getName + "_" + sig)

      // indices of the arms that are not unknown
      val attachMap =
        (0 until outProfile.label.arity())
          .filter(i => outProfile.nodeFlow(i) != NodeFlow.UNKNOWN)

      val newLabel =
        new EdgeLabel(EdgeKind.NONTERMINAL, labelName, attachMap.size)
      profileAlph.addEdgeLabel(newLabel)

      replacementMap +=
        (outProfile -> EdgeLabelReplacement(outProfile.label, newLabel, attachMap))
    }
  }

  // return true if it has modified the map
  private def handleRule(p: Rule): Boolean = {
    var modified = false

    for (t <- inOutProfileMap if (t._1.label == p.getLhs.label)) {
      val (callProfile, results) = t
      def walk(rhs: List[Edge], known: Set[Node]) {
        rhs match {
          case Nil =>
            // reached the end of the rhs
            val returnProfile = callProfile.returnProfile(p.getLhs, known)
            if (results.add(returnProfile)) {
              modified = true
            }

          case e :: tail =>
            if (e.isTerminal) {
              // consume terminal edge and continue
              walk(tail, known ++ e.nodes)
            } else {
              // handle nonterminal edge
              val context = p.getContext().asScala.toSet
              val inProfile =
                Profile.nonterminalProfile(e, known, context)

              // A newly seen callee profile starts with no results, so this path produces nothing
              // in this pass. Setting `modified` forces another pass that can continue past it.
              if (!inOutProfileMap.contains(inProfile)) {
                inOutProfileMap.put(inProfile, mutable.Set())
                modified = true
              }

              // The out-profile set is copied before iterating because the recursive walk may add
              // to this same set when the callee's profile equals the caller's, and changing a
              // mutable set while iterating over it is not allowed.
              for (outProfile <- inOutProfileMap(inProfile).clone()) {
                walk(tail, known ++
                  outProfile.nodesOfType(e, NodeFlow.SYN, NodeFlow.CONTEXT))
              }
            }
        }
      }

      // The walk starts knowing the inherited lhs nodes and the rule's start nodes.
      walk(p.getRhs().getEdges.asScala.toList, 
          callProfile.nodesOfType(p.getLhs, NodeFlow.INH).toSet ++ startNodes(p))
    }

    modified
  }

  private def startNodes(p: Rule): mutable.Buffer[Node] =
    analysis.getStartNodesSpec(p).asScala.map(_.getNode)
  
  /**
   * Returns a rule name that is based on `name`
   * but is not yet used in `profileRules`.
   */
  private def uniqueName(name: String): String = {
    // This produces `name`, then `name_1`, `name_2`, and so on. The caller must add the result to
    // `ruleNames`, or the next call could return the same name.
    var result = name
    var ctr = 1
    while (ruleNames.contains(result)) {
      result = s"${name}_$ctr"
      ctr += 1
    }
    result
  }
  
  private def extRule(rule: Rule) {
    def walk(rhs: List[Edge], known: Set[Node], rhsEdges: List[Edge],
             callProfile: Profile) {
      rhs match {
        case Nil =>
          // found a complete rhs
          val returnProfile = callProfile.returnProfile(rule.getLhs, known)
          val lhs = replacementMap(returnProfile).makeReplacement(rule.getLhs)
          val name = uniqueName(rule.getName)
          ruleNames += name
          profileRules += new Rule(name, lhs,
            rule.getContext, rhsEdges.reverse.asJava)

        case e :: tail =>
          if (e.isTerminal) {
            walk(tail, known ++ e.nodes, e :: rhsEdges, callProfile)
          } else {
            val context = rule.getContext().asScala.toSet
            val inProfile =
              Profile.nonterminalProfile(e, known, context)

            // Map lookups here throw on a missing key. They depend on the fixpoint having
            // registered every profile reached on this walk.
            for (outProfile <- inOutProfileMap(inProfile)) {
              val known2 = known ++
                outProfile.nodesOfType(e, NodeFlow.SYN, NodeFlow.CONTEXT)
              val e2 = replacementMap(outProfile).makeReplacement(e)
              // Each combination of callee out-profiles yields its own transformed rule, so one
              // original rule may become several.
              walk(tail, known2, e2 :: rhsEdges, callProfile)
            }
          }
      }
    }

    for (callProfile <- inOutProfileMap.keys
         if callProfile.label == rule.getLhs.label) {
      walk(rule.getRhs().getEdges.asScala.toList, 
          callProfile.nodesOfType(rule.getLhs, NodeFlow.INH).toSet ++ startNodes(rule), Nil, callProfile)
    }
  }
}
