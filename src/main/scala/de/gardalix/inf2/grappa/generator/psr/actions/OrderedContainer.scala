/*
 * Prints a list of elements inside braces, one per line, indented by four. Each line starts with
 * the element's index, then the indices of the elements that order.allLt reports for it, then the
 * element itself.
 */
package de.gardalix.inf2.grappa.generator.psr.actions

import de.gardalix.inf2.grappa.util.IndentWriter
import de.gardalix.inf2.grappa.util.Printable
import de.gardalix.inf2.grappa.util.ordering.TransitiveClosure

import scala.collection.immutable.Seq

trait OrderedContainer[A] extends Printable {
  def elements: Seq[A]
  def rel: Seq[(A, A)]
  lazy val order = new TransitiveClosure(rel)

  override def printTo(out: IndentWriter): Unit = {
    out.println("{")
    out.indent(4)
    for ((act, index) <- elements.zipWithIndex) {
      out.print(index)

      // For example, element 3 whose earlier elements sit at positions 2 and 0 prints as "3>0,2:
      // ".
      val pred = order.allLt(act).toSeq.map { e =>
        elements.indexOf(e)
      }.sorted

      if (pred.nonEmpty) out.print(pred.mkString(">", ",", ""))
      out.print(": ")
      Printable.print(out, act)
    }

    out.unindent()
    out.println("}")
  }
}
