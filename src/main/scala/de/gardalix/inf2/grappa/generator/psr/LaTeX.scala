/*
 * Builds a standalone LaTeX document for the analysed grammar in a StringBuilder and writes it as
 * UTF-8 to the LaTeX path of the options. Text from the automaton, its items and its transitions
 * goes through lines, which sets each non-blank line in monospace. Every piece of text also goes
 * through tex, which escapes LaTeX special characters and turns the listed Unicode symbols into
 * math-mode commands.
 */
package de.gardalix.inf2.grappa.generator.psr

import java.io.File
import java.nio.charset.StandardCharsets
import java.nio.file.Files

/**
 * Writes the characteristic finite automaton as a LaTeX document: per state its parameters,
 * items, reductions, transitions and conflicts. Runs after the stages, also after failures, so
 * the automaton may be missing.
 */
class LaTeX(analysis: PSRAnalysis) {
  private val symbols = Map('●' -> "$\\bullet$", '⨂' -> "$\\otimes$", '↓' -> "$\\downarrow$",
    '¬' -> "$\\neg$", '•' -> "$\\cdot$", '∙' -> "$\\cdot$", 'ε' -> "$\\varepsilon$", '∅' -> "$\\emptyset$")

  /**
   * The symbol table is checked first, so a mapped character becomes a math command. The
   * characters LaTeX reserves get a backslash in front. Backslash, tilde, caret, < and > cannot be
   * escaped that way, so they get text commands instead. For example, "a_b<c" becomes
   * "a\_b\textless{}c".
   */
  private def tex(s: String): String = s.flatMap {
    case c if symbols.contains(c) => symbols(c)
    case c @ ('&' | '%' | '$' | '#' | '_' | '{' | '}') => "\\" + c
    case '\\' => "\\textbackslash{}"
    case '~' => "\\textasciitilde{}"
    case '^' => "\\textasciicircum{}"
    case '<' => "\\textless{}"
    case '>' => "\\textgreater{}"
    case c => c.toString
  }

  /**
   * Blank lines are dropped. Spaces are replaced after escaping with ~, a non-breaking space, so
   * the indentation in \texttt survives. Each line ends with a forced line break.
   */
  private def lines(text: String): String =
    text.split('\n').filter(_.trim.nonEmpty).map(l => "\\texttt{" + tex(l).replace(" ", "~") + "}\\\\\n").mkString

  def generate(): Unit = {
    val name = analysis.grammar.getName
    val path = analysis.getOptions().getLaTeXPath
    // A directory gets a file named after the grammar, for example name.tex; any other path is
    // used as the file itself.
    val file = if (path.isDirectory) new File(path, name + ".tex") else path
    val b = new StringBuilder
    b ++= "\\documentclass{article}\n\\usepackage[utf8]{inputenc}\n\\usepackage[T1]{fontenc}\n"
    b ++= "\\usepackage{amssymb}\n\\begin{document}\n"
    b ++= s"\\section*{CFA of grammar ${tex(name)} (${tex(analysis.parserType)})}\n"
    val auto = analysis.getAutomaton
    // The automaton is null when the stages stopped before building it; the document then holds
    // only this sentence.
    if (auto == null)
      b ++= "There is no CFA.\n"
    else for (s <- auto.states) {
      // Multi parameters are marked with a trailing asterisk.
      val params = s.extParams.map(p => if (p.isMulti) p + "*" else p.toString)
      b ++= s"\\subsection*{State ${s.no}${if (params.isEmpty) "" else tex(params.mkString(" [", ", ", "]"))}}\n"
      b ++= "\\noindent\n" + lines(s.itemSet.toString)
      for (red <- s.reductions)
        b ++= lines(s"reduce ${red.nt} using ${red.rule.plain}")
      // Transitions are sorted by the text of their edge, so the listing does not depend on the
      // order of outgoing.
      for (t <- auto.outgoing(s).sortBy(_.edge.toString))
        b ++= lines(s"${t.edge} --> ${t.target.no}")
      // Conflicts are matched to this state by comparing their stateIndex with the state number.
      for (c <- analysis.getConflicts if c.stateIndex == s.no)
        b ++= "\\textbf{" + tex(c.toString) + "}\\\\\n"
    }
    b ++= "\\end{document}\n"
    Files.write(file.toPath, b.toString.getBytes(StandardCharsets.UTF_8))
    println(s"File $file written.")
  }
}
