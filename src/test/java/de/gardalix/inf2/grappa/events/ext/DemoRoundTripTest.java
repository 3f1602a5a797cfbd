/*
 * Runs the three demo programs with System.out captured and checks that the XML each writes
 * survives a read-write round trip through ExtEventSeq. It then checks that references in the
 * sequence read back point to the same objects as the graph and the other events, not to equal
 * copies.
 */
package de.gardalix.inf2.grappa.events.ext;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.gardalix.inf2.grappa.events.ext.gpsr.Accept;
import de.gardalix.inf2.grappa.events.ext.gpsr.GPSRTest;
import de.gardalix.inf2.grappa.events.ext.gpsr.Shift;
import de.gardalix.inf2.grappa.events.ext.gpsr.Step;
import de.gardalix.inf2.grappa.events.ext.psr.PSRShift;
import de.gardalix.inf2.grappa.events.ext.psr.PSRTest;
import de.gardalix.inf2.grappa.events.ext.ptd.PTDBeginExpand;
import de.gardalix.inf2.grappa.events.ext.ptd.PTDTest;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

/**
 * The demo programs write their file into the working directory (fixed in their code); each test removes it
 * again unless it was there before.
 */
class DemoRoundTripTest {

    /**
     * Runs the demo and checks: it prints the XML it wrote, then the sequence read back, and writing what was read
     * gives the same XML again. Returns the sequence read back.
     */
    private static ExtEventSeq runDemo(Executable main, String file) throws Throwable {
        Path path = Paths.get(file);
        boolean existed = Files.exists(path);
        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        try {
            // Autoflush and UTF-8 make the captured bytes decode with the charset the file is read
            // with.
            System.setOut(new PrintStream(printed, true, "UTF-8"));
            main.execute();
            String written = new String(Files.readAllBytes(path), UTF_8);
            ExtEventSeq read = ExtEventSeq.readFrom(Files.newBufferedReader(path, UTF_8));
            ByteArrayOutputStream again = new ByteArrayOutputStream();
            read.writeTo(new PrintStream(again, true, "UTF-8"));
            // Writing the sequence that was read must reproduce the file exactly, so reading keeps
            // everything that writing emits.
            assertEquals(written, again.toString("UTF-8"));
            String out = printed.toString("UTF-8");
            // The demo must print its XML first and later the sequence read back; each of the
            // three demos has to use the parser name ppp.
            assertTrue(out.startsWith(written));
            assertTrue(out.contains("Output from our XML File: " + System.lineSeparator() + "ExtEventSeq{parser='ppp'"));
            return read;
        } finally {
            // Restored in finally, so a failing assertion cannot leave System.out redirected for
            // the tests that follow.
            System.setOut(stdout);
            if (!existed) {
                Files.deleteIfExists(path);
            }
        }
    }

    @Test
    void psrDemoResolvesEdgeReferencesToTheGraphEdges() throws Throwable {
        ExtEventSeq read = runDemo(() -> PSRTest.main(new String[0]), "event-psr-seq-jaxb.xml");
        // Event 1 is the shift, and its edge must be the graph's second edge object itself.
        assertSame(read.getGraph().getEdges().get(1), ((PSRShift) read.getEvents().get(1)).getShiftedEdge());
    }

    @Test
    void ptdDemoKeepsNodePositionsAndTheUnknownNodeInstance() throws Throwable {
        ExtEventSeq read = runDemo(() -> PTDTest.main(new String[0]), "event-ptd-seq-jaxb.xml");
        PartialEdge nonterm = ((PTDBeginExpand) read.getEvents().get(1)).getNonterm();
        // Arm 0 is the graph's first node, and arms 1 and 2 are both the one shared UnknownNode
        // instance.
        assertEquals(Arrays.asList(read.getGraph().getNodes().get(0), UnknownNode.INSTANCE, UnknownNode.INSTANCE),
                nonterm.getNodes());
    }

    @Test
    void gpsrDemoResolvesForwardReferences() throws Throwable {
        // The GPSR demo writes to the same file name as the PSR demo.
        ExtEventSeq read = runDemo(() -> GPSRTest.main(new String[0]), "event-psr-seq-jaxb.xml");
        Shift shift = (Shift) ((Step) read.getEvents().get(1)).getSubElements().get(0);
        Accept accept = (Accept) ((Step) read.getEvents().get(3)).getSubElements().get(0);
        // The shift in event 1 names a forest root that appears among the nodes of the accept in
        // event 3, so both must resolve to one object. Likewise, the shift's new top must be step
        // 3's other top.
        assertSame(accept.getPfNodes().get(0), shift.getAddedEdge().getPfRoot());
        assertSame(shift.getNewTopState(), ((Step) read.getEvents().get(3)).getOtherTops().get(0));
    }
}
