/*
 * Generates and compiles the timing example, then calls its main method through a fresh class
 * loader while standard output is captured in a buffer. Afterwards it checks the printed report
 * and the GraphML, XML, JS and JSON files written to a temp directory.
 */
package de.gardalix.inf2.grappa.timing;

import de.gardalix.inf2.grappa.parser.GeneratedParsers;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Follows the README: generates the GPSR parser for examples/sums.grammar, compiles it with the
 * example suite in examples/timing and runs the suite in-process for one size.
 */
class SumsTimingTest {

    @Test
    void suiteWritesDagAndEventsForOneSize(@TempDir Path dir) throws Exception {
        Path classes = Files.createDirectories(dir.resolve("classes"));
        Path out = Files.createDirectories(dir.resolve("out"));
        // The grammar and source paths are relative, so they resolve against the working
        // directory; the test therefore has to run from the project root.
        GeneratedParsers.compile(classes, Path.of("examples/sums.grammar"), "-simple -gpsr", Path.of("examples/timing"));

        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        // The parent loader is the test's own loader, so the generated classes can link against
        // the project classes.
        try (URLClassLoader loader = new URLClassLoader(new URL[]{classes.toUri().toURL()}, getClass().getClassLoader())) {
            // The output is redirected inside the try block so that the finally block restores it
            // even if main throws. Autoflush pushes every println into the buffer.
            System.setOut(new PrintStream(buffer, true, "UTF-8"));
            // The cast to Object passes the array as main's single argument instead of spreading
            // it as varargs. Both "-graphml" and "-xml" are given the same output directory, and
            // the last argument is the size.
            loader.loadClass("SumsTiming").getMethod("main", String[].class).invoke(null, (Object) new String[]{
                    "-list", "-steps", "-count", "-d", "-graphml", out.toString(), "-n", "-xml", out.toString(), "3"});
        } finally {
            System.setOut(stdout);
        }
        String printed = buffer.toString("UTF-8");

        // 1 + 2 + 3 can be bracketed in two ways
        assertTrue(printed.contains("size 3: 2 derivation DAGs"), printed);
        assertTrue(printed.contains("graph SumsTiming_3"), printed);
        // (?s) lets .* span newlines. The step count must be a positive integer without a leading
        // zero, followed by a newline.
        assertTrue(printed.matches("(?s).*Number of steps: [1-9]\\d*\n.*"), printed);
        assertTrue(printed.contains("choice "), "the dump shows the choice node\n" + printed);
        for (String file : new String[]{"sums_3.graphml", "size_3.xml"})
            assertTrue(printed.contains("File " + file + " written."), printed);

        String graphml = new String(Files.readAllBytes(out.resolve("sums_3.graphml")), StandardCharsets.UTF_8);
        assertTrue(graphml.contains(">choice"), graphml);
        assertTrue(graphml.contains(">n5</y:NodeLabel>"), "-n draws the graph nodes");
        assertTrue(graphml.contains("type=\"dotted\""), "-n links edges to their nodes");
        String xml = new String(Files.readAllBytes(out.resolve("size_3.xml")), StandardCharsets.UTF_8);
        assertTrue(xml.contains("name=\"size_3\""), xml);
        // The .js and .json files are not announced in the checked output, but they must still
        // exist in the output directory.
        assertTrue(Files.readAllLines(out.resolve("size_3.js")).stream().anyMatch(l -> l.startsWith("accept(")));
        assertTrue(new String(Files.readAllBytes(out.resolve("size_3.json")), StandardCharsets.UTF_8).contains("\"op\""));
    }
}
