package de.gardalix.inf2.grappa.generator.psr.code

import java.util

import de.gardalix.inf2.grappa.generator.common.{AlphabetGenerator, ClassGeneratorFactory, CodeGeneratingStage}
import de.gardalix.inf2.grappa.generator.psr.PSRAnalysis
import de.gardalix.inf2.grappa.util.StringUtil.convertToIdentifier

/**
  * Code generating stage for PSR parsers.
  *
  * Provides the generated class names and the factories for the parser,
  * alphabet and (if needed) graph classes.
  */
class PSRCodeGenerator(private[this] val analysis: PSRAnalysis)
  extends CodeGeneratingStage[PSRAnalysis](analysis, "Code generator") {

  /**
   * Never carries "_NoHash", since no graph class is generated under that option.
   */
  private[code] def getGraphClass: String = {
    val suffix = s"_${analysis.parserType}Graph"
    convertToIdentifier(analysis.grammar.getName) + suffix
  }

  private[code] def getParserClass: String = {
    val suffix = s"_${analysis.parserType}Parser"
    val id = convertToIdentifier(analysis.grammar.getName)
    // With the NoHash option the name becomes id + "_NoHash_" + parser type + "Parser", which
    // keeps it apart from the hashing variant.
    if (analysis.getOptions.getNoHashOption) id + "_NoHash" + suffix else id + suffix
  }

  /**
    * Returns whether a specialized graph class is needed, i.e. whether there are multi-matches.
    *
    * @return True if the graph needs a graph class
    */
  private def needsGraphClass: Boolean = analysis.getMultiMatches.nonEmpty

  override protected def getClassGenerators(): util.List[ClassGeneratorFactory] = {
    val parserGenerator = if (analysis.getOptions.getGPSROption)
      new GPSRParserGenerator.Factory(this) else new PSRParserGenerator.Factory(this)
    val alphGenerator = new AlphabetGenerator.Factory(this)
    val graphGenerator = new GraphClassGenerator.Factory(this)
    // The graph class is emitted only with multi-matches and neither NoHash nor GPSR. Otherwise
    // only the parser and alphabet classes are generated, and the graph factory goes unused.
    if (needsGraphClass && !analysis.getOptions.getNoHashOption && !analysis.getOptions.getGPSROption) {
      util.Arrays.asList[ClassGeneratorFactory](parserGenerator, alphGenerator, graphGenerator)
    } else {
      util.Arrays.asList[ClassGeneratorFactory](parserGenerator, alphGenerator)
    }
  }

}
