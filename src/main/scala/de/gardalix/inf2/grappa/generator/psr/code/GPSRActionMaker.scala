/*
 * Generates the Java source of one parser state's action() and goTo() methods, writing it line by
 * line through the IndentWriter. Each action tree and each nonterminal transition becomes a path
 * of Java boolean guard strings in an ETree. The path's leaf holds a closure that prints the
 * shift, reduce or addTop call only when traverse walks the tree. Loops and ifs opened for edge
 * selection are closed afterwards by unwinding the writer's indent back to a saved level. make
 * always emits action() before goTo().
 */
package de.gardalix.inf2.grappa.generator.psr.code

import de.gardalix.inf2.grappa.chr.{Alphabet, Node}
import de.gardalix.inf2.grappa.generator.psr._
import de.gardalix.inf2.grappa.generator.psr.actions.{ActionTree, TreeCycle}
import de.gardalix.inf2.grappa.generator.util.ETree
import de.gardalix.inf2.grappa.util.IndentWriter

import scala.collection.JavaConverters._

private class GPSRActionMaker(maker: GPSRParserGenerator, s: State, out: IndentWriter)
  extends ActionMaker(maker, s, out) {

  def make(): Unit = {
    makeAction()
    makeGoto()
  }

  private def makeAction(): Unit = {
    out.println("@Override")
    out.println("protected void action() {")
    out.indent(4)
    traceBegin("action")
    val elements = maker.analysis.getActions(s)
    // The flag is declared only for two or more elements, because the last element never resets or
    // tests it. With three elements, the first two are each wrapped in "_found = false; … if
    // (_found) return;" and the third runs unguarded.
    if (elements.length > 1) {
      out.println("boolean _found;")
    }
    for (elem <- elements) {
      val remember = (elem != elements.last)
      if (remember) out.println("_found = false;")
      elem match {
        case tree: ActionTree => makeCode(tree, remember)
        case cycle: TreeCycle => makeCode(cycle, remember)
      }
      if (remember) out.println("if (_found) return;")
    }
    traceEnd("action")
    out.unindent()
    out.println("}")
  }

  /**
   * Every tree of a cycle is emitted in order with the cycle's own remember flag. The comments
   * only mark the cycle in the generated code.
   */
  private def makeCode(cycle: TreeCycle, remember: Boolean) {
    out.println("// begin cycle")
    for (tree <- cycle.elements) makeCode(tree, remember)
    out.println("// end cycle")
  }

  private def makeCode(tree: ActionTree, remember: Boolean) {
    val decisionTree = setupActionDecisionTree(tree, remember)
    // The indent is saved before any loop is opened. The while loop below prints one closing brace
    // per unindent until the writer is back at this level, closing both the edge-selection blocks
    // and those left open by traverse.
    val indent = out.getIndent()

    makeEdgeSelectionCode(tree)
    traverse(decisionTree)

    while (out.getIndent() > indent) {
      out.unindent()
      out.println("}")
    }
  }

  private def setupActionDecisionTree(tree: ActionTree, remember: Boolean) = {
    val decisionTree = new ETree[() => Unit, String]()

    for (action <- tree.elements) {
      // Each (node kind, arm) check becomes a Java condition on the candidate edge's node at that
      // arm. An UnreadNode must be unconsumed, a multi parameter's list must contain it, a single
      // parameter must be the same reference, and an OldNode must be previouslyKnown.
      val path = action.checks map {
        case (UnreadNode, arm) => s"!consumed.isConsumedNode(cand.getNode($arm))"
        case (p: Parameter, arm) if p.isMulti =>
          s"${nodeAccess(p)}.contains(cand.getNode($arm))"
        case (p: Parameter, arm) =>
          s"cand.getNode($arm) == ${nodeAccess(p)}"
        case (OldNode, arm) =>
          s"previouslyKnown(cand.getNode($arm))"
      }
      val leaf = decisionTree.addPathWithOrder(path)

      // A leaf that already has a closure or has children means two actions share the same or a
      // prefix check sequence, so the choice would be ambiguous and generation stops.
      if (leaf.nodeLabel.isDefined || leaf.notLeaf) {
        throw new RuntimeException(s"Path ${tree.elements map (_.checks)} not unique.")
      } else {
        // The closure defers emission until traversal, so the code lands inside the guards. _found
        // is set only when a later element could still run.
        leaf.nodeLabel = () => {
          if (remember) {
            out.println("_found = true;")
          }
          action.trigger match {
            case ShiftTrigger(t) => shift(t)
            case ReduceTrigger(r) => reduce(r)
          }
        }
      }
    }
    decisionTree
  }

  private def makeEdgeSelectionCode(tree: ActionTree) {
    // Without a findEdge nothing is opened, so makeCode has no extra braces to close.
    if (tree.findEdge != null) {
      val label = tree.findEdge.label
      val l = maker.codeGen.getQualifiedLabel(label)
      tree.findEdge.nodes.length match {
        case 0 =>
          label match {
            // A nodeless STOP edge becomes a test that every graph edge is consumed. Any other
            // nodeless label loops over that label's unconsumed edges.
            case Alphabet.STOP =>
              out.println(s"if (consumed.numConsumedEdges() == graph.getEdges().size()) {")
              out.indent(4)
            case _ =>
              out.println(s"for (Edge cand: graph.edges($l)) ")
              out.println("    if (!consumed.isConsumedEdge(cand)) {")
              out.indent(4)
          }
        case 1 =>
          val arm = tree.findEdge.nodes.head._2
          val n = tree.findEdge.nodes.head._1
          val node = nodeAccess(n)
          // For a multi parameter, an outer loop over its node list is added, hence the deeper
          // indent. The outer for has no brace of its own.
          if (n.isMulti) {
            out.println(s"for (Node _xn: $node)")
            out.println(s"    for (Edge cand: _xn.visitingEdges($l, $arm)) {")
            out.indent(8)
          } else {
            out.println(s"for (Edge cand: $node.visitingEdges($l, $arm)) {")
            out.indent(4)
          }
          out.println("if (!consumed.isConsumedEdge(cand)) {")
          out.indent(4)
        case _ =>
          throw new RuntimeException("there shouldn't be any actions that look for more than just one node")
      }
    }
  }

  private def shift(t: Transition) {
    traceBegin(s"%s - ${t.triggerToString}", "cand")
    // With memoization and at least one lookup, the shift is wrapped as exp(this, cand, () -> { …
    // }, memos…). The lookup arguments are appended after the lambda further below.
    if (memoOption()) {
      val lookups = maker.memoAnalysis.lookups(t)
      if (lookups.size > 0) {
        out.println("exp(this, cand,")
        out.println("    () -> {")
        out.indent(14)
      }
    }
    /* prepare code to compute parameters for new state */
    prepareParamsList(t, "cand")
    /* shift edge and create new state */
    val stateClass = maker.stateClass(t.target)

    // The ml_ locals printed by prepareParamsList must already exist here, since computeParamsList
    // refers to them as constructor arguments.
    out.print(s"shiftAction(cand, " +
      s"new $stateClass(getSucc(consumed, cand), new Predecessor<>(cand, this)")
    computeParamsList(t, "cand")
    out.println("), 0);")

    if (memoOption()) {
      val lookups = maker.memoAnalysis.lookups(t)
      if (lookups.size > 0) {
        out.unindent()
        out.print("          }")
        for (l <- lookups) {
          val params = l.nodes map (nodeAccess(_))
          // No nodes yields the memo itself, one node yields memo.get(p2), and several yield
          // memo.get(asList(p0, p2)).
          val param = params.length match {
            case 0 => ""
            case 1 => params.mkString(".get(", ", ", ")")
            case _ => params.mkString(".get(asList(", ", ", "))")
          }
          val memo = maker.memoAnalysis.memoName(l.memo)
          out.println(",")
          out.print(s"    $memo$param")
        }
        out.println(");")
      }
    }
    traceEnd(s"%s - ${t.triggerToString}", "cand")
  }

  private def reduce(red: Reduction[Parameter]) {
    // Reductions reaching this point are expected to carry exactly one item, whose source mapping
    // is used below.
    assert(red.items.size == 1)

    val item = red.items.head
    // Collects the state-parameter indexes that are sources of the rule's created nodes. Created
    // nodes without a source are dropped here.
    val params = red.rule.getCreatedNodes().asScala.map((n: Node) => item.getSource(n)).flatMap {
      case Some(src) => Some(s.indexOfParameter(s.src2Param(src)))
      case None => None
    }
    // Without gluing, the reduction is guarded so every edge visiting those nodes is consumed. For
    // params 1 (single) and 3 (multi) this prints "if (graph.visitingEdges(p1)…allMatch(…) &&
    // p3.stream().allMatch(…)) {".
    if (params.nonEmpty && !maker.analysis.getOptions().getGluingOption) {
      out.println(params.map(i => if (s.allParams(i).isMulti)
        s"p$i.stream().allMatch(_n -> graph.visitingEdges(_n).stream().allMatch(consumed::isConsumedEdge))" else
        s"graph.visitingEdges(p$i).stream().allMatch(consumed::isConsumedEdge)").mkString(
        "if (", " && ", ") {"))
      out.indent(4)
    }

    out.println(s"// reduce ${red.rule.getName}")
    traceBegin(s"reduce ${red.rule.getName}")
    val l = maker.codeGen.getQualifiedLabel(red.nt.label)
    val num = red.rule.getRhs.getEdges.size()
    // The .get requires every created node to have a source in the item, otherwise generation
    // fails with an exception.
    val created = for (n <- red.rule.getCreatedNodes.asScala)
      yield nodeAccess(s.src2Param(item.getSource(n).get))

    red.nt.label match {
      // A reduction to the start symbol accepts only when everything is consumed. Other
      // nonterminals call reduceAction with the nonterminal's node accesses, created nodes,
      // context nodes and a trailing 0.
      case label if label == maker.grammar.getStart() =>
        out.print(s"if (allConsumed())" +
          s" acceptAction(this, ${ "\"" + red.rule.getName() + "\"" }, $num, $l, ")
        if (created.isEmpty)
          out.println("emptyList());")
        else
          out.println(created.mkString("asList(", ", ", "));"))
      case _ =>
        val context = for (n <- red.rule.getContext().asScala)
          yield nodeAccess(s.src2Param(item.getSource(n).get))

        out.print(s"reduceAction(this, ${ "\"" + red.rule.getName() + "\"" }, " +
          s"$num, $l, asList(")
        out.print(red.nt.nodes map (nodeAccess(_)) mkString("", ", ", "), "))
        if (created.isEmpty)
          out.print("emptyList(), ")
        else
          out.print(created.mkString("asList(", ", ", "), "))

        if (context.isEmpty)
          out.print("emptyList(), ")
        else
          out.print(context.mkString("asList(", ", ", "), "))

        out.println("0);")
    }

    traceEnd(s"reduce ${red.rule.getName}")
    // This closes the guard opened above under exactly the same condition.
    if (params.nonEmpty && !maker.analysis.getOptions().getGluingOption) {
      out.unindent()
      out.println("}")
    }
  }

  /**
    * computes a String representation of code that accesses the given reference to a node.
    */
  private def nodeAccess(n: Parameter): String = "p" + s.indexOfParameter(n)

  private def makeGoto() {
    val decisionTree = setupGoToDecisionTree()

    // goTo is only overridden when a nonterminal transition exists or tracing is on. With tracing
    // only, the body holds just the trace calls.
    if (decisionTree.children.nonEmpty || maker.analysis.getOptions().getTraceOption) {
      out.println()
      out.println("@Override")
      out.println("public void goTo(DGNode<Node> dgNode, ConsumedInfo newConsumed, int cat) {")
      out.indent(4)
      traceBegin("goTo %s", "dgNode.getEdge()")

      if (decisionTree.children.nonEmpty) {
        // With memoization, the whole dispatch runs only when newGoto returns true for this node
        // and consumed state.
        if (memoOption()) {
          out.println("if (newGoto(dgNode, newConsumed)) {")
          out.indent(4)
          out.println("final IEdge<? extends Node> nt = dgNode.getEdge();")
          traverse(decisionTree)
          out.unindent()
          out.println("}")
        } else {
          out.println("final IEdge<? extends Node> nt = dgNode.getEdge();")
          traverse(decisionTree)
        }
      }

      traceEnd("goTo %s", "dgNode.getEdge()")
      out.unindent()
      out.println("}")
    }
  }

  private def setupGoToDecisionTree() = {
    // build a tree decision structure of all cases
    val decisionTree = new ETree[() => Unit, String]()
    for (t <- maker.auto.outgoing(s) if t.edge.label.isNonterminal) {

      // Checks are sorted by GPSRParserGenerator.ordering before the paths are built. Unread nodes
      // here use existsAndUnconsumed rather than the plain consumed test used in action().
      val checks = t.edge.nodes.zipWithIndex.sorted(GPSRParserGenerator.ordering) map {
        case (UnreadNode, arm) => s"consumed.existsAndUnconsumed(nt.getNode($arm))"
        case (p: Parameter, arm) if p.isMulti => s"${nodeAccess(p)}.contains(nt.getNode($arm))"
        case (p: Parameter, arm) => s"nt.getNode($arm) == ${nodeAccess(p)}"
        case (OldNode, arm) => s"previouslyKnown(nt.getNode($arm))"
      }

      val targetState = maker.stateClass(t.target)
      val l = maker.codeGen.getQualifiedLabel(t.edge.label)
      // The label test comes first, so transitions on different nonterminals split at the tree's
      // root.
      val path = s"nt.getLabel() == $l" +: checks
      val leaf = decisionTree.addPath(path)
      if (leaf.nodeLabel.isDefined || leaf.notLeaf) {
        throw new RuntimeException(s"Path $path not unique.")
      } else {
        // Each leaf pushes the target state and returns, so at most one transition fires per goTo
        // call.
        leaf.nodeLabel = () => {
          prepareParamsList(t, "nt")
          out.print(s"addTop(nt, new $targetState(" +
            s"newConsumed, new Predecessor<>(dgNode, this)")
          computeParamsList(t, "nt")
          out.println("), cat);")
          out.println("return;")
        }
      }
    }
    decisionTree
  }

  /**
    * prepare code to compute parameters for new state.
    */
  private def prepareParamsList(t: Transition, edge: String) {
    // Only multi parameters of the target state get an ml_ list. Single ones are passed inline by
    // computeParamsList.
    for {(p, index) <- t.target.allParams.zipWithIndex
         if p.isMulti
    } {
      val values = t.allParamsAssign(p)
      out.print(s"final List<Node> ml_$index = ")
      // A single value either reuses a multi source list as is, or wraps one node in a singleton
      // list.
      if (values.size == 1) values.head match {
        case Left(param) if param.isMulti =>
          out.println(s"p${t.source.indexOfParameter(param)};")
        case Left(param) =>
          out.println(s"singletonList(p${t.source.indexOfParameter(param)});")
        case Right(arm) => out.println(s"singletonList($edge.getNode($arm));")
      } else {
        val multi = values.flatMap {
          case Left(param) if param.isMulti =>
            Some(s"p${t.source.indexOfParameter(param)}.size()")
          case _ => None
        }
        // This pre-sizes the list. For values [multi p1, single p0, arm 2], size is "p1.size() +
        // 2".
        val single = values.size - multi.size
        val size = if (multi.isEmpty) {
          single.toString
        } else if (single == 0) {
          multi.mkString(" + ")
        } else {
          multi.mkString(" + ") + " + " + single
        }
        out.println(s"new java.util.ArrayList<>($size);")
        for (v <- values) {
          out.print(s"ml_$index")
          v match {
            case Left(param) if param.isMulti =>
              out.println(s".addAll(p${t.source.indexOfParameter(param)});")
            case Left(param) =>
              out.println(s".add(p${t.source.indexOfParameter(param)});")
            case Right(arm) => out.println(s".add($edge.getNode($arm));")
          }
        }
      }
    }
  }

  /**
    * compute parameters for new state.
    */
  private def computeParamsList(t: Transition, edge: String) {
    // Arguments follow the order of target.allParams, matching ml_ indexes from prepareParamsList.
    // Each single parameter must be assigned exactly one value.
    for ((p, index) <- t.target.allParams.zipWithIndex) {
      if (p.isMulti) {
        out.print(s", ml_$index")
      } else {
        val values = t.allParamsAssign(p)
        assert(values.size == 1)
        values.head match {
          case Left(param) =>
            out.print(s", p${t.source.indexOfParameter(param)}")
          case Right(arm) => out.print(s", $edge.getNode($arm)")
        }
      }
    }
  }

  private def memoOption(): Boolean = maker.codeGen.getAnalysis.getOptions.getMemoOption

}
