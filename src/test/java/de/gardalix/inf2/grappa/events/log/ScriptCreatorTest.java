/*
 * Reads hand-written event XML for the PSR, PTD and GPSR parsers and checks the JavaScript and the
 * JSON that each script creator emits, including escaping and the order of lines per event. Both
 * output formats are driven through the same create helper. Two more tests require failures with
 * specific message endings: when an event refers to an object that has not been declared yet, and
 * when one object would be declared twice.
 */
package de.gardalix.inf2.grappa.events.log;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.gardalix.inf2.grappa.events.ext.ExtEventSeq;
import de.gardalix.inf2.grappa.events.ext.Graph;
import de.gardalix.inf2.grappa.events.ext.PartialEdge;
import de.gardalix.inf2.grappa.events.ext.ptd.PTDBeginExpand;
import de.gardalix.inf2.grappa.events.ext.ptd.PTDEndExpand;

import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Collections;
import java.util.function.BiConsumer;

import javax.xml.bind.JAXBException;

import org.junit.jupiter.api.Test;

class ScriptCreatorTest {

    /**
     * Shared opening of every fixture, left unclosed so each fixture can append its events. One
     * node name holds a quote and a backslash to test escaping; e0 is the start edge and e1 the
     * terminal.
     */
    private static final String GRAPH = "<eventSeq parser='p' timestamp='t'><graph name='g'>"
            + "<node id='n1' name='n1' label='X'/><node id='n2' name='x\"y\\z' label='Y'/>"
            + "<edge id='e0' label='start' nodes='n1'/><edge id='e1' label='a' nodes='n1 n2'/></graph>";

    /**
     * PSR states carry no ids in the XML, and the creator names them s1 to s4 in order. The
     * nonterms e2 and e3 are declared by the reduce and the accept.
     */
    private static final String PSR = GRAPH
            + "<psrInit startNodeIndicator='e0'><startState no='0' short='q0' long='q0()'/></psrInit>"
            + "<psrShift step='1' shiftedEdge='e1'><newState no='1' short='q1' long='q1(a)'/></psrShift>"
            + "<psrReduce step='2' rule='r' reduceLength='1' created='n2' context='n1'>"
            + "<nonterm id='e2' label='A' nodes='n1 n2'/><newState no='2' short='q2' long='q2'/></psrReduce>"
            + "<psrAccept step='3' rule='r0' reduceLen='1'><startEdge id='e3' label='S' nodes='n1'/>"
            + "<acceptingState no='3' short='q3' long='q3'/></psrAccept><psrTerminate success='true'/></eventSeq>";

    /** Both nonterminals are equal in value (as the collector makes them): each must be declared anew. */
    private static final String PTD = GRAPH + "<ptdInit/>"
            + "<ptdBeginExpand rule='r1'><nonterm label='A'><node ref='n1'/><unknown/></nonterm></ptdBeginExpand>"
            + "<ptdReadTerminal term='e1'/>"
            + "<ptdEndExpand createdNodes='n2' contextNodes='n1'><nonterm label='A'><node ref='n1'/><unknown/>"
            + "</nonterm></ptdEndExpand><ptdTerminate success='true'/></eventSeq>";

    /**
     * Covers shift, reduce, memo, accept, a failed step and unsuccessful termination, with
     * terminal, nonterminal and choice forest nodes; here the state ids s0 to s2 come from the
     * XML.
     */
    private static final String GPSR = GRAPH
            + "<init startNodeIndicator='e0'><newTop id='s0' no='0' short='q0' long='q0()'/></init>"
            + "<step step='1' state='s0' otherTops=''><shift shiftedEdge='e1'>"
            + "<newTop id='s1' no='1' short='q1' long='q1(a)' cn='n1 n2' ce='e1'/>"
            + "<addGSSEdge source='s1' target='s0' pfRoot='pf1'><pfNode id='pf1' kind='terminal' edge='e1'/>"
            + "</addGSSEdge></shift></step>"
            + "<step step='2' state='s1' otherTops=''><reduce rule='r1' reduceLen='1' deleteStates='s1'>"
            + "<nonterm id='e2' label='A' nodes='n1 n2'/><newTop id='s2' no='2' short='q2' long='q2'/>"
            + "<addGSSEdge source='s2' target='s0' pfRoot='pf2'><pfNode id='pf2' kind='nonterminal' edge='e2'"
            + " rule='r1' createdNodes='n2' contextNodes='n1' children='pf1'/></addGSSEdge></reduce>"
            + "<memo nonterm='e2' nodes='n1' edges='e1' gotoCanceled='true'/></step>"
            + "<step step='3' state='s2' otherTops=''><accept rule='r0' reduceLen='1' pfRoot='pf3' deletePFNodes='pf1'>"
            + "<nonterm id='e3' label='S' nodes='n1'/><pfNode id='pf3' kind='choice' children='pf2'/></accept></step>"
            + "<step step='4' state='s0' otherTops=''><failed/></step><terminate success='false'/></eventSeq>";

    /**
     * Writes through one PrintWriter, with JSONCreator or JSCreator chosen by the flag, and
     * flushes it before reading the text back.
     */
    private static String create(BiConsumer<Creator, ExtEventSeq> scriptCreator, boolean json, ExtEventSeq seq) {
        StringWriter text = new StringWriter();
        PrintWriter out = new PrintWriter(text);
        scriptCreator.accept(json ? new JSONCreator(out) : new JSCreator(out), seq);
        out.flush();
        return text.toString();
    }

    private static String create(BiConsumer<Creator, ExtEventSeq> scriptCreator, boolean json, String xml)
            throws JAXBException {
        return create(scriptCreator, json, ExtEventSeq.readFrom(new StringReader(xml)));
    }

    /**
     * Each part is looked for on its own, so their relative order is not checked; the lazy message
     * shows the whole script only when a part is missing.
     */
    private static void assertContains(String text, String... parts) {
        for (String part : parts) {
            assertTrue(text.contains(part), () -> "missing " + part + " in\n" + text);
        }
    }

    /**
     * Each constant adapts one script creator to the shared create helper, so every test runs both
     * formats in the same way.
     */
    private static final BiConsumer<Creator, ExtEventSeq> PSR_CREATOR = (c, s) -> new PSRScriptCreator(c).create(s);
    private static final BiConsumer<Creator, ExtEventSeq> PTD_CREATOR = (c, s) -> new PTDScriptCreator(c).create(s);
    private static final BiConsumer<Creator, ExtEventSeq> GPSR_CREATOR = (c, s) -> new GPSRScriptCreator(c).create(s);

    @Test
    void psrScript() throws JAXBException {
        // In the JS output the node name appears as the string literal "x\"y\\z". State s1, with
        // number 0, is declared right before init uses it, and reduce lists its created nodes
        // before its context nodes.
        assertContains(create(PSR_CREATOR, false, PSR), "load(\"psr.js\")", "node(\"n2\", \"x\\\"y\\\\z\", \"Y\")",
                "state(\"s1\", 0, \"q0\", \"q0()\")\ninit(id.s1, id.e0)",
                "shift(id.e1, \"shift e1: a(n1,n2)\", id.s2)", "nonterm(\"e2\", \"A\", [id.n1, id.n2])",
                "reduce(\"r\", 1, id.e2, \"reduce rule r (pop 1)\", id.s3, [id.n2], [id.n1])",
                "accept(\"r0\", 1, id.e3, \"accept (rule r0)\", id.s4, [])", "terminate(true)");
        // JSON keeps the same escapes and lays out objects with a fixed indentation, which the
        // multi-line parts check exactly.
        assertContains(create(PSR_CREATOR, true, PSR), "\"prelude\": \"psr.js\"", "\"name\": \"x\\\"y\\\\z\"",
                "\"op\": \"shift\",\n      \"edge\": \"e1\",", "\"newState\": \"s3\",\n      \"createdNodes\": [\"n2\"]",
                "\"success\": true\n   }\n]");
    }

    @Test
    void ptdScript() throws JAXBException {
        // The two equal nonterms are declared separately as nt1 and nt2, each just before its
        // event, and the unknown arm prints as null.
        assertContains(create(PTD_CREATOR, false, PTD), "load(\"ptd.js\")",
                "nonterm(\"nt1\", \"A\", [id.n1, null])\nbeginExpand(id.nt1, \"r1\")", "readTerminal(id.e1)",
                "nonterm(\"nt2\", \"A\", [id.n1, null])\nendExpand(id.nt2, [id.n2], [id.n1])");
        assertContains(create(PTD_CREATOR, true, PTD), "\"prelude\": \"ptd.js\"", "\"nodes\": [\"n1\", null]",
                "\"op\": \"endExpand\",\n      \"nonterm\": \"nt2\",");
    }

    @Test
    void gpsrScript() throws JAXBException {
        // Per event the lines follow a fixed order: the operation, then the new state with its
        // nodes, edges and predecessor tops, then forest nodes and added GSS edges, and finally
        // any deletions.
        assertContains(create(GPSR_CREATOR, false, GPSR), "load(\"gpsr.js\")",
                "state(\"s0\", 0, \"q0\", \"q0()\", [], [], [])\ninit(id.s0, id.e0)",
                "shift(id.e1, \"shift e1: a(n1,n2), create state s1: q1(a)\")\n"
                        + "state(\"s1\", 1, \"q1\", \"q1(a)\", [id.n1, id.n2], [id.e1], [id.s0])\n"
                        + "terminalPF(\"pf1\", id.e1)\naddedEdge(id.s1, id.s0, id.pf1)",
                "reduce(\"r1\", 1, id.e2, \"reduce rule r1 (pop 1), goto state s2: q2\")\n"
                        + "state(\"s2\", 2, \"q2\", \"q2\", [], [], [id.s0])\n"
                        + "nonterminalPF(\"pf2\", id.e2, \"r1\", [id.n2], [id.n1], [id.pf1])\n"
                        + "addedEdge(id.s2, id.s0, id.pf2)\ndeleteState(id.s1)",
                "memo(id.e2, [id.n1], [id.e1], \"memo, prevent repeated goto for A(n1,n2)\")\ngotoCanceled()",
                "choicePF(\"pf3\", [id.pf2])\npfRoot(id.pf3)\ndeletePFNode(id.pf1)", "failed()", "terminate(false)");
        // In JSON, addedEdge names its source, target and root as plain ids, in that key order.
        assertContains(create(GPSR_CREATOR, true, GPSR), "\"prelude\": \"gpsr.js\"",
                "\"op\": \"addedEdge\",\n      \"source\": \"s2\",\n      \"target\": \"s0\",\n      \"pfRoot\": \"pf2\"",
                "\"children\": [\"pf1\"]");
    }

    @Test
    void referenceToUndeclaredObjectFails() throws JAXBException {
        // the shifted edge is the nonterminal declared only by the later reduction
        String xml = PSR.replace("shiftedEdge='e1'", "shiftedEdge='e2'");
        // The sequence is read anew for each format, so a failure in one run cannot affect the
        // other.
        for (boolean json : new boolean[] {false, true}) {
            ExtEventSeq seq = ExtEventSeq.readFrom(new StringReader(xml));
            // e2 exists only from the reduce on, so the shift's reference to it fails in both
            // formats with the same message ending.
            RuntimeException e = assertThrows(RuntimeException.class, () -> create(PSR_CREATOR, json, seq));
            assertTrue(e.getMessage().endsWith(" has not been declared"), e.getMessage());
        }
    }

    @Test
    void objectDeclaredTwiceFails() {
        // Unlike the equal but distinct nonterms of the PTD fixture, this is one object used by
        // both events, so the second declaration as nt2 must fail.
        PartialEdge nonterm = new PartialEdge(null, "A", Collections.emptyList());
        ExtEventSeq seq = new ExtEventSeq(new Graph("g"), "p", "t");
        seq.addEvent(new PTDBeginExpand(nonterm, "r"));
        seq.addEvent(new PTDEndExpand(nonterm, null, null));
        for (boolean json : new boolean[] {false, true}) {
            RuntimeException e = assertThrows(RuntimeException.class, () -> create(PTD_CREATOR, json, seq));
            assertTrue(e.getMessage().endsWith(" declared twice with nt1 and nt2"), e.getMessage());
        }
    }
}
