/*
 * Writes the Java source of a PSR parser class, taken from the analysed automaton, through an
 * IndentWriter. createProlog prints the imports and the class header, then indents and emits the
 * graph field, getter and factory. makeStates then prints one anonymous PSRState field per
 * automaton state and hands each body to PSRActionMaker. createEpilog adds parameter setup, when
 * enabled, and the start-state accessor. The Factory in the companion object builds a new
 * generator for each writer.
 */
package de.gardalix.inf2.grappa.generator.psr.code

import de.gardalix.inf2.grappa.generator.common.ClassGeneratorFactory
import de.gardalix.inf2.grappa.generator.psr.{Parameter, Relative, State}
import de.gardalix.inf2.grappa.generator.psr.actions.FindEdge
import de.gardalix.inf2.grappa.util.IndentWriter

private class PSRParserGenerator(codeGen: PSRCodeGenerator, out: IndentWriter)
  extends ParserGenerator(codeGen, out) {

  /**
   * The params option selects every parameter of the state, otherwise only its extParams; the
   * chosen count becomes the PSRState's second constructor argument.
   */
  private[code] def params(s: State): Seq[Parameter] = if (analysis.getOptions.getParamsOption)
    s.allParams
  else
    s.extParams

  /**
   * For a state numbered 3 this yields "state3"; the same name is used in the field declaration
   * and in getStartState, so both stay consistent.
   */
  private[code] def stateVar(s: State) = s"state${s.no}"

  private[code] def getMultiMatches: Seq[FindEdge] = analysis.getMultiMatches

  override private[code] def createProlog(): Unit = {
    // A custom graph class is used only when one is needed and hashing is not switched off; it is
    // built with no argument, while the generic ConsumableGraph gets getAlphabet().
    val (graphClass, param) = if (needsGraphClass && !analysis.getOptions.getNoHashOption)
      (codeGen.getGraphClass, "")
    else ("ConsumableGraph", "getAlphabet()")
    out.println("import de.gardalix.inf2.grappa.graph.IEdge;")
    out.println("import de.gardalix.inf2.grappa.graph.INode;")
    out.println("import de.gardalix.inf2.grappa.parser.NonterminalDGNode;")
    out.println("import de.gardalix.inf2.grappa.parser.graph.ConsumableAlphabet;")
    out.println("import de.gardalix.inf2.grappa.parser.graph.ConsumableGraph;")
    out.println("import de.gardalix.inf2.grappa.parser.graph.ConsumableGraph.Edge;")
    out.println("import de.gardalix.inf2.grappa.parser.graph.ConsumableGraph.Node;")
    out.println("import de.gardalix.inf2.grappa.parser.graph.IConsumableGraph;")
    out.println("import de.gardalix.inf2.grappa.parser.NeighborhoodEdge;")
    out.println("import de.gardalix.inf2.grappa.parser.ParseException;")
    out.println("import de.gardalix.inf2.grappa.parser.psr.PSRParser;")
    out.println("import de.gardalix.inf2.grappa.parser.psr.PSRState;")
    out.println("import de.gardalix.inf2.grappa.parser.psr.Reducer;")
    out.println("import de.gardalix.inf2.grappa.util.datastructure.Vector;")
    out.println("import de.gardalix.inf2.grappa.util.parikh.SimpleSemilinearSet;")
    out.println("")
    out.println("import java.util.Arrays;")
    out.println("import java.util.HashMap;")
    out.println("import java.util.HashSet;")
    out.println("import java.util.List;")
    out.println("import java.util.Map;")
    out.println("import java.util.Set;")
    out.println("import java.util.function.Function;")
    out.println("")
    out.println("import static de.gardalix.inf2.grappa.util.datastructure.Vector.nullVector;")
    out.println("import static java.util.Arrays.asList;")
    out.println("import static java.util.Collections.emptyList;")
    out.println("import static java.util.Collections.emptySet;")
    out.println("import static java.util.Collections.singleton;")
    out.println("import static java.util.Collections.singletonList;")
    out.println("")
    out.println("@SuppressWarnings({\"unused\", \"UnnecessaryReturnStatement\", \"LoopStatementThatDoesntLoop\", \"UnnecessaryLabelOnBreakStatement\"})")
    out.println(s"public class ${codeGen.getParserClass} extends PSRParser {")
    // The class body indentation is not undone here, so the members printed afterwards stay inside
    // the class.
    out.indent(4)
    out.println(s"private $graphClass graph;")
    out.println("")
    out.println("@Override")
    out.println(s"public $graphClass getGraph() { return graph; }")
    out.println("")
    out.println("@Override")
    out.println(s"public $graphClass makeGraph() {")
    out.println(s"    graph = new $graphClass($param);")
    out.println("    return graph;")
    out.println("}")
    out.println("")
  }

  override private[code] def makeStates(): Unit = {
    for (s ← auto.states) {
      describeState(s, analysis.getOptions.getParamsOption)
      // Indentation is raised only around PSRActionMaker's output so the anonymous class body
      // nests under its field.
      out.println(s"private final PSRState ${stateVar(s)} = new PSRState(${s.no}, ${params(s).size}) {")
      out.indent(4)
      new PSRActionMaker(this, s, out).make()
      out.unindent()
      out.println("};")
      out.println()
    }
  }

  override private[code] def createEpilog(): Unit = {
    if (analysis.getOptions.getParamsOption) {
      out.println("@Override")
      out.println("protected void initParams(Node[] n) {")
      out indent 4
      // The head of auto.states serves as the start state both here and in getStartState.
      val start = auto.states.head
      for ((p, i) ← start.allParams.zipWithIndex) {
        // Each start-state parameter must be a Relative; its arm picks the node index, e.g.
        // parameter 0 with arm 2 emits setParam(0, n[2]);.
        out.println(s"setParam($i, n[${p.asInstanceOf[Relative].arm}]);")
      }
      out unindent()
      out.println("}")
      out.println()
    }
    out.println("@Override")
    out.println("protected PSRState getStartState() {")
    out.println(s"    return ${stateVar(auto.states.head)};")
    out.println("}")
  }
}

object PSRParserGenerator {

  /**
   * The class name comes from the code generator, and each instantiateGenerator call makes a fresh
   * generator bound to the given writer.
   */
  class Factory(val codegen: PSRCodeGenerator) extends ClassGeneratorFactory {
    override def getClassName(): String = codegen.getParserClass

    override def instantiateGenerator(out: IndentWriter): Runnable = new PSRParserGenerator(codegen, out)
  }

}
