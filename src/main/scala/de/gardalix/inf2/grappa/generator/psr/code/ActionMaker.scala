/*
 * Base for code writers that turn a tree with condition strings on its edges into nested Java if
 * statements, running each leaf's closure to emit the body. It can also wrap generated code in
 * printf tracing for state s. traceBegin and traceEnd must be used in pairs, because one opens an
 * indented try block that only the other closes.
 */
package de.gardalix.inf2.grappa.generator.psr.code

import de.gardalix.inf2.grappa.generator.psr.State
import de.gardalix.inf2.grappa.generator.util.ETree
import de.gardalix.inf2.grappa.util.IndentWriter

private abstract class ActionMaker(private[this] val maker: ParserGenerator,
                                   private[this] val s: State,
                                   private[this] val out: IndentWriter) {

  type Tree = ETree[() => Unit, String]

  protected def traverse(node: Tree): Unit = {
    if (node.isLeaf) node.nodeLabel.get()
    for ((label, child) <- node.children) {
      out.print("if (" + label + ")")
      // Braces are used unless the child has exactly one child, in which case the body is a single
      // nested if.
      out.println(if (child.children.size == 1) "" else " {")
      out.indent(4)
      traverse(child)
      out.unindent()
      if (child.children.size != 1) out.println("}")
    }
  }

  protected def traceBegin(arg: String, param: Any*): Unit = if (maker.analysis.getOptions.getTraceOption) {
    out.print("System.out.printf(\"BEGIN state " + s.no + " - " + arg + "\\n\"")
    for (p <- param) out.print(", " + p)
    out.println(");")
    out.println("try {")
    out.indent(4)
  }

  protected def traceEnd(arg: String, param: Any*): Unit = if (maker.analysis.getOptions.getTraceOption) {
    out.unindent()
    out.println("}")
    out.println("finally {")
    out.print("    System.out.printf(\"END state " + s.no + " - " + arg + "\\n\"")
    for (p <- param) out.print(", " + p)
    out.println(");")
    out.println("}")
  }

}
