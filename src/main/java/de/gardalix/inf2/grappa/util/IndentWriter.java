/*
 * A PrintWriter that puts spaces up to the current indentation level before each output line.
 * Levels form a stack: indent pushes the old level and either adds to it or sets it to the current
 * column, and unindent pops it back. col tracks the position on the current line. ensureIndent
 * writes the spaces only when the first character of a line arrives, and every println resets col
 * to 0 so that the next write indents again.
 */
package de.gardalix.inf2.grappa.util;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.Stack;

public class IndentWriter extends PrintWriter {
    /**
     * Number of spaces written before each new line; it starts at 0.
     */
    private int indentLevel;
    private final Stack<Integer> indentStack = new Stack<>();
    private int col = 0;

    private final static String LINE_SEP =
            System.getProperty("line.separator", "\n");


    public IndentWriter(Writer out) {
        super(out);
    }

    public IndentWriter(Writer out, boolean autoFlush) {
        super(out, autoFlush);
    }

    public IndentWriter(OutputStream out) {
        super(out);
    }

    public IndentWriter(OutputStream out, boolean autoFlush) {
        super(out, autoFlush);
    }

    /**
     * Increases the indentation level affecting all following
     * <code>write</code> statements.
     */
    public void indent(int num) {
        indentStack.push(indentLevel);
        indentLevel = indentLevel + num;
    }

    /**
     * Sets the indentation level to the current column.
     */
    public void indent() {
        indentStack.push(indentLevel);
        // Aligns the following lines with the current column; for example, after writing "foo(" at
        // level 2, col is 6, so continuation lines start at column 6.
        indentLevel = col;
    }

    /**
     * Restore the previous indentation level.
     */
    public void unindent() {
        if (indentStack.empty()) {
            // Each unindent must match an earlier indent call; resetIndent drops all saved levels
            // at once.
            throw new Error("No more unindent possible");
        }
        indentLevel = indentStack.pop();
    }

    public void resetIndent() {
        indentStack.clear();
        indentLevel = 0;
    }

    public int getIndent() {
        return indentLevel;
    }

    private void newLine() {
        col = 0;
    }

    private void ensureIndent() {
        // Runs only at the start of a line; col then equals indentLevel, so the characters that
        // follow are counted from there.
        if (col == 0) {
            for (int i = 0; i < indentLevel; i++) {
                super.write(' ');
            }
            col = indentLevel;
        }
    }

    @Override
    public void write(int c) {
        // A single character matches only when the line separator is one character long.
        if (LINE_SEP.equals(String.valueOf((char) c))) {
            println();
            return;
        }
        ensureIndent();
        super.write(c);
        col++;
    }

    @Override
    public void write(char c[], int off, int len) {
        // Builds a String from the whole array and hands the slice to the String overload, so
        // separators inside it are handled there.
        write(new String(c), off, len);
    }

    @Override
    public void write(String s) {
        write(s, 0, s.length());
    }

    @Override
    public void write(String s, int off, int len) {
        int start = off;
        int idx = off;
        int l = 0;
        int lineSepIdx = 0;
        // Matches LINE_SEP character by character; the text before each full separator is written
        // with indentation, and the separator itself becomes println. For example, "ab\ncd" at
        // level 2 gives "  ab", a newline, then "  cd" with col 4.
        while (idx < off + len) {
            if (s.charAt(idx++) == LINE_SEP.charAt(lineSepIdx++)) {
                if (lineSepIdx == LINE_SEP.length()) {
                    if (l > 0) {
                        ensureIndent();
                        super.write(s, start, l);
                    }
                    start = idx; l = 0;
                    println();
                    lineSepIdx = 0;
                }
            } else {
                lineSepIdx = 0;
                l++;
            }
        }
        if (l > 0) {
            // write remaining portion of string. No
            // CR included though.
            ensureIndent();
            super.write(s, start, l);
            col += l;
        }
    }

    /**
     * Prints a CR and resets column.
     */
    @Override
    public void println() {
        super.println();
        newLine();
    }

    @Override
    public void println(boolean b) {
        // Each println overload resets col after the line, so the next write starts a fresh
        // indented line.
        super.println(b);
        newLine();
    }

    @Override
    public void println(char c) {
        super.println(c);
        newLine();
    }

    @Override
    public void println(int i) {
        super.println(i);
        newLine();
    }

    @Override
    public void println(long l) {
        super.println(l);
        newLine();
    }

    @Override
    public void println(float f) {
        super.println(f);
        newLine();
    }

    @Override
    public void println(double d) {
        super.println(d);
        newLine();
    }

    @Override
    public void println(char[] s) {
        super.println(s);
        newLine();
    }

    @Override
    public void println(String s) {
        super.println(s);
        newLine();
    }

    @Override
    public void println(Object obj) {
        super.println(obj);
        newLine();
    }
}
