/*
 * Holds an edge lookup by label and optional parameter/position pairs, and renders it as one line
 * of text.
 */
package de.gardalix.inf2.grappa.generator.psr.actions

import de.gardalix.inf2.grappa.chr._
import de.gardalix.inf2.grappa.generator.psr.Parameter

case class FindEdge(label: EdgeLabel, nodes: Seq[(Parameter, Int)], selectFirst: Boolean) {
  override def toString: String = {
    // A star marks the variant without selectFirst.
    val all = if (selectFirst) "" else "*"
    if (nodes.isEmpty) s"find$all $label" else {
      s"find$all $label at ${nodes.mkString(", ")}"
    }
  }
}
