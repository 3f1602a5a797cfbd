/*
 * Emits the Java source of a generated parser class through an indent-aware writer, with
 * subclasses supplying the prolog, epilog and state code. The run method fixes the emission order:
 * SSL sets are written before the start-node method, since that method's generated code refers to
 * the set variables they declare. Start nodes are found in one of two ways: matching each node's
 * Parikh image against SSL sets when the grammar has joined arms, or a plain per-node satisfies
 * check otherwise.
 */
package de.gardalix.inf2.grappa.generator.psr.code

import de.gardalix.inf2.grappa.chr.{Grammar, Rule}
import de.gardalix.inf2.grappa.generator.common.SSLSetsGenerator
import de.gardalix.inf2.grappa.generator.psr.{PSRAnalysis, _}
import de.gardalix.inf2.grappa.util.IndentWriter

import scala.collection.JavaConverters._

private abstract class ParserGenerator protected(val codeGen: PSRCodeGenerator, out: IndentWriter) extends Runnable {
	private[code] def createProlog(): Unit

	private[code] def createEpilog(): Unit

	private[code] def makeStates(): Unit

	/**
	 * True exactly when the analysis reports at least one multi-match.
	 */
	private[code] def needsGraphClass: Boolean = analysis.getMultiMatches.nonEmpty

	override def run(): Unit = {
		createProlog()

		createSSLSets()
		makeStates()

		createAlphabet()
		createStartNodes()

		out.println()
		createEpilog()

		// Leaves one indentation level and closes a block, so the emitted code must still have one
		// open at this point.
		out.unindent
		out.println("}")

		out.flush
	}

	private def createAlphabet(): Unit = {
		out.println("@Override")
		out.println("public ConsumableAlphabet getAlphabet() {")
		out.indent(4)
		out.println(s"return ${codeGen.getAlphabetClass}.ALPHABET;")
		out.unindent
		out.println("}")
		out.println
	}

	private lazy val sslSetsGenerator = new SSLSetsGenerator(codeGen, out)

	/**
	 * Chooses the Parikh-image strategy both here and in createSSLSets, so the two always agree on
	 * which set variables exist.
	 */
	private lazy val needsExpensiveStartNodes = grammar.hasJoinedArms

	private def createStartNodes(): Unit = {
		out println "/**"
		out println s" * start nodes of rule ${startRule.getName}"
		out println " */"
		out println "@Override"
		out println "protected Node[] identifyStartNodes() {"
		out indent 4
		out println s"Node[] p = new Node[${analysis.getStartNodeSpecs.size}];"

		if (needsExpensiveStartNodes) {
			// filter start nodes by checking their Parikh images against the SSL sets
			out.println("final Function<INode, Vector<NeighborhoodEdge>> startPI = computeStartParikhImages();")
			// Every slot is first set to null; the node loop below fills each slot with the first
			// node whose vector lies in that slot's SSL set and leaves it unchanged after that.
			for ((start, index) <- analysis.getStartNodeSpecs.zipWithIndex) {
				out.println(s"p[$index] = null; // start node ${start.getNode}")
			}
			out.println("for ( Node node: graph.getNodes() ) {")
			out.indent(4)
			out.println("final Vector<NeighborhoodEdge> vector = startPI.apply(node);")
			for ((start, index) <- analysis.getStartNodeSpecs.zipWithIndex) {
				val v = sslSetsGenerator.getSSLSetVar(start.getContext)
				out.println(s"if (p[$index] == null && $v.contains(vector)) p[$index] = node;")
			}
			out.unindent
			out.println("}")
		} else {
			for ((start, index) <- analysis.getStartNodeSpecs.zipWithIndex) {
				val v = codeGen.getStartNodeSSLSetVar(start.getContext)
				out.println(s"p[$index] = null; // start node ${start.getNode}")
				out.println("for ( Node node: graph.getNodes() )")
				out.println(s"    if (node.satisfies($v)) { p[$index] = node; break; }")
			}
		}

		// With no start specs the generated method returns an empty array, and the null check is
		// skipped.
		if (analysis.getStartNodeSpecs.isEmpty) {
			out println "return new Node[0];"
		} else {

			out println "boolean error = false;"

			// Every start node that was not found is reported before throwing, so one run lists
			// all missing start nodes.
			for ((start, index) <- analysis.getStartNodeSpecs.zipWithIndex) {
				out.println(s"if (p[$index] == null) {")
				out.println(s"""    error("Cannot identify start node ${start.getNode}");""")
				out.println("    error = true;")
				out.println("}")
			}

			out.println("if (error) throw new ParseException();")
			out.println("return p;")
		}

		out.unindent
		out.println("}")
	}

	private def createSSLSets(): Unit = {
		if (needsExpensiveStartNodes) {
			analysis.getStartNodeSpecs.foreach(start => sslSetsGenerator.createSet(start.getContext, n => 0))
			sslSetsGenerator.finish
		} else {
			analysis.getStartNodeSpecs.foreach(start => codeGen.createStartNodeSSLSet(start.getContext, out))
		}
	}

	protected def describeState(s: State, allParams: Boolean) {
		// A multi parameter gets a trailing star, so a single then a multi parameter print as "@0,
		// @1*".
		val params: Seq[String] = (if (allParams) s.allParams else s.extParams).zipWithIndex.map(p_i =>
			if (p_i._1.isMulti)
				"@" + p_i._2 + "*"
			else
				"@" + p_i._2
		)
		out.print(s"// State ${s.no}, params: ")
		if (params.isEmpty)
			out.println("-")
		else
			out.println(params.mkString(", "))

		// names a node source by its parameter index, or as relative node if only external parameters are shown
		def mkStr(src: NodeSource) = if (allParams) "@" + s.indexOfParameter(s.src2Param(src)) else
			s.src2Param(src) match {
				case r: Relative => r.toString
				case e: ExtParameter => "@" + s.extParams.indexOf(e)
			}

		for (str <- s.itemSet.mkString(mkStr).split('\n')) {
			out.println("// " + str)
		}
	}

	private[code] def auto: Automaton = analysis.getAutomaton

	private[code] def analysis: PSRAnalysis = codeGen.getAnalysis
	private[code] def grammar: Grammar = analysis.grammar

	/**
	 * Takes the first rule whose left-hand label is the start symbol; head throws if no rule
	 * matches.
	 */
	private def startRule: Rule = grammar.getRules.asScala.filter((rule: Rule) => rule.getLhs.label == grammar.getStart).head
}
