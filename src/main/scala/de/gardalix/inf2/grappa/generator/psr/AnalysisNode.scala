package de.gardalix.inf2.grappa.generator.psr

/**
 * A node of the PSR analysis (pseudo nodes and the dependent node), printable with a naming of
 * its parameters.
 */
trait AnalysisNode {
  def mkString(mapper: Parameter => String): String
}
