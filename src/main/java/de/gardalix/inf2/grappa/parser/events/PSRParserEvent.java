/*
 * Defines the PSR event kinds as nested classes of one interface: step begin and end, accept,
 * shift, reduce, goto, init and termination. Each class holds only public final fields that its
 * constructor sets once, storing lists, states and the parser as given without copying. A producer
 * builds an event and passes a listener to processedBy. The event checks whether that listener is
 * a PSRParserEventListener and, if so, calls the processEvent overload for its own class, so no
 * switch on event kind is needed. Listeners of any other type receive nothing.
 */
package de.gardalix.inf2.grappa.parser.events;

import de.gardalix.inf2.grappa.events.Event;
import de.gardalix.inf2.grappa.events.EventListener;
import de.gardalix.inf2.grappa.graph.IEdge;
import de.gardalix.inf2.grappa.graph.INode;
import de.gardalix.inf2.grappa.parser.psr.PSRParser;
import de.gardalix.inf2.grappa.parser.psr.PSRState;

import java.util.List;

/**
 * Adds no methods to Event; it groups the nested event classes and marks them as PSR events that a
 * PSRParserEventListener can receive.
 */
public interface PSRParserEvent extends Event {

    /**
     * Holds the step counter and the PSRState given at the start of a step; EndStepEvent repeats
     * both fields and adds success.
     */
    public class BeginStepEvent implements PSRParserEvent {

        public final int step;
        public final PSRState top;

        public BeginStepEvent(int step, PSRState top) {
            this.step = step;
            this.top = top;
        }

        /**
         * The instanceof test keeps only listeners that understand PSR events. Passing this then
         * selects the BeginStepEvent overload at compile time. Any other listener, including null,
         * is skipped without error. Every class below repeats this pattern for its own type.
         */
        public void processedBy(EventListener listener) {
            if (listener instanceof PSRParserEventListener) {
                ((PSRParserEventListener) listener).processEvent(this);
            }
        }

        /**
         * Prints only step; top is left out of the text.
         */
        @Override
        public String toString() {
            final StringBuffer sb = new StringBuffer("BeginStepEvent{");
            sb.append("step=").append(step);
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * success records the outcome reported for the step numbered step, and top is the PSRState
     * given with it.
     */
    public class EndStepEvent implements PSRParserEvent {

        public final int step;
        public final PSRState top;
        public final boolean success;

        public EndStepEvent(int step, PSRState top, boolean success) {
            this.step = step;
            this.top = top;
            this.success = success;
        }

        public void processedBy(EventListener listener) {
            if (listener instanceof PSRParserEventListener) {
                ((PSRParserEventListener) listener).processEvent(this);
            }
        }

        @Override
        public String toString() {
            final StringBuffer sb = new StringBuffer("EndStepEvent{");
            sb.append("step=").append(step);
            sb.append(", success=").append(success);
            sb.append('}');
            return sb.toString();
        }
    }


    /**
     * Has the same rule, len, nt and createdNodes fields as ReduceEvent, adds a PSRState and has
     * no context nodes.
     */
    public class AcceptEvent implements PSRParserEvent {

        public final String rule;
        public final int len;
        public final IEdge<?> nt;
        public final PSRState state;
        public final List<? extends INode> createdNodes;

        public AcceptEvent(String rule, int len, IEdge<?> nt, PSRState state, List<? extends INode> createdNodes) {
            this.rule = rule;
            this.len = len;
            this.nt = nt;
            this.state = state;
            this.createdNodes = createdNodes;
        }

        public void processedBy(EventListener listener) {
            if (listener instanceof PSRParserEventListener) {
                ((PSRParserEventListener) listener).processEvent(this);
            }
        }

        /**
         * Includes every field; the list and the state print through their own toString.
         */
        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("AcceptEvent{");
            sb.append("rule='").append(rule).append('\'');
            sb.append(", len=").append(len);
            sb.append(", nt=").append(nt);
            sb.append(", state=").append(state);
            sb.append(", created=").append(createdNodes);
            sb.append('}');
            return sb.toString();
        }
    }


    /**
     * Pairs one edge with a PSRState; both are stored unchecked.
     */
    public class ShiftEvent implements PSRParserEvent {

        public final IEdge<?> edge;
        public final PSRState state;

        public ShiftEvent(IEdge<?> edge, PSRState state) {
            this.edge = edge;
            this.state = state;
        }

        public void processedBy(EventListener listener) {
            if (listener instanceof PSRParserEventListener) {
                ((PSRParserEventListener) listener).processEvent(this);
            }
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("ShiftEvent{");
            sb.append("edge=").append(edge);
            sb.append(", state=").append(state);
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * The constructor checks nothing: no relation between len and the sizes of createdNodes or
     * contextNodes is enforced here.
     */
    public class ReduceEvent implements PSRParserEvent {

        public final String rule;
        public final int len;
        public final IEdge<?> nt;
        public final List<? extends INode> createdNodes;
        public final List<? extends INode> contextNodes;

        public ReduceEvent(String rule, int len, IEdge<?> nt, List<? extends INode> createdNodes, List<? extends INode> contextNodes) {
            this.rule = rule;
            this.len = len;
            this.nt = nt;
            this.createdNodes = createdNodes;
            this.contextNodes = contextNodes;
        }

        public void processedBy(EventListener listener) {
            if (listener instanceof PSRParserEventListener) {
                ((PSRParserEventListener) listener).processEvent(this);
            }
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("ReduceEvent{");
            sb.append("rule='").append(rule).append('\'');
            sb.append(", len=").append(len);
            sb.append(", nt=").append(nt);
            sb.append(", created=").append(createdNodes);
            sb.append(", context=").append(contextNodes);
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * Carries only a PSRState.
     */
    public class GotoEvent implements PSRParserEvent {

        public final PSRState state;

        public GotoEvent(PSRState state) {
            this.state = state;
        }

        public void processedBy(EventListener listener) {
            if (listener instanceof PSRParserEventListener) {
                ((PSRParserEventListener) listener).processEvent(this);
            }
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("GotoEvent{");
            sb.append("state=").append(state);
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * Besides edge and state, this event hands the listener the parser object and a name, which
     * toString leaves out.
     */
    public class InitEvent implements PSRParserEvent {

        public final IEdge<?> edge;
        public final PSRState state;
        public final PSRParser parser;
        public final String name;

        public InitEvent(IEdge<?> edge, PSRState state, PSRParser parser, String name) {
            this.edge = edge;
            this.state = state;
            this.parser = parser;
            this.name = name;
        }

        public void processedBy(EventListener listener) {
            if (listener instanceof PSRParserEventListener) {
                ((PSRParserEventListener) listener).processEvent(this);
            }
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("InitEvent{");
            sb.append("edge=").append(edge);
            sb.append(", state=").append(state);
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * parser and name are kept for listeners; toString reports only success.
     */
    public class TerminationEvent implements PSRParserEvent {

        public final PSRParser parser;
        public final String name;
        public final boolean success;

        public TerminationEvent(PSRParser parser, String name, boolean success) {
            this.parser = parser;
            this.name = name;
            this.success = success;
        }

        public void processedBy(EventListener listener) {
            if (listener instanceof PSRParserEventListener) {
                ((PSRParserEventListener) listener).processEvent(this);
            }
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("TerminationEvent{");
            sb.append("success=").append(success);
            sb.append('}');
            return sb.toString();
        }
    }
}
