/*
 * Writes Java source for one parser state through the IndentWriter: an isOld helper, getAllParams,
 * one Reducer field per distinct reduction, the action method and, when needed, a goTo method.
 * make runs these steps in a fixed order. makeReducers must come before makeAction, because reduce
 * looks up each reduction's index in the reductions field that makeReducers fills. Action and goto
 * code are both built by adding condition strings as paths into an ETree. The tree's leaves hold
 * closures that print shift, reduce or finishGoto calls once traverse reaches them.
 */
package de.gardalix.inf2.grappa.generator.psr.code

import de.gardalix.inf2.grappa.chr.{Alphabet, Node}
import de.gardalix.inf2.grappa.generator.psr._
import de.gardalix.inf2.grappa.generator.psr.actions.{ActionTree, TreeCycle}
import de.gardalix.inf2.grappa.generator.util.ETree
import de.gardalix.inf2.grappa.util.IndentWriter

import scala.collection.JavaConverters._

private class PSRActionMaker(maker: PSRParserGenerator, s: State, out: IndentWriter) extends ActionMaker(maker, s, out) {
  import maker.{params, codeGen, stateVar, analysis}

  /**
   * Set by makeEdgeSelectionCode for each tree, so only the last tree processed decides whether
   * action gets a trailing "return false;".
   */
  private var returnsValue = false
  /**
   * A reduction's position in this list is the N of its generated reducerN field, and reduce finds
   * it again with indexOf.
   */
  private var reductions: Seq[Reduction[Parameter]] = _

  private[code] def make(): Unit = {
    // makeReducers must precede makeAction, since reduce would fail its require on an empty or
    // unset reductions list.
    makeIsOld()
    makeGetParams()
    makeReducers()
    makeAction()
    makeGoto()
  }

  private def makeIsOld(): Unit = {
    // The generated isOld treats a node as old only if isNew rejects it and it equals none of the
    // state's current parameters.
    out.println("private boolean isOld(Node n) {")
    out.indent(4)
    out.println("if (isNew(n)) return false;")
    for (p <- s.allParams)
      out.println(s"if (n == ${nodeAccess(p)}) return false;")
    out.println("return true;")
    out.unindent()
    out.println("}")
    out.println("")
  }

  private def makeGetParams(): Unit = {
    out.println("@Override")
    out.println("public List<Node> getAllParams() {")
    // For example, ExtParameters 0 and 1 without the params option give "    return
    // Arrays.asList(param(0), param(1));".
    out.println(s.allParams map nodeAccess mkString ("    return Arrays.asList(", ", ", ");"))
    out.println("}")
    out.println("")
  }

  private def makeAction(): Unit = {
    out.println("@Override")
    out.println("protected boolean action() {")
    out.indent(4)
    traceBegin("action")
    for (trees <- analysis.getActions(s))
      trees match {
        case tree: ActionTree =>
          makeCode(tree)
        case cyc: TreeCycle =>
          makeCode(cyc)
      }
    // This only holds if the last tree had a findEdge.
    if (!returnsValue)
      out.println("return false;")
    traceEnd("action")
    out.unindent()
    out.println("}")
  }

  private def makeReducers(): Unit = {
    // distinct ensures each reduction gets one Reducer field, even when several actions or cycle
    // members reduce by it.
    reductions = analysis.getActions(s).flatMap {
      case tree: ActionTree => tree.elements.map(_.trigger)
      case cycle: TreeCycle => cycle.elements.flatMap(_.elements.map(_.trigger))
    }.flatMap {
      case rt: ReduceTrigger => Some(rt.reduction)
      case _ => None
    }.distinct
    for ((red,index) <- reductions.zipWithIndex) {
      val Reduction(rule, nt, items) = red
      val name = rule.getName()
      // popLen is the number of right-hand-side edges of the rule.
      val popLen = rule.getRhs().getEdges().size()
      out.print(s"private final Reducer reducer$index = new Reducer(" +
          "\"" + name + "\", " + popLen + ")")
      // An anonymous subclass with overrides is emitted only when the rule creates nodes or has
      // context nodes.
      if (rule.getCreatedNodes.isEmpty && rule.getContext.isEmpty) {
        out.println(";")
      } else {
        out.println(" {")
        out.indent(4)
        makeNodesMethod(rule.getCreatedNodes.asScala, red, "Created")
        makeNodesMethod(rule.getContext.asScala,      red, "Context")
        out.unindent()
        out.println("};")
      }
      out.println("")
    }
  }

  private def makeNodesMethod(cr: Iterable[Node], red: Reduction[Parameter], name: String): Unit =
    if (cr.isEmpty) ()
    else {
      // Only the first item's source mapping is used, and .get throws if a node has no source
      // there.
      val item = red.items.head
      val nodes = cr map (n => item.getSource(n).get) map s.src2Param map nodeAccess
      out.println("@Override")
      out.println(nodes.mkString(s"public List<Node> get$name() { return asList(", ", ", "); }"))
    }

  private def makeCode(cycle: TreeCycle): Unit =
    // A TreeCycle means the state has a conflict, so generation stops.
    throw new RuntimeException(s"State ${s.no} has conflicts")

  private def makeCode(tree: ActionTree): Unit = {
    val decisionTree = setupActionDecisionTree(tree)
    // Recorded so that the braces opened by makeEdgeSelectionCode can be closed after traversal.
    val indent = out.getIndent()
    makeEdgeSelectionCode(tree)

    traverse(decisionTree)

    while (out.getIndent() > indent) {
      out.unindent()
      out.println("}")
    }
  }

  private def setupActionDecisionTree(tree: ActionTree): Tree = {
    val decisionTree : Tree = new ETree()
    for (action <- tree.elements) {
      // Each (check, arm) pair becomes a Java condition on the node at that arm of the candidate
      // edge.
      val path = for ((check, arm) <- action.checks) yield check match {
        case UnreadNode =>
                       s"""!cand.getNode($arm).isConsumed()"""
        case a : Parameter =>
                       s"""cand.getNode($arm) == ${nodeAccess(a)}"""
        case OldNode =>
          // An old node must be consumed and differ from every current parameter, mirroring the
          // generated isOld.
          val paramChecks = s.allParams.map(p => s"""cand.getNode($arm) != ${nodeAccess(p)}""")
                       (s"cand.getNode($arm).isConsumed()" +: paramChecks).mkString(" && ")
      }
      val leaf = decisionTree.addPathWithOrder(path)
      // notLeaf means this path is a prefix of a longer one, which would make the action ambiguous
      // just like an exact duplicate.
      if (leaf.nodeLabel.isDefined || leaf.notLeaf)
        throw new RuntimeException(s"Path ${tree.elements.map(_.checks)} not unique.")
      else leaf.nodeLabel = () =>
        action.trigger match {
          case st: ShiftTrigger => shift(st.trans)
          case rt: ReduceTrigger => reduce(rt.reduction)
        }
    }
    decisionTree
  }

  private def makeEdgeSelectionCode(tree: ActionTree): Unit = {
    if (tree.findEdge != null) {
      val l = codeGen.getQualifiedLabel(tree.findEdge.label)
      // With no known nodes the argument is just the label. With one it is (node, label, arm).
      // With several it is the index in maker's multi-match list glued to the method name, e.g.
      // "anyUnconsumedEdge3(param(0), param(1))".
      val arg = tree.findEdge.nodes.length match {
        case 0 => s"($l)"
        case 1 =>
          val (n, arm) = tree.findEdge.nodes.head
          val node = nodeAccess(n)
          s"($node, $l, $arm)"
        case _ => // multiple known parameters
          val id = maker.getMultiMatches.indexOf(tree.findEdge)
          require(id >= 0)
          val knownNodes = tree.findEdge.nodes.map(p => nodeAccess(p._1)).mkString(", ")
          s"$id($knownNodes)"
      }
      // selectFirst picks one candidate and null-checks it, while otherwise every unconsumed
      // matching edge is looped over.
      if (tree.findEdge.selectFirst) {
        out.println("{")
        out.indent(4)
        // STOP holds when every edge of the graph is consumed
        if (tree.findEdge.label == Alphabet.STOP) out.println("if (graph.unconsumedEdges().isEmpty()) {")
        else {
          out.println(s"Edge cand = graph.anyUnconsumedEdge$arg;")
          out.println("if (cand != null) {")
        }
      } else {
        out.println(s"for (Edge cand: graph.unconsumedEdges$arg) {")
      }
      out.indent(4)

    }
    returnsValue = tree.findEdge == null
  }

  private def shift(t: Transition): Unit = {
    traceBegin(s"""%s - ${t.triggerToString}""", "cand")
    computeParams(t, "cand")
    val to = stateVar(t.target)
    out.println(s"shift(cand, $to);")
    // setParams runs after shift and reads the n0, n1… locals that computeParams declared.
    setParams(t)
    out.println("return true;")
    traceEnd(s"""%s - ${t.triggerToString}""", "cand")
  }

  private def reduce(red: Reduction[Parameter]): Unit = {
    val rule = red.rule
    val nt = red.nt
    out.println(raw"// reduce ${rule.getName}")
    traceBegin(raw"reduce ${rule.getName}")
    val index = reductions.indexOf(red)
    // Fails if makeReducers did not collect this reduction.
    require(index >= 0)
    val popLen = rule.getRhs.getEdges.size
    val l = codeGen.getQualifiedLabel(nt.label)
    // Reducing to the start symbol accepts and passes no node arguments.
    if (nt.label == maker.grammar.getStart) {
      out.println(s"accept(reducer$index, makeEdge($l));")
    } else {
      val nodes = nt.nodes map nodeAccess
      // E.g. "reduce(reducer2, makeEdge(L, param(0), relative(1,0)));".
      out.println((l +: nodes).mkString(s"reduce(reducer$index, makeEdge(", ", ", "));"))
    }
    traceEnd(raw"reduce ${rule.getName}")
    out.println("return true;")
  }

  private def makeGoto(): Unit = {
    val decisionTree = setupGoToDecisionTree

    // goTo is omitted when there are no nonterminal transitions and tracing is off.
    if (! (decisionTree.children.nonEmpty ||
          maker.analysis.getOptions.getTraceOption)) {
      return
    }

    out.println()
    out.println("@Override")
    out.println("public boolean goTo(NonterminalDGNode<Node> dgNode) {")
    out.indent(4)
    out.println("final IEdge<? extends Node> nt = dgNode.getEdge();")
    traceBegin("goTo %s", "nt")

    if (decisionTree.children.nonEmpty) {
      traverse(decisionTree)
    }
    out.println("return false;")
    traceEnd("goTo %s", "nt")
    out.unindent()
    out.println("}")
  }

  private def setupGoToDecisionTree: Tree = {
    val decisionTree: Tree = new ETree
    // Only transitions over nonterminal labels take part in goto.
    for (t <- maker.auto.outgoing(s) if t.edge.label.isNonterminal) {
      val checks = for ((check, i) <- t.edge.nodes.zipWithIndex) yield check match {
        case UnreadNode =>
          s"""isNew(nt.getNode($i))"""
        case OldNode =>
          s"""isOld(nt.getNode($i))"""
        case q: Parameter =>
          s"""nt.getNode($i) == ${nodeAccess(q)}"""
      }
      val l = codeGen.getQualifiedLabel(t.edge.label)
      // The label test leads each path, so transitions with the same label share that branch.
      val path = s"""nt.getLabel() == $l""" +: checks
      val leaf = decisionTree.addPath(path)
      if (leaf.nodeLabel.isDefined || leaf.notLeaf) {
        throw new RuntimeException(s"Path $path not unique.")
      }
      leaf.nodeLabel = () => {
        computeParams(t, "nt")
        out.println(s"finishGoto(dgNode, ${stateVar(t.target)});")
        setParams(t)
        out.println("return true;")
      }

    }
    decisionTree
  }

  private def setParams(t: Transition): Unit =
    for (index <- params(t.target).indices)
      out.println(s"setParam($index, n$index);")

  private def nodeAccess(n: Parameter): String =
    // With the params option, nodes are addressed by their position in the state's parameter list.
    if (analysis.getOptions.getParamsOption()) s"param(${s.indexOfParameter(n)})"
    else n match {
      case Relative(epos, arm) => s"relative($epos,$arm)"
      case e: ExtParameter => s"param(${e.index})"
    }

  private def computeParams(t: Transition, edge: String): Unit =
    if (analysis.getOptions.getParamsOption)
      for ((p,index) <- t.target.allParams.zipWithIndex) {
        val values = t.allParamsAssign(p)
        // Each parameter needs exactly one value, because a single final local is declared for it.
        if (values.size != 1)
          throw new RuntimeException(s"parameter $p in ${t.target} needs ${values.size} values")
        val v = values.head match {
          // Left takes a parameter of the source state, while Right reads the given arm of the
          // triggering edge.
          case Left(p) => s"param(${t.source.indexOfParameter(p)})"
          case Right(arm) => s"$edge.getNode($arm)"
        }
        out.println(s"final Node n$index = $v;")
      }
    else // compute only external parameters
      for ((p,index) <- t.target.extParams.zipWithIndex) {
        val values = t.assign(p)
        if (values.size != 1)
          throw new RuntimeException(s"parameter $p in ${t.target} needs ${values.size} values")
        val v = values.head match {
          // Position 0 is the edge just matched, so it is read directly. Deeper positions shift
          // down by one, e.g. Relative(2,1) becomes relative(1,1).
          case Relative(0, arm) => s"$edge.getNode($arm)"
          case Relative(np, arm) => s"relative(${np-1},$arm)"
          case e: ExtParameter => s"param(${e.index})"
        }
        out.println(s"final Node n$index = $v;")
      }



}
