/*
 * Writes a Java subclass of HashTableGraph that indexes edges for each multi-match FindEdge. run
 * emits, in this order, the imports, the class header and constructor, one map field per FindEdge,
 * the buildAsociationLists override that fills those maps, one anyUnconsumedEdge getter per
 * FindEdge, and the closing brace. A FindEdge's position in getMultiMatches names both its map and
 * its getter, so every loop relies on the same order. The Factory lets PSRCodeGenerator's stage
 * produce this class under the graph class name.
 */
package de.gardalix.inf2.grappa.generator.psr.code

import de.gardalix.inf2.grappa.generator.common.ClassGeneratorFactory
import de.gardalix.inf2.grappa.generator.psr.actions.FindEdge
import de.gardalix.inf2.grappa.util.IndentWriter

/**
  * Writes the source code of a specialized graph class with association lists for multi-matches.
  *
  * @param codeGen The code generator providing class names and the analysis.
  * @param out     A [[de.gardalix.inf2.grappa.util.IndentWriter]] to which the class source code is written.
  */
private class GraphClassGenerator(private[this] val codeGen: PSRCodeGenerator,
                                  private[this] val out: IndentWriter) extends Runnable {

  /** The name of the graph class */
  private def className = codeGen.getGraphClass

  /**
    * Returns the `FindEdge` calls; their index is used as position
    * for various structures used here.
    */
  private def getMultiMatches: Seq[FindEdge] = codeGen.getAnalysis.getMultiMatches

  /** Generates a graph constructor and all necessary
    * `anyUnconsumedEdge` implementations and closes the class. */
  override def run(): Unit = {
    createProlog()
    createAssocList()
    for ((findEdge, pos) <- getMultiMatches.zipWithIndex) createGetter(pos, findEdge)
    out.unindent()
    out.println("}")
    out.flush()
  }

  private def createProlog(): Unit = {
    val alph = codeGen.getAlphabetClass + ".ALPHABET"
    out.println("import de.gardalix.inf2.grappa.parser.graph.HashTableGraph;")
    out.println("import de.gardalix.inf2.grappa.util.datastructure.DLList;")
    out.println("")
    out.println("import java.util.HashMap;")
    out.println("import java.util.List;")
    out.println("import java.util.Map;")
    out.println("")
    out.println("import static java.lang.Math.max;")
    out.println("import static java.util.Arrays.asList;")
    out.println("")
    out.println(s"public class $className extends HashTableGraph {")
    out.indent(4)
    out.println(s"public $className() { super($alph); }")
    out.println("")
    // With three multi-matches this writes the single declaration `private Map<List<Node>,
    // DLList<Edge>> map0, map1, map2;`.
    out.println(getMultiMatches.indices.map("map" + _).mkString("private Map<List<Node>, DLList<Edge>> ", ", ", ";"))
    out.println()
  }

  private def createAssocList(): Unit = {
    out.println("@Override")
    out.println("public void buildAsociationLists() {")
    out.indent(4)
    out.println("super.buildAsociationLists();")
    // Capacity is three times the edge count and at least 7; for example, 10 edges give 30.
    out.println("final int capacity = max(7, 3 * getEdges().size());")
    getMultiMatches.indices.foreach(i => out.println(s"map$i = new HashMap<>(capacity);"))
    out.println("for (Edge e : getEdges()) {")
    out.indent(4)
    // The first distinct label opens an if and later labels chain as else if, so each edge enters
    // at most one label branch.
    var cond: String = "if"
    for (label <- getMultiMatches.map(_.label).distinct) {
      // Each FindEdge keeps its global position for its map name, while the index below counts
      // only within this label's add array.
      val matching = getMultiMatches.zipWithIndex.filter(_._1.label == label)
      out.println(s"$cond (e.getLabel() == ${codeGen.getQualifiedLabel(label)}) {")
      cond = "else if"
      out.indent(4)
      out.println("//noinspection unchecked")
      out.println("@SuppressWarnings(\"unchecked\") "
        + s"DLList.Node<Edge> add[] = new DLList.Node[${matching.size}];")
      out.println("DLList.Node<Edge> edgeNode;")
      for (((findEdge, pos), index) <- matching.zipWithIndex) {
        val nodes = findEdge.nodes.map(_._2)
        // The key is the list of the edge's nodes at the FindEdge's positions. computeIfAbsent
        // creates the DLList the first time a key is used, edges sharing those nodes land in the
        // same list, and the returned list node is kept in edgeNode.
        out.println(s"edgeNode = map$pos.computeIfAbsent(asList(${nodes.map("e.getNode(" + _ + ")").mkString(", ")}), "
          + "x -> new DLList<>()).addWithNode(e);")
        out.println(s"add[$index] = edgeNode;")
        // Nodes left out of the key get a link to the list node; for example, an arity-3 label
        // keyed on nodes 0 and 2 links only node 1.
        for (i <- 0 until label.arity if nodes.forall(i != _)) {
          out.println(s"((HashTableNode) e.getNode($i)).addLink(edgeNode);")
        }
      }
      out.println("e.setAdditionalOccurrences(add);")
      out.unindent()
      out.println("}")
    }
    out.unindent()
    out.println("}")
    out.unindent()
    out.println("}")
  }

  private def createGetter(pos: Int, findEdge: FindEdge): Unit = {
    val nodes = findEdge.nodes.map(_._2)
    val params = nodes.map("Node n" + _).mkString(", ")
    val tuple = nodes.map("n" + _).mkString(", ")
    out.println("")
    out.println(s"public Edge anyUnconsumedEdge$pos($params) {")
    // A missing key yields null; otherwise the getter returns the first edge of the list that
    // buildAsociationLists filled.
    out.println(s"    final DLList<Edge> edges = map$pos.get(asList($tuple));")
    out.println( "    return edges == null ? null : edges.getFirst();")
    out.println( "}")
  }

}

object GraphClassGenerator {

  class Factory(private[this] val codegen: PSRCodeGenerator) extends ClassGeneratorFactory {
    override def getClassName(): String = codegen.getGraphClass

    override def instantiateGenerator(out: IndentWriter): Runnable = new GraphClassGenerator(codegen, out)
  }

}
