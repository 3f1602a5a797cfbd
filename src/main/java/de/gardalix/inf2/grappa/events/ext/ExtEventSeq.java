/*
 * Holds one parse record, made of the parser's class name, a timestamp, the input graph and the
 * events in the order they were added, and converts it to and from XML with JAXB. Writing marshals
 * the whole record as an indented UTF-8 eventSeq document to a stream or a file; reading
 * unmarshals one from a reader. Both directions go through a single context, built lazily for this
 * class, that binds the graph with its nodes and edges and each listed event type.
 */
package de.gardalix.inf2.grappa.events.ext;

import de.gardalix.inf2.grappa.events.Event;
import de.gardalix.inf2.grappa.events.ext.gpsr.Init;
import de.gardalix.inf2.grappa.events.ext.gpsr.ParseForestNode;
import de.gardalix.inf2.grappa.events.ext.gpsr.Step;
import de.gardalix.inf2.grappa.events.ext.gpsr.Terminate;
import de.gardalix.inf2.grappa.events.ext.psr.PSRAccept;
import de.gardalix.inf2.grappa.events.ext.psr.PSRInit;
import de.gardalix.inf2.grappa.events.ext.psr.PSRReduce;
import de.gardalix.inf2.grappa.events.ext.psr.PSRShift;
import de.gardalix.inf2.grappa.events.ext.psr.PSRTerminate;
import de.gardalix.inf2.grappa.events.ext.ptd.PTDBeginExpand;
import de.gardalix.inf2.grappa.events.ext.ptd.PTDEndExpand;
import de.gardalix.inf2.grappa.events.ext.ptd.PTDInit;
import de.gardalix.inf2.grappa.events.ext.ptd.PTDReadTerminal;
import de.gardalix.inf2.grappa.events.ext.ptd.PTDTerminate;

import java.io.File;
import java.io.PrintStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The record of a parse: the input graph and the sequence of PSR, PTD or GPSR events, written to and read from
 * XML.
 */
@XmlRootElement(name = "eventSeq")
@XmlAccessorType(XmlAccessType.NONE)
@XmlType(propOrder = {"graph", "events"})
public class ExtEventSeq {

    // Shared by all instances and by both directions; it is null until the first read or write
    // builds it in getContext.
    private static JAXBContext context;

    @XmlAttribute
    private String parser;

    @XmlAttribute
    private String timestamp;

    @XmlElement
    private Graph graph;

    // Each event is written as the element named for its class, so reading restores the same event
    // types; one list may mix PSR, PTD and GPSR events, and an event class missing here has no
    // element to be written as.
    @XmlElements({
            @XmlElement(name = "psrInit", type = PSRInit.class),
            @XmlElement(name = "psrShift", type = PSRShift.class),
            @XmlElement(name = "psrReduce", type = PSRReduce.class),
            @XmlElement(name = "psrAccept", type = PSRAccept.class),
            @XmlElement(name = "psrTerminate", type = PSRTerminate.class),
            @XmlElement(name = "ptdInit", type = PTDInit.class),
            @XmlElement(name = "ptdBeginExpand", type = PTDBeginExpand.class),
            @XmlElement(name = "ptdEndExpand", type = PTDEndExpand.class),
            @XmlElement(name = "ptdReadTerminal", type = PTDReadTerminal.class),
            @XmlElement(name = "ptdTerminate", type = PTDTerminate.class),
            @XmlElement(name = "init", type = Init.class),
            @XmlElement(name = "step", type = Step.class),
            @XmlElement(name = "terminate", type = Terminate.class),
            @XmlElement(name = "pfNode", type = ParseForestNode.class)
    })
    private List<Event> events = new ArrayList<>();

    // Used by JAXB when reading, which then fills the annotated fields.
    @SuppressWarnings("unused")
    private ExtEventSeq() {
    }

    /**
     * @param parser    the canonical class name of the parser
     * @param timestamp when the parse ran
     */
    public ExtEventSeq(Graph graph, String parser, String timestamp) {
        this.graph = graph;
        this.parser = parser;
        this.timestamp = timestamp;
    }

    public Graph getGraph() {
        return graph;
    }

    public String getParser() {
        return parser;
    }

    public String getTimestamp() {
        return timestamp;
    }

    // The live list, so callers see events added later.
    public List<Event> getEvents() {
        return events;
    }

    // Appends, so the list keeps the order in which the events were added.
    public void addEvent(Event event) {
        events.add(event);
    }

    // Synchronized so that concurrent first calls build the context only once; later calls just
    // return it.
    private static synchronized JAXBContext getContext() throws JAXBException {
        if (context == null) {
            context = JAXBContext.newInstance(ExtEventSeq.class);
        }
        return context;
    }

    private Marshaller createMarshaller() throws JAXBException {
        // A fresh marshaller for each write; only the context is shared between calls.
        Marshaller marshaller = getContext().createMarshaller();
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
        marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
        return marshaller;
    }

    public void writeTo(PrintStream out) throws JAXBException {
        createMarshaller().marshal(this, out);
    }

    public void writeTo(File file) throws JAXBException {
        createMarshaller().marshal(this, file);
    }

    /**
     * Read a sequence written by {@link #writeTo}. The document is not validated against a schema.
     */
    public static ExtEventSeq readFrom(Reader reader) throws JAXBException {
        // Uses the same lazily built context as writing, so both sides bind the same element
        // names.
        return (ExtEventSeq) getContext().createUnmarshaller().unmarshal(reader);
    }

    @Override
    public String toString() {
        // One line for the header and one for the graph, then one indented line per event, closed
        // by a brace.
        StringBuilder sb = new StringBuilder("ExtEventSeq{parser='").append(parser)
                .append("', timestamp='").append(timestamp).append("'\n");
        sb.append("   graph=").append(graph).append('\n');
        for (Event event : events) {
            sb.append("   ").append(event).append('\n');
        }
        return sb.append('}').toString();
    }
}
