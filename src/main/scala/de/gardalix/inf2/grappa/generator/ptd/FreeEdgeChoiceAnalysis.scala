/*
 * Checks whether a grammar keeps the free edge choice property by walking every item of every
 * state in the original model's automaton. For each terminal item whose next edge still has
 * unbound nodes, it shifts the item, builds a follow graph of what can come after, and looks for
 * an edge there that cannot be told apart from the current one. The private flag `ok` starts true
 * and any conflict found by `check` clears it through `failure`. `analyze` reads the flag
 * afterwards to print the verdict and, on failure, add a warning to the analysis.
 */
package de.gardalix.inf2.grappa.generator.ptd

import scala.collection.JavaConverters._
import de.gardalix.inf2.grappa.util.Debug
import de.gardalix.inf2.grappa.generator.common.AnalysisStage
import de.gardalix.inf2.grappa.generator.common.graph.AnalysisGraph
import de.gardalix.inf2.grappa.util.datastructure.EqRel
import de.gardalix.inf2.grappa.util.datastructure.BasicEqRel
import de.gardalix.inf2.grappa.chr.Node
import de.gardalix.inf2.grappa.chr.Edge

class FreeEdgeChoiceAnalysis(ptd: IPTDAnalysis) extends AnalysisStage[IPTDAnalysis](ptd, "Free edge choice analysis") {
  
  /**
   * Cleared only by `failure`, so one conflict anywhere marks the whole grammar.
   */
  private var ok: Boolean = true
  /**
   * Counts saved GraphML files so each debug dump gets a distinct name, e.g. grammar `G` gives
   * `G-fec-1.graphml`, then `G-fec-2.graphml`.
   */
  private var ctr: Int = 0
  
  def supportsFreeEdgeChoice: Boolean = ok
  
  /**
   * Records a conflict. The message always goes to the stage's `out` and is echoed to the console
   * only at debug level 30.
   */
  private def failure(msg: String): Unit = {
    ok = false
    out.println(msg)
    if (Debug.test(Debug.Facility.FREE_EDGE_CHOICE, 30))
      println(msg)
  }
  
  private def withTimer(exec: => Unit): Unit = {
    timer.start()
    exec
    timer.stop()
  }
  
  /**
   * Only the item traversal is timed; the verdict is reported after all items have been checked.
   */
  override protected def analyze() {
    withTimer {
      for (item <- analysis.getOriginalModel.getAuto.states flatMap (_.items))
        check(item)
    }
    
    if (supportsFreeEdgeChoice)
      out.println("Grammar satisfies the free edge choice property.")
    else {
      out.println("Grammar potentially violates the free edge choice property.")
      analysis.addWarning("Grammar potentially violates the free edge choice property")
    }
  }
  
  private def check(item: Item) {
    import Debug._
    
    // Only terminal items are checked; all others are skipped.
    if (item.isTerminal) {
      if (test(Debug.Facility.FREE_EDGE_CHOICE, 30))
        println("analyzing "+item)
      
      val rhs = item.clean.getRhs.getEdges.asScala
      val check = rhs(item.pos)
      // Nodes bound once this item is complete, used to decide which nodes count as already known.
      val known = item.finalBinding.keySet
      
      // Two edges are indistinguishable if they carry the same label and their
      // nodes (up to the item's binding) can be mapped onto each other
      // consistently without identifying different known nodes.
      def indistinguishable(e1: Edge, e2: Edge): Boolean = {
        if (e1.label != e2.label)
          false
        else {
          // Nodes are compared by their representative in the item's binding, so aliased variables
          // count as the same node.
          val rel = item.binding.rel

          // variable -> node
          var map = Map.empty[Node,Node]
          val it1 = e1.nodes.iterator
          val it2 = e2.nodes.iterator
          
          while (it1.hasNext) {
            val vi = rel.getRep(it1.next)
            val ui = rel.getRep(it2.next)
            
            // Different representatives where the first is known means the edges connect to
            // different known nodes, so they can be told apart.
            if (vi!=ui && (known contains vi))
              return false
            
            map.get(vi) match {
              case Some(n) => if (n != ui) return false
              case None =>
                // A known target may be the image of only one variable, so two variables cannot
                // collapse onto the same known node.
                if (ui.isKnown && (map.valuesIterator contains ui))
                  return false
                else
                  map += (vi -> ui)
            }
          }
          
          // By now every node of `e1` has been paired with one of `e2`; this asserts that `e2` has
          // no nodes left over.
          assert (!it2.hasNext)
          true
        }
      }
      
      if (check.nodes forall (known contains _)) {
        // If all of check's nodes are bound / known, then no ambiguity can
        // occur at this position ==> no check necessary
        if (test(Debug.Facility.FREE_EDGE_CHOICE, 30))
          println("    no analysis because all nodes are known")
      } else {
        item.shift match {
          case Some((next, _)) =>
            // Nodes bound after the shift decide which nodes of the lhs and the remaining rhs
            // edges stay named.
            val known2 = next.finalBinding.keySet
            
            // replaces all nodes that are not known after the shift by unknown nodes
            def makeEdge(e: Edge): Edge =
              // For example, an edge with nodes (a, x) where only `a` is in `known2` becomes (a,
              // UNKNOWN).
              new Edge(e.label, e.nodes map (n => if (known2 contains n) n else Node.UNKNOWN))
            
            val lhs = makeEdge(item.clean.getLhs)
            val down = rhs drop (item.pos + 1) map (makeEdge(_))
            
            if (test(Debug.Facility.FREE_EDGE_CHOICE, 30)) printf("    %s: down: {%s}, lhs: %s, known2 = {%s}\n", check, down mkString ",", lhs, known2 mkString ",")
            
            val followGraph = new AnalysisGraph(getAnalysis)
            followGraph.createFollow(down.asJava, lhs, item.clean, known2.asJava)
            
            if (test(Debug.Facility.FREE_EDGE_CHOICE, 10)) {
              ctr += 1
              val fileName = getOriginalGrammar.getName+"-fec-"+ctr+".graphml"
              getAnalysis.saveGraphML(fileName, followGraph)
              println("    file: "+fileName)
            }
            
            for {
              edgeNode <- followGraph.getOrNodes.asScala
              if edgeNode.getEdge != null && indistinguishable(check, edgeNode.getEdge)
            } {
              // at this point, we know that 'check' and 'edgeNode.edge' are
              // indistinguishable. Now we have to check if it is a feasible
              // indistinguishability, i.e., if 'check' and 'edge' can be derived
              // by two immediately subsequent applications of AndNodes.
              
              if (sequentiallyDependent(check,edgeNode.getEdge))
                failure(f"*** Edge $check and ${edgeNode.getEdge} are sequentially dependent for ${item.clean.plain}%s")
              
              // Each production parent of the matching edge is tried lazily, and the first
              // non-null message is the one reported.
              val msg = edgeNode.getParents.asScala.toStream map { prodNode =>
                // A grandparent OR node whose edge differs from `lhs` means the edge comes from a
                // different nonterminal, derived later.
                val lhsNode = prodNode.getParents.asScala.toStream find { orNode => !indistinguishable(orNode.getEdge, lhs) }
                if (lhsNode.isDefined) {
                  f"*** Edge $check ({${known mkString ", "}} are known before) is derivable from $lhs and ${edgeNode.getEdge} later from ${lhsNode.get.getEdge}"
                } else if (prodNode.getChildren.indexOf(edgeNode) != item.pos) {
                  f"*** Edge $check and ${edgeNode.getEdge} ({${known mkString ", "}} are known before) are derivable from $lhs at positions ${item.pos}%d and ${prodNode.getChildren.indexOf(edgeNode)}%d, resp."
                } else if (prodNode.getRule != item.clean) {
                  f"*** Edge $check and ${edgeNode.getEdge} ({${known mkString ", "}} are known before) are derivable from $lhs with rules ${item.clean.getOriginalRule.plain} and ${prodNode.getRule.plain()}%s, resp."
                } else {
                  // Same rule at the same position is the item's own derivation, so this parent
                  // yields no conflict.
                  null
                }
              } find (_ != null)
              
              if (msg.isDefined) failure(msg.get)
            }
          case _ =>
            // A terminal item with an unbound edge is expected to always have a successor.
            throw new RuntimeException("unexpected error: cannot shift in "+item)
        }
      }
    }
  }
  
  /**
   * Unions known nodes paired at the same position. For example, (a, b) against (b, b) unions a
   * and b, which merges two distinct known nodes of the first edge, so the result is true.
   */
  private def sequentiallyDependent(e1: Edge, e2: Edge): Boolean =
    if (e1.label != e2.label)
      false
    else {
      val eq = new BasicEqRel[Node]
      val it1 = e1.nodes.iterator
      val it2 = e2.nodes.iterator
      while (it1.hasNext && it2.hasNext) {
        val n1 = it1.next
        val n2 = it2.next
        if (n1 != n2 && n1.isKnown && n2.isKnown)
          eq.union(n1, n2)
      }
      merges(eq,e1) || merges(eq,e2)
    }
  
  private def merges(eq: EqRel[Node], e: Edge): Boolean = {
    // Compares how many distinct known nodes the edge has before and after mapping them to
    // representatives; a drop means two of them were identified.
    val nodes = e.nodes.filter(_ isKnown).distinct
    val nodesRep = nodes map (eq.getRep(_)) distinct
    
    nodes.size != nodesRep.size
  }
}
