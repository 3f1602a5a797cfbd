package de.gardalix.inf2.grappa.generator.common

import java.io.{File, FileInputStream, IOException}
import java.nio.charset.StandardCharsets
import java.nio.file.Files
import java.util.Properties
import java.util.function.Supplier

import scala.collection.JavaConverters._

import de.gardalix.inf2.grappa.chr.Grammar
import de.gardalix.inf2.grappa.generator.dsl.legacy.CHRGrammarParser
import de.gardalix.inf2.grappa.graphml.GraphMLProvider
import de.gardalix.inf2.grappa.util.{MessageBoard, Timer}

/**
 * Base of the parser generators: reads the grammar file, collects failures and warnings, and
 * writes GraphML files and the generated classes.
 */
abstract class ParsingAnalysis extends IParsingAnalysis {
  protected val timer = new Timer
  protected val stages: java.util.List[AnalysisStage[_ <: IParsingAnalysis]]
  private val messages = new MessageBoard(false)
  private val grammarOptions = new Properties

  /**
   * Reads the grammar file of the options; prints the errors and returns null if it has any.
   */
  protected def readGrammar(): Grammar = {
    val file = getOptions().getGrammarFile
    val errors = new MessageBoard
    val g = try {
      val in = new FileInputStream(file)
      try new CHRGrammarParser().parseFile(in, errors, grammarOptions) finally in.close()
    } catch {
      case e: IOException =>
        println(s"Cannot read grammar file $file: ${e.getMessage}")
        return null
    }
    if (!errors.getMsgList.isEmpty) errors.print()
    if (g == null || errors.numErrors > 0) null else g
  }

  override def getGrammarOptions(): Properties = grammarOptions

  override def addFailure(msg: String): Unit = messages.error(null, "%s", msg)

  override def addWarning(msg: String): Unit = messages.warning(null, "%s", msg)

  def getNumberOfFailures: Int = messages.numErrors

  override def save(dir: File, fileName: String, contents: Supplier[String]): Unit =
    if (dir != null) write(new File(dir, fileName), contents.get)

  override def saveGraphML[E](fileName: String, provider: GraphMLProvider[E]): Unit =
    save(getOptions().getGraphmlPath, fileName, () => provider.toGraphML.toString)

  private def write(file: File, text: String): Unit = {
    Files.write(file.toPath, text.getBytes(StandardCharsets.UTF_8))
    println(s"File $file written.")
  }

  /**
   * Prints the failures and warnings, then writes the generated classes (class name to source
   * text; empty when the code generator did not run) into the output directory.
   */
  protected def produceOutput(kind: String, output: java.util.Map[String, String]): Unit = {
    if (!messages.getMsgList.isEmpty) messages.print()
    for ((name, text) <- output.asScala)
      write(new File(getOptions().getOutputDir, name + ".java"), text)
    if (output.isEmpty) println(s"No $kind classes written.")
  }
}
