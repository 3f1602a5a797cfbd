/*
 * Tests the PSR generator end to end by calling PSRGenerator.generate in-process with command-line
 * style options. Each test writes into a JUnit temporary directory, then checks both the console
 * output and the generated Java sources. The generate helper accepts either a grammar file path or
 * inline grammar text, and appends the output directory and grammar file to the options. It runs
 * everything inside captured, which redirects both Java and Scala standard output. The source
 * helper reads a generated class back from the directory.
 */
package de.gardalix.inf2.grappa.generator.psr.main

import java.io.{ByteArrayOutputStream, PrintStream}
import java.nio.charset.StandardCharsets.UTF_8
import java.nio.file.{Files, Path}

import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import org.junit.jupiter.params.ParameterizedTest
import org.junit.jupiter.params.provider.CsvSource

import de.gardalix.inf2.grappa.generator.psr.PSROptions
import de.gardalix.inf2.grappa.util.{Debug, GrappaException}

/** The generator program from options and grammar file to the written classes. */
class PSRGeneratorTest {
  private val sums = "examples/sums.grammar"

  /** Runs the generator as main does (without exiting); gives whether it succeeded and what it printed. */
  private def generate(dir: Path, grammar: String, args: String*): (Boolean, String) = {
    // An argument starting with "grammar" is treated as grammar text and written to g.grammar.
    // Anything else is a path such as examples/anbn.grammar.
    val file = if (grammar.startsWith("grammar")) Files.write(dir.resolve("g.grammar"), grammar.getBytes(UTF_8)).toString
      else grammar
    captured {
      // The caller's options come first, then "-d dir" and the grammar file. A GrappaException
      // becomes false, so a failed run is returned together with its output instead of failing the
      // test.
      try { PSRGenerator.generate(new PSROptions(args ++ Seq("-d", dir.toString, file): _*)); true }
      catch { case _: GrappaException => false }
    }
  }

  /** Runs body with System.out and Console.out captured. */
  private def captured[A](body: => A): (A, String) = {
    val bytes = new ByteArrayOutputStream
    // Autoflush is on, so everything printed is in bytes before it is read.
    val print = new PrintStream(bytes, true, "UTF-8")
    val old = System.out
    System.setOut(print)
    // Console.withOut catches Scala println and System.setOut catches Java prints. The finally
    // restores System.out even when body throws.
    val result = try Console.withOut(print)(body) finally System.setOut(old)
    (result, bytes.toString("UTF-8"))
  }

  private def source(dir: Path, cls: String) = new String(Files.readAllBytes(dir.resolve(cls + ".java")), UTF_8)

  @ParameterizedTest
  @CsvSource(Array("'', lPSR, PSRParser", "-params, lpPSR, PSRParser", "-simple, sPSR, PSRParser",
    "-simple -params, spPSR, PSRParser", "-simple -gpsr, GPSR, SingleQueueGPSRParser",
    "-simple -gpsr -memo, mGPSR, GPSRMemoParser"))
  /**
   * Each CSV row gives the options, the expected parser type name and the base class. For the
   * empty option, split gives one empty string, which the filter removes. For "-simple -gpsr", the
   * test expects AnBn_GPSRParser extending SingleQueueGPSRParser.
   */
  def writesParserAndAlphabet(options: String, parserType: String, base: String, @TempDir dir: Path): Unit = {
    val (ok, out) = generate(dir, "examples/anbn.grammar", options.split(' ').filter(_.nonEmpty): _*)
    assertTrue(ok, out)
    assertTrue(out.contains(s"using the $parserType parser generator"), out)
    assertTrue(source(dir, s"AnBn_${parserType}Parser").contains(s"public class AnBn_${parserType}Parser extends $base"))
    assertTrue(source(dir, "AnBn_Alphabet").contains("public static final ConsumableAlphabet ALPHABET"))
  }

  @Test
  def startNodeSetsFollowTheAlphabetOrder(@TempDir dir: Path): Unit = {
    assertTrue(generate(dir, "examples/anbn.grammar")._1)
    assertTrue(source(dir, "AnBn_Alphabet").contains("asList(a, b, Z, S)"))
    // x is the start node: one a-edge at arm 0, nothing else
    assertTrue(source(dir, "AnBn_lPSRParser").contains("startNodes0 = {{1, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0}}"))
  }

  @Test
  def hashGraphClassOnlyForMultiMatches(@TempDir dir: Path): Unit = {
    val multi = "examples/multi.grammar"
    assertTrue(generate(dir, multi)._1)
    assertTrue(source(dir, "Multi_lPSRGraph").contains("public Edge anyUnconsumedEdge0(Node n0, Node n1)"))
    assertTrue(source(dir, "Multi_lPSRParser").contains("graph.anyUnconsumedEdge0("))
    // With -nohash, the generated class name gains NoHash. The parser must then not call the
    // hash-graph lookup.
    assertTrue(generate(dir, multi, "-nohash")._1)
    assertFalse(source(dir, "Multi_NoHash_lPSRParser").contains("anyUnconsumedEdge0"))
  }

  @Test
  def conflictsFailUnlessGPSR(@TempDir dir: Path): Unit = {
    // With default options, the conflict in sums counts as an error, so no parser file is written.
    // With -simple -gpsr, the same conflict is only a warning and the GPSR parser is written.
    val (ok, out) = generate(dir, sums)
    assertFalse(ok)
    assertTrue(out.contains("1 error(s):\nconflict in state"), out)
    assertFalse(Files.exists(dir.resolve("Sums_lPSRParser.java")))
    val (gpsrOk, gpsrOut) = generate(dir, sums, "-simple", "-gpsr")
    assertTrue(gpsrOk)
    assertTrue(gpsrOut.contains("1 warning(s):\nWARNING: conflict in state"), gpsrOut)
    assertTrue(Files.exists(dir.resolve("Sums_GPSRParser.java")))
  }

  @Test
  def cycleIsOrderedAfterTheTriggersBeforeIt(@TempDir dir: Path): Unit = {
    // after a(x, u) c(u, y) the reductions ra and rb form a cycle (both look at STOP); shifting rd's
    // next c-edge may lead to STOP, so it comes before the cycle
    val grammar = "grammar V types terminal a(2), c(2); nonterminal Z(0), S(2), A(2), B(2), D(2); start Z;\n" +
      "rule top Z() ::= S(x, y); rule ta S(x, y) ::= A(x, y); rule tb S(x, y) ::= B(x, y); rule td S(x, y) ::= D(x, y);\n" +
      "rule ra A(x, y) ::= a(x, u) c(u, y); rule rb B(x, y) ::= a(x, u) c(u, y);\n" +
      "rule rd D(x, y) ::= a(x, u) c(u, w) c(w, y);\nend\n"
    // This raises the code generator's debug level so it prints its plan. The finally resets it to
    // NONE so later tests are not affected.
    Debug.setLevel(Debug.Facility.CODE_GENERATOR, 20)
    val (ok, out) = try generate(dir, grammar, "-simple", "-gpsr", "-nostartnodes")
      finally Debug.setLevel(Debug.Facility.CODE_GENERATOR, Debug.NONE)
    assertTrue(ok, out)
    assertTrue(out.contains("0: find c at (0.1,0) shift c(0.1,UnreadNode)") && out.contains("1>0: cycle {"), out)
  }

  @Test
  def grammarErrorsTerminate(@TempDir dir: Path): Unit = {
    val (ok, out) = generate(dir, "grammar Bad types terminal a(2); nonterminal Z(0); start Z;\n" +
      "rule top Z() ::= a(x);\nend\n")
    assertFalse(ok)
    assertTrue(out.contains("line 2, column 18: Edge of type a expects 2 nodes, but got 1.\nTerminated."), out)
  }

  @Test
  def badOptionPrintsUsage(): Unit = {
    // No temporary directory is needed, because only option parsing and the printed usage are
    // checked. The second case checks that -memo is rejected without -gpsr.
    val (_, out) = captured {
      assertThrows(classOf[GrappaException], () => new PSROptions("-bogus", "g.grammar"))
      assertThrows(classOf[GrappaException], () => new PSROptions("-memo", "-simple", "g.grammar"))
      assertTrue(new PSROptions("-h").getHelpOption)
    }
    assertTrue(out.startsWith("\"-bogus\" is not a valid option\nArguments: [options...] <grammar file>"), out)
    assertTrue(out.contains("option \"-memo\" requires the option(s) [-gpsr]"), out)
  }

  @Test
  def cleanGrammarIsPrintedAndUsed(@TempDir dir: Path): Unit = {
    // The -clean option makes the generator print the cleaned grammar and generate from it. The
    // class name then carries the _clean suffix.
    val (ok, out) = generate(dir, "examples/merging.grammar", "-clean")
    assertTrue(ok, out)
    assertTrue(out.contains("ABC has merging rules and joined arms; trying cleaned grammar instead\nClean grammar:"), out)
    assertTrue(out.contains("Processing grammar ABC-clean"), out)
    assertTrue(Files.exists(dir.resolve("ABC_clean_lPSRParser.java")))
  }
}
