/*
 * Runs one graph-parsing test per size and turns the result into console output and files. Each
 * call to process clears the shared parser's listeners, then attaches derivation-DAG listeners
 * (for dump or count) and event collectors (for an XML path), depending on the options. It then
 * fills a parser-made graph from the subclass's makeGraph and parses it. After a successful parse
 * it dumps and counts the DAGs and writes them as GraphML, and writes the collected events as XML,
 * JavaScript and JSON. Steps, memo size and timings are read from the parser after process
 * returns, so they describe the most recent parse.
 */
package de.gardalix.inf2.grappa.timing;

import de.gardalix.inf2.grappa.events.ext.ExtEventSeq;
import de.gardalix.inf2.grappa.events.log.GPSRScriptCreator;
import de.gardalix.inf2.grappa.events.log.JSCreator;
import de.gardalix.inf2.grappa.events.log.JSONCreator;
import de.gardalix.inf2.grappa.events.log.PSRScriptCreator;
import de.gardalix.inf2.grappa.events.log.PTDScriptCreator;
import de.gardalix.inf2.grappa.graph.BasicGraph;
import de.gardalix.inf2.grappa.graph.IEdge;
import de.gardalix.inf2.grappa.graph.IGraph;
import de.gardalix.inf2.grappa.parser.DGNode;
import de.gardalix.inf2.grappa.parser.GraphMLVisitor;
import de.gardalix.inf2.grappa.parser.GraphParser;
import de.gardalix.inf2.grappa.parser.events.GPSREventCollector;
import de.gardalix.inf2.grappa.parser.events.PSREventCollector;
import de.gardalix.inf2.grappa.parser.events.PTDEventCollector;
import de.gardalix.inf2.grappa.parser.psr.GPSRDerivTreeListener;
import de.gardalix.inf2.grappa.parser.psr.GPSRMemoParser;
import de.gardalix.inf2.grappa.parser.psr.PSRDerivGraphListener;
import de.gardalix.inf2.grappa.parser.ptd.PTDDerivGraphListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.function.BiConsumer;

import javax.xml.bind.JAXBException;

/**
 * This abstract class assembles essential functions for implementation
 * of the concrete performance testing suites. The test classes only
 * need to implement the method {@code makeGraph(int size)},
 * which creates a graph of a certain size, and {@code dagFilename(int size)}
 * which produces a file name used when saving a derivation DAG as a GraphML file.
 * This mechanism provides flexibility in generating the graph.
 */

public abstract class AbstractGraphParserTiming<O extends TimingOptions> extends AbstractTiming<O> {
    public static final String JAVA_SCRIPT_SUFFIX = ".js";

    public static final String JSON_SUFFIX = ".json";

    /**
     * Shared by every process call, so the getters below report on whichever parse ran last.
     */
    protected final GraphParser parser;

    public AbstractGraphParserTiming(O options, GraphParser parser) {
        super(options);
        this.parser = parser;
    }


    /**
     * Supplies the input graph for the given size; its contents are added to a graph the parser
     * itself creates.
     */
    protected abstract BasicGraph makeGraph(int size);

    /**
     * Bare file name for the DAG of this size; save resolves it against the GraphML path.
     */
    protected abstract String dagFilename(int size);


    @Override
    protected int getSteps() {
        return parser.getSteps();
    }


    @Override
    protected int getMemoSize() {
        // Only a GPSRMemoParser exposes a memo store; any other parser falls back to the base
        // value -1, which is printed unchanged.
        if (parser instanceof GPSRMemoParser) {
            return ((GPSRMemoParser) parser).memoSize();
        }
        return super.getMemoSize();
    }


    @Override
    protected double getPlainParsingTime() {
        return parser.getPlainParsingTime();
    }


    @Override
    protected double getStartNodeIdentificationTime() {
        return parser.getStartNodeIdentificationTime();
    }


    @Override
    protected void process(int size) {
        // Without this, listeners attached for an earlier size would stay on the parser and
        // receive this parse's events too.
        parser.removeAllListeners();

        PTDDerivGraphListener ptdDAGListener = new PTDDerivGraphListener();
        PSRDerivGraphListener psrDAGListener = new PSRDerivGraphListener();
        GPSRDerivTreeListener gpsrTreeListener = new GPSRDerivTreeListener();
        // Both dump and count need the derivation roots, so one option is enough to attach all
        // three listeners; later only listeners that report hasBeenInitialized are processed.
        if (options.getDumpOption() || options.getCountOption()) {
            parser.addListener(ptdDAGListener);
            parser.addListener(psrDAGListener);
            parser.addListener(gpsrTreeListener);
        }

        PTDEventCollector ptdEvtCollector = new PTDEventCollector();
        PSREventCollector psrEvtCollector = new PSREventCollector();
        GPSREventCollector gpsrEvtCollector = new GPSREventCollector();
        // The collectors are attached only when an XML path is set; writeXml and writeScript also
        // return early without that path.
        if (options.getXmlPath() != null) {
            parser.addListener(ptdEvtCollector);
            parser.addListener(psrEvtCollector);
            parser.addListener(gpsrEvtCollector);
        }


        // parse receives only a name, so the input must be placed into the graph the parser made
        // rather than a separate one.
        IGraph<?, ?> graph = parser.makeGraph();
        graph.add(makeGraph(size));
        if (options.getListOption()) {
            printGraph(graph, size);
        }

        // The parse is named after the size, for example size 12 gives "size_12".
        boolean success = parser.parse("size_" + size);

        // On failure only the parser's messages are printed; no DAG processing or file output
        // happens.
        if (!success) {
            parser.getMessages().print(System.out);
        } else {
            if (ptdDAGListener.hasBeenInitialized()) {
                processDAG(size, ptdDAGListener.getRoot());
            }

            if (psrDAGListener.hasBeenInitialized()) {
                processDAG(size, psrDAGListener.getRoot());
            }

            if (gpsrTreeListener.hasBeenInitialized()) {
                processDAG(size, gpsrTreeListener.getRoot());
            }

            // writeXml ignores a null sequence, so a collector without events produces no file.
            writeXml(ptdEvtCollector.getEvents());
            writeXml(psrEvtCollector.getEvents());
            writeXml(gpsrEvtCollector.getEvents());

            // save parsing as JavaScript and JSON
            writeScript(gpsrEvtCollector.getEvents(), (o,s) -> new GPSRScriptCreator(new JSCreator(o)).create(s), JAVA_SCRIPT_SUFFIX);
            // The JavaScript and JSON files share the graph name and the XML directory and differ
            // only by suffix.
            writeScript(gpsrEvtCollector.getEvents(), (o,s) -> new GPSRScriptCreator(new JSONCreator(o)).create(s), JSON_SUFFIX);

            writeScript(ptdEvtCollector.getEvents(), (o,s) -> new PTDScriptCreator(new JSCreator(o)).create(s), JAVA_SCRIPT_SUFFIX);
            writeScript(ptdEvtCollector.getEvents(), (o,s) -> new PTDScriptCreator(new JSONCreator(o)).create(s), JSON_SUFFIX);

            writeScript(psrEvtCollector.getEvents(), (o,s) -> new PSRScriptCreator(new JSCreator(o)).create(s), JAVA_SCRIPT_SUFFIX);
            writeScript(psrEvtCollector.getEvents(), (o,s) -> new PSRScriptCreator(new JSONCreator(o)).create(s), JSON_SUFFIX);
        }
    }


    private void printGraph(IGraph<?, ?> graph, int size) {
        // Prints a header such as "graph pkg.MyTiming_5", then one indented line per edge and
        // "end".
        System.out.printf("graph %s_%d\n", this.getClass().getCanonicalName(), size);
        for (IEdge<?> e : graph.getEdges()) {
            System.out.printf("   %s\n", e);
        }
        System.out.println("end");
    }

    /**
     * Dumps the derivation structure below root and optionally saves it as GraphML. It can also
     * print the count from numTrees, so a single parse may print one count per initialized
     * listener.
     */
    private void processDAG(int size, DGNode<?> root) {

        if (options.getDumpOption()) {
            root.dump();
            // GraphML is produced only when dumping is on as well; save repeats the path check.
            if (options.getGraphmlPath() != null) {
                GraphMLVisitor visitor = new GraphMLVisitor();
                // The node option decides whether the visitor draws visit edges in the GraphML
                // output.
                visitor.setDrawVisitsEdges(options.getNodeOption());
                root.accept(visitor);
                save(dagFilename(size), visitor.toGraphML().toString());
            }
        }

        if (options.getCountOption()) {
            System.out.printf("size %d: %d derivation DAGs\n", size, root.numTrees());
        }
    }


    /**
     * Writes the event sequence as "<graph name>.xml" under the XML path. A JAXB failure is
     * reported and swallowed, so the remaining outputs of process are still written.
     */
    private void writeXml(ExtEventSeq events) {
        if (options.getXmlPath() == null || events == null) return;
        try {
            String fileName = events.getGraph().getName() + ".xml";
            File dest = new File(options.getXmlPath(), fileName);
            events.writeTo(dest);
            System.out.println("File " + fileName + " written.");
        } catch (JAXBException e) {
            // Uses the first message available: the exception's own, then the linked exception's,
            // then the error code, else a bare "XML error".
            if (e.getMessage() != null)
                System.err.println("XML error: " + e.getMessage());
            else if (e.getLinkedException() != null && e.getLinkedException().getMessage() != null)
                System.err.println("XML error: " + e.getLinkedException().getMessage());
            else if (e.getErrorCode() != null)
                System.err.println("XML error: " + e.getErrorCode());
            else
                System.err.println("XML error");
            e.printStackTrace();
        }
    }


    /**
     * Opens "<graph name><suffix>" under the XML path and lets the callback write the events into
     * it. Only a failure to open the file is caught; its message goes to standard error.
     */
    private void writeScript(ExtEventSeq events, BiConsumer<PrintWriter,ExtEventSeq> create, String suffix) {
        if (options.getXmlPath() == null || events == null) return;
        try {
            String fileName = events.getGraph().getName() + suffix;
            File dest = new File(options.getXmlPath(), fileName);
            PrintWriter out = new PrintWriter(dest);
            create.accept(out, events);
            out.flush();
            out.close();
            // The confirmation appears only in verbose mode, whereas writeXml always prints one.
            if (options.getVerboseOption())
                System.out.println("File " + fileName + " written.");
        } catch (FileNotFoundException e) {
            System.err.println(e.getMessage());
        }
    }

}
