/*
 * Emits the Java source of a GPSR parser class. A Factory hands a PSRCodeGenerator and an
 * IndentWriter to GPSRParserGenerator, whose createProlog, makeStates and createEpilog overrides
 * print the imports and class header, one inner GPSRState subclass per automaton state, and the
 * getStartState override. When the analysis options enable memoization, MemoAnalysis is
 * initialized during construction. It then drives extra memo fields plus memoSize, clearTopQueue
 * and updateMemos overrides, and the generated class extends GPSRMemoParser instead of
 * SingleQueueGPSRParser. The object also supplies an implicit ordering on (PseudoNode, Int) pairs
 * that the class imports.
 */
package de.gardalix.inf2.grappa.generator.psr.code

import de.gardalix.inf2.grappa.generator.common.ClassGeneratorFactory
import de.gardalix.inf2.grappa.generator.psr._
import de.gardalix.inf2.grappa.util.IndentWriter

object GPSRParserGenerator {
	/**
	 * Ranks pairs by their PseudoNode only: a Parameter whose flag is false sorts first (0), then
	 * UnreadNode (1), OldNode (2), any other node (3), and a Parameter whose flag is true last
	 * (4). The Int is ignored, so two pairs of the same rank compare as equal.
	 */
	private[code] implicit val ordering: Ordering[(PseudoNode, Int)] = Ordering.by {
		case (UnreadNode, _) =>
			1
		case (Parameter(_, true), _) =>
			4
		case (Parameter(_, false), _) =>
			0
		case (OldNode, _) =>
			2
		case _ =>
			3
	}

	/**
	 * Exposes the parser class name and builds a fresh generator for each writer it is given.
	 */
	class Factory(val codeGen: PSRCodeGenerator) extends ClassGeneratorFactory {

		override def getClassName = codeGen.getParserClass

		override def instantiateGenerator(out: IndentWriter): Runnable = new GPSRParserGenerator(codeGen, out)
	}
}

private class GPSRParserGenerator(codeGen: PSRCodeGenerator, out: IndentWriter)
	extends ParserGenerator(codeGen, out) {

	import de.gardalix.inf2.grappa.generator.psr.code.GPSRParserGenerator.ordering

	val memoAnalysis = new MemoAnalysis(codeGen)

	// This runs in the constructor, so the memo list is ready before createProlog reads
	// getAllMemos. memoAnalysis must be declared above this line or it would still be null here.
	if (memoOption) memoAnalysis.init()

	/**
	 * Gives the inner class name for a state number, e.g. state 5 gives State5. It is used for
	 * declarations, constructors, casts and the start state.
	 */
	def stateClass(s: State) = s"State${s.no}"

	override def createProlog() = {
		val graphClass = "AssocGraph"
		// The memo variant extends GPSRMemoParser and the plain variant extends
		// SingleQueueGPSRParser, both with Node as the type argument.
		val superClass = if (memoOption) "GPSRMemoParser" else "SingleQueueGPSRParser"
		val param      = s"getAlphabet()"

		// format: off
		out.println(s"import de.gardalix.inf2.grappa.graph.IEdge;")
		out.println(s"import de.gardalix.inf2.grappa.graph.IEdgeLabel;")
		out.println(s"import de.gardalix.inf2.grappa.graph.INode;")
		out.println(s"import de.gardalix.inf2.grappa.parser.DGNode;")
		out.println(s"import de.gardalix.inf2.grappa.parser.graph.AssocGraph;")
		out.println(s"import de.gardalix.inf2.grappa.parser.graph.AssocGraph.Edge;")
		out.println(s"import de.gardalix.inf2.grappa.parser.graph.AssocGraph.Node;")
		out.println(s"import de.gardalix.inf2.grappa.parser.graph.ConsumableAlphabet;")
		out.println(s"import de.gardalix.inf2.grappa.parser.graph.IConsumableGraph;")
		out.println(s"import de.gardalix.inf2.grappa.parser.NeighborhoodEdge;")
		out.println(s"import de.gardalix.inf2.grappa.parser.ParseException;")
		out.println(s"import de.gardalix.inf2.grappa.parser.psr.ConsumedInfo;")
		out.println(s"import de.gardalix.inf2.grappa.parser.psr.GPSRMemoParser;")
		out.println(s"import de.gardalix.inf2.grappa.parser.psr.SingleQueueGPSRParser;")
		out.println(s"import de.gardalix.inf2.grappa.parser.psr.Memo;")
		out.println(s"import de.gardalix.inf2.grappa.parser.psr.GPSRState;")
		out.println(s"import de.gardalix.inf2.grappa.parser.psr.Predecessor;")
		out.println(s"import de.gardalix.inf2.grappa.util.datastructure.Vector;")
		out.println(s"import de.gardalix.inf2.grappa.util.parikh.SimpleSemilinearSet;")
		out.println(s"")
		out.println(s"import java.util.Arrays;")
		out.println(s"import java.util.HashMap;")
		out.println(s"import java.util.HashSet;")
		out.println(s"import java.util.List;")
		out.println(s"import java.util.Map;")
		out.println(s"import java.util.Set;")
		out.println(s"import java.util.BitSet;")
		out.println(s"import java.util.function.Function;")
		out.println(s"")
		out.println(s"import static de.gardalix.inf2.grappa.util.datastructure.Vector.nullVector;")
		out.println(s"import static java.util.Arrays.asList;")
		out.println(s"import static java.util.Collections.emptyList;")
		out.println(s"import static java.util.Collections.emptySet;")
		out.println(s"import static java.util.Collections.singleton;")
		out.println(s"import static java.util.Collections.singletonList;")
		out.println(s"")
		out.println("@SuppressWarnings({\"unused\", \"UnnecessaryReturnStatement\", \"LoopStatementThatDoesntLoop\", \"UnnecessaryLabelOnBreakStatement\"})")
		out.println(s"public class ${codeGen.getParserClass} extends $superClass<Node> {")
		// format: on

		out.indent(4)
		// Only the generated makeGraph assigns this field, so getGraph returns null until
		// makeGraph has run.
		out.println(s"private $graphClass graph;")

		// Emits one field per memo, shaped by its number of arms: none gives a single Memo that
		// starts null, one gives a map keyed by the arm's node, and two or more give a map keyed
		// by the list of arm nodes.
		if (memoOption) for (memo <- memoAnalysis.getAllMemos) {
			// format: off
			val name = memoAnalysis.memoName(memo)
			memo.arms.length match {
				case 0 => out.println(s"private Memo<Node> $name;")
				case 1 => out.println(s"private final Map<Node, Memo<Node>> $name = new HashMap<>();")
				case _ => out.println(s"private final Map<List<Node>, Memo<Node>> $name = new HashMap<>();")
			}
			// format: on
		}

		out.println(s"")
		out.println(s"@Override")
		out.println(s"public $graphClass getGraph() { return graph; }")
		out.println(s"")
		out.println(s"@Override")
		out.println(s"public $graphClass makeGraph() {")
		out.println(s"    graph = new $graphClass($param);")
		out.println(s"    return graph;")
		out.println(s"}")
		out.println(s"")

		if (memoOption) {
			// format: off
			out.println("@Override")
			out.println("public int memoSize() {")
			out.indent(4)

			// An arm-less memo is null until its first derivation.
			out.println("int result = 0;")
			// A map-backed memo adds the size of every Memo it holds, so an empty map contributes
			// zero.
			for (memo <- memoAnalysis.getAllMemos) {
				val name = memoAnalysis.memoName(memo)
				if (memo.arms.isEmpty) out.println(s"if ($name != null) result += $name.size();")
				else                   out.println(s"""result += $name.values().stream().mapToInt(Memo::size).sum();""")
			}
			out.println("return result;")
			out.unindent()
			out.println("}")
			out.println("")

			out.println("@Override")
			out.println("protected void clearTopQueue() {")
			out.indent(4)
			out.println("super.clearTopQueue();")

			// Mirrors memoSize after the parent queue is cleared: the arm-less memo is reset to
			// null and the maps are emptied.
			for(memo <- memoAnalysis.getAllMemos) {
				val name = memoAnalysis.memoName(memo)
				if (memo.arms.isEmpty) out.println(s"$name = null;")
				else                   out.println(s"$name.clear();")
			}
			out.unindent()
			out.println("}")
			out.println("")

			out.println("@Override")
			out.println("protected void updateMemos(IEdge<Node> nt, Memo<Node> deriv) {")
			out.indent(4)
			out.println("final IEdgeLabel label = nt.getLabel();")

			var prefix = ""
			// Emits one if/else-if branch per edge label, comparing labels by reference against
			// the qualified label constant. A label with no branch updates nothing.
			for ((label, memos) <- memoAnalysis.getAllMemos.groupBy(_.label)) {
				val l = codeGen.getQualifiedLabel(label)
				out.println(s"${prefix}if (label == $l) {")
				out.indent(4)

				// Within one label branch, the locals node, list and old are declared with their
				// type on first use and only reassigned afterwards. This keeps several memos
				// sharing a label from redeclaring them in the same Java block; e.g. two one-arm
				// memos emit "Node node = ..." and then "node = ...".
				var nodePrefix = "Node "
				var listPrefix = "List<Node> "
				var oldPrefix  = "Memo<Node> "

				for (memo <- memos) {
					val name   = memoAnalysis.memoName(memo)
					// Keys come from the derived edge's nodes at the arm positions, e.g. arms 0
					// and 2 give asList(nt.getNode(0), nt.getNode(2)). A missing key stores deriv
					// itself; otherwise deriv is added to the stored Memo.
					val params = memo.arms.map(i => s"nt.getNode($i)").mkString(", ")
					memo.arms.length match {
						case 0 =>
							out.println(s"if ($name == null) $name = deriv; else $name.add(deriv);")
						case 1 =>
							out.println(s"${nodePrefix}node = $params;")
							out.println(s"${oldPrefix}old = $name.get(node);")
							out.println(s"if (old == null) $name.put(node, deriv); else old.add(deriv);")
							nodePrefix = ""
							oldPrefix = ""
						case _ =>
							out.println(s"${listPrefix}list = asList($params);")
							out.println(s"${oldPrefix}old = $name.get(list);")
							out.println(s"if (old == null) $name.put(list, deriv); else old.add(deriv);")
							listPrefix = ""
							oldPrefix = ""
					}
				}
					out.unindent()
					out.println(s"}")
					// Every label after the first is chained with else, so at most one branch runs
					// for a given edge label.
					prefix = "else "
			}
			out.unindent()
			out.println(s"}")
			out.println(s"")
			// format: on
		}
	}

	/**
	 * States are emitted in auto.states order, each as an inner class whose shared members come
	 * from makeGeneralClassCode and whose actions come from GPSRActionMaker.
	 */
	override def makeStates() = for (s <- auto.states) {
		describeState(s, allParams = true)
		// format: off
		out.println(s"private class ${stateClass(s)} extends GPSRState<Node> {")
		out.indent(4)
		makeGeneralClassCode(s)
		new GPSRActionMaker(this, s, out).make()
		out.unindent()
		out.println(s"}")
		out.println()
		// format: on
	}

	override def createEpilog() = {
		val start = auto.states.head
		// format: off
		out.println(s"@Override")
		out.println(s"protected GPSRState<Node> getStartState(Node[] nodes) {")
		// The start state is auto.states.head, with every input node as consumed, no predecessor,
		// and nodes[i] for each parameter i (a singleton list for a multi parameter), so nodes needs
		// at least allParams.size entries.
		out.print(s"    return new ${stateClass(start)}(new ConsumedInfo(asList(nodes)), null")
		// For example, allParams holding a single parameter and then a multi parameter appends ",
		// nodes[0], singletonList(nodes[1])".
		out.print(start.allParams.zipWithIndex.map(p => if (p._1.isMulti) s", singletonList(nodes[${p._2}])" else s", nodes[${p._2}]").mkString(""))
		out.println(s");")
		out.println(s"}")
		// format: on
	}

	private def makeGeneralClassCode(s: State) = {
		val className = stateClass(s)
		// Baked into hasConflicts as a literal, true when any analysis conflict names this state's
		// number.
		val conflict  = analysis.getConflicts.exists(c => c.stateIndex == s.no)
		// Parameters keep their index in allParams as their field name, so the split only groups
		// declarations by type. For example, single, multi, single gives "Node p0, p2" and
		// "List<Node> p1".
		val (multiParams, singleParams) = s.allParams.zipWithIndex.partition(_._1.isMulti)

		// define parameter fields for GSS node
		//format: off
		if (singleParams.nonEmpty)
			out.println(singleParams.map(x => s"p${x._2}").mkString(s"private final Node ", ", ", ";"))
		if (multiParams.nonEmpty)
			out.println(multiParams.map(x => s"p${x._2}").mkString(s"private final List<Node> ", ", ", ";"))
		if (s.allParams.nonEmpty) out.println()

		// constructor
		out.print(s"$className(ConsumedInfo consumed, Predecessor<Node> prev")
		out.println(s.allParams.zipWithIndex.map {
			case (p, i) =>
				if (p.isMulti) s", List<Node> p$i"
				else           s", Node p$i"
		}.mkString("", "", ") {"))
		// Each new state takes the next value of stateCtr as its id, which toString prints.
		out.println(s"    super(consumed, prev, ++stateCtr);")
		s.allParams.indices.foreach(i => out.println(s"    this.p$i = p$i;"))

		out.println("}")
		out.println("")
		out.println("@Override")
		out.println(s"public ${codeGen.getParserClass} getParser() { return ${codeGen.getParserClass}.this; }")
		out.println("")
		out.println("@Override")
		out.println(s"public boolean hasConflicts() { return $conflict; }")
		out.println("")
		out.println("@Override")
		out.println(s"public int getIndex() { return ${s.no}; }")
		out.println("")
		out.println("@Override")
		out.println(s"public int getNumParams() { return ${s.allParams.size}; }")
		out.println("")

		// helper method for alias checks
		out.println("private boolean previouslyKnown(Node n) {")
		out.println("    if (!consumed.isConsumedNode(n)) return false;")
		singleParams.foreach { case (_, i) => out.println(s"    if (n == p$i) return false;") }
		multiParams.foreach { case (_, i) => out.println(s"    if (p$i.contains(n)) return false;") }
		out.println("    return true;")
		out.println("}")
		out.println("")

		// equals()
		out.println(s"@Override")
		out.println(s"public boolean equals(Object o) {")
		// Single parameters are compared by reference and list parameters by equals, followed by
		// the consumed info. An object that is not an instance of this state class is never equal.
		out.println(s"    if (this == o) return true;")
		out.println(s"    if (!(o instanceof $className)) return false;")
		out.println(s"    final $className other = ($className) o;")
		for ((_, i) <- singleParams)
			out.println(s"    if (p$i != other.p$i) return false;")
		for ((_, i) <- multiParams)
			out.println(s"    if (!other.p$i.equals(p$i)) return false;")
		out.println(s"    return other.consumed.equals(consumed);")
		out.println("}")
		out.println(s"")

		// hashCode()
		out.println(s"@Override")
		out.println(s"public int hashCode() {")
		// The seed is 31 times the state number plus one, e.g. state 2 starts at 93 plus
		// consumed.hashCode(). Each parameter is then folded in, in index order.
		out.println(s"    int result = ${31 * (s.no + 1)} + consumed.hashCode();")
		for (i <- s.allParams.indices) out.println(s"    result = 31 * result + p$i.hashCode();")
		out.println(s"    return result;")
		out.println(s"}")
		out.println(s"")

		// toString()
		out.println(s"@Override")
		out.println(s"public String toString() {")
		// Builds a format such as "3[%s,%s] (%d)" for state 3 with two parameters, then passes p0,
		// p1 and id. With no parameters the format is "3[] (%d)".
		out.print(s"""    return String.format("${s.no}""")
		out.print(s.allParams.map(_ => "%s").mkString("[", ",", "] (%d)\""))
		out.print(s.allParams.indices.map(i => s", p$i").mkString(""))
		out.println(s", id);")
		out.println(s"}")
		out.println(s"")

		// getParams()
		out.println(s"@Override")
		// Returns the parameters in index order, giving an empty list when the state has none.
		out.println(s"public List<?> getParams() {")
		out.println(s.allParams.indices.map(x => s"p$x")
			.mkString(s"    return Arrays.asList(", ", ", s");"))
		out.println(s"}")
		out.println(s"")
		// format: on
	}

	/**
	 * Re-evaluated on each call; the first call comes during construction.
	 */
	private def memoOption =
		codeGen.getAnalysis.getOptions.getMemoOption
}
