/*
 * Extends the PSR analysis with a FIRST analysis of its grammar, built lazily on first access.
 */
package de.gardalix.inf2.grappa.generator.psr.lookahead

import de.gardalix.inf2.grappa.generator.psr.PSRAnalysis

trait LookaheadPSRAnalysis extends PSRAnalysis {
  lazy val firstAnalysis = new FirstAnalysis(grammar)
}
