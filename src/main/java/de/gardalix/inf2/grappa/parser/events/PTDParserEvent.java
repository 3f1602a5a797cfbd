/*
 * Defines the PTD event kinds as nested classes of one interface: init, terminal read, begin and
 * end of an expansion, and termination. Each class holds public final fields that its constructor
 * assigns once, keeping lists and the parser as given. An event's processedBy forwards it to the
 * matching PTDParserEventListener overload and ignores other listeners. PTDEventCollector consumes
 * these events and turns null entries in the node lists into UnknownNode.
 */
package de.gardalix.inf2.grappa.parser.events;

import de.gardalix.inf2.grappa.events.Event;
import de.gardalix.inf2.grappa.events.EventListener;
import de.gardalix.inf2.grappa.graph.IEdge;
import de.gardalix.inf2.grappa.graph.IEdgeLabel;
import de.gardalix.inf2.grappa.graph.INode;
import de.gardalix.inf2.grappa.parser.ptd.PTDParser;

import java.util.List;

/**
 * Adds no methods to Event; it groups the nested classes so a PTDParserEventListener can receive
 * them.
 */
public interface PTDParserEvent extends Event {

    public class InitEvent implements PTDParserEvent {

        public final PTDParser parser;
        public final String name;

        public InitEvent(PTDParser parser, String name) {
            this.parser = parser;
            this.name = name;
        }

        /**
         * The instanceof test filters listeners, and passing this selects the InitEvent overload
         * at compile time. Other listeners, or null, are skipped. Each class below repeats this
         * pattern.
         */
        public void processedBy(EventListener listener) {
            if (listener instanceof PTDParserEventListener) {
                ((PTDParserEventListener) listener).processEvent(this);
            }
        }

        /**
         * Prints no fields, so every InitEvent renders as the same text.
         */
        @Override
        public String toString() {
            final StringBuffer sb = new StringBuffer("InitEvent{");
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * The log text labels this event TerminalEdgeEvent, not by its class name.
     */
    public class ReadTerminalEvent implements PTDParserEvent {

        public final IEdge<?> edge;

        public ReadTerminalEvent(IEdge<?> edge) {
            this.edge = edge;
        }

        public void processedBy(EventListener listener) {
            if (listener instanceof PTDParserEventListener) {
                ((PTDParserEventListener) listener).processEvent(this);
            }
        }

        @Override
        public String toString() {
            final StringBuffer sb = new StringBuffer("TerminalEdgeEvent{");
            sb.append("edge=").append(edge);
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * Describes a finished expansion: label and lhsNodes give the left-hand edge, and the
     * collector passes them to mkPartialEdge. The created and context node lists go through
     * mkNodeList.
     */
    public class EndExpandEvent implements PTDParserEvent {

        public final IEdgeLabel label;
        public final List<? extends INode> lhsNodes;
        public final String rule;
        public final List<? extends INode> createdNodes;
        public final List<? extends INode> contextNodes;

        public EndExpandEvent(IEdgeLabel label, List<? extends INode> lhsNodes, String rule, List<? extends INode> createdNodes, List<? extends INode> contextNodes) {
            this.label = label;
            this.lhsNodes = lhsNodes;
            this.rule = rule;
            this.createdNodes = createdNodes;
            this.contextNodes = contextNodes;
        }

        public void processedBy(EventListener listener) {
            if (listener instanceof PTDParserEventListener) {
                ((PTDParserEventListener) listener).processEvent(this);
            }
        }

        @Override
        public String toString() {
            // The log text labels this event NonterminalEdgeEvent.
            final StringBuffer sb = new StringBuffer("NonterminalEdgeEvent{");
            sb.append("label=").append(label);
            sb.append(", lhsNodes=").append(lhsNodes);
            sb.append(", rule='").append(rule).append('\'');
            sb.append(", createdNodes=").append(createdNodes);
            sb.append(", contextNodes=").append(contextNodes);
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * rule is an int here but a String in EndExpandEvent. The collector reads only name, label and
     * nodes.
     */
    public class BeginExpandEvent implements PTDParserEvent {

        public final int rule;
        public final String name;
        public final IEdgeLabel label;
        public final List<? extends INode> nodes;

        public BeginExpandEvent(int rule, String name, IEdgeLabel label, List<? extends INode> nodes) {
            this.rule = rule;
            this.name = name;
            this.label = label;
            this.nodes = nodes;
        }

        public void processedBy(EventListener listener) {
            if (listener instanceof PTDParserEventListener) {
                ((PTDParserEventListener) listener).processEvent(this);
            }
        }

        @Override
        public String toString() {
            // The log text labels this event StartRuleEvent.
            final StringBuffer sb = new StringBuffer("StartRuleEvent{");
            sb.append("rule=").append(rule);
            sb.append(", name='").append(name).append('\'');
            sb.append(", label=").append(label);
            sb.append(", nodes=").append(nodes);
            sb.append('}');
            return sb.toString();
        }
    }


    /**
     * success is the only field toString reports. The collector throws if success arrives without
     * a prior InitEvent.
     */
    public class TerminationEvent implements PTDParserEvent {

        public final PTDParser parser;
        public final String name;
        public final boolean success;


        public TerminationEvent(PTDParser parser, String name, boolean success) {
            this.parser = parser;
            this.name = name;
            this.success = success;
        }

        public void processedBy(EventListener listener) {
            if (listener instanceof PTDParserEventListener) {
                ((PTDParserEventListener) listener).processEvent(this);
            }
        }


        @Override
        public String toString() {
            final StringBuffer sb = new StringBuffer("TerminationEvent{");
            sb.append("success=").append(success);
            sb.append('}');
            return sb.toString();
        }
    }
}
