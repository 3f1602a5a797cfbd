/*
 * Defines the events that a GPSR parse hands to its listeners; each class only carries public
 * final fields set in its constructor. GraphParser.fire passes an event to every registered
 * listener in turn through processedBy. That method forwards the event to the matching
 * processEvent overload only when the listener is a GPSRParserEventListener, so any other
 * EventListener gets none of these events. The fields hold the references passed in, not
 * snapshots, so a listener that keeps an event sees later changes to the states it names.
 */
package de.gardalix.inf2.grappa.parser.psr;

import de.gardalix.inf2.grappa.events.Event;
import de.gardalix.inf2.grappa.events.EventListener;
import de.gardalix.inf2.grappa.graph.IEdge;
import de.gardalix.inf2.grappa.parser.DGNode;

/**
 * Events of a GPSR parse, handed to each {@link GPSRParserEventListener}.
 */
public interface GPSRParserEvent extends Event {

    public class BeginStepEvent implements GPSRParserEvent {
        public final int step;
        /**
         * oldTop is the live state. While GPSRMemoParser.step runs a state, that state's consumed
         * field is a view that logs every lookup into the reads of that step, so a listener that
         * queries it then adds to those reads.
         */
        public final GPSRState<?> oldTop;

        public BeginStepEvent(int step, GPSRState<?> oldTop) {
            this.step = step;
            this.oldTop = oldTop;
        }

        /**
         * Because this is cast to the concrete class, the BeginStepEvent overload is picked at
         * compile time. Listeners of other kinds are skipped without error.
         */
        public void processedBy(EventListener listener) {
            if (listener instanceof GPSRParserEventListener) {
                ((GPSRParserEventListener) listener).processEvent(this);
            }
        }
    }

    public class EndStepEvent implements GPSRParserEvent {
        public final int step;
        public final GPSRState<?> oldTop;

        public EndStepEvent(int step, GPSRState<?> oldTop) {
            this.step = step;
            this.oldTop = oldTop;
        }

        public void processedBy(EventListener listener) {
            if (listener instanceof GPSRParserEventListener) {
                ((GPSRParserEventListener) listener).processEvent(this);
            }
        }
    }

    /**
     * Holds the new top state, the shifted graph edge and pred, the GSS edge to the state the
     * shift came from.
     */
    public class ShiftEvent implements GPSRParserEvent {
        public final GPSRState<?> newTop;
        public final IEdge<?> edge;
        public final Predecessor<?> pred;

        public ShiftEvent(GPSRState<?> newTop, IEdge<?> edge, Predecessor<?> pred) {
            this.newTop = newTop;
            this.edge = edge;
            this.pred = pred;
        }

        public void processedBy(EventListener listener) {
            if (listener instanceof GPSRParserEventListener) {
                ((GPSRParserEventListener) listener).processEvent(this);
            }
        }
    }

    /**
     * Carries the nonterminal edge nt, the rule's name and the count numPop, all as given by the
     * firing parser; none of them are checked here.
     */
    public class ReduceEvent implements GPSRParserEvent {
        public final IEdge<?> nt;
        public final String ruleName;
        public final int numPop;

        public ReduceEvent(IEdge<?> nt, String ruleName, int numPop) {
            this.nt = nt;
            this.ruleName = ruleName;
            this.numPop = numPop;
        }

        public void processedBy(EventListener listener) {
            if (listener instanceof GPSRParserEventListener) {
                ((GPSRParserEventListener) listener).processEvent(this);
            }
        }
    }

    /**
     * GPSRMemoParser.resume fires this once for each memoised derivation that a waiting state
     * takes over, just before it goes to that derivation. Here memo is the reused Memo and state
     * is the waiting state.
     */
    public class MemoEvent implements GPSRParserEvent {
        public final Memo<?> memo;
        public final GPSRState<?> state;

        public MemoEvent(Memo<?> memo, GPSRState<?> state) {
            this.memo = memo;
            this.state = state;
        }

        public void processedBy(EventListener listener) {
            if (listener instanceof GPSRParserEventListener) {
                ((GPSRParserEventListener) listener).processEvent(this);
            }
        }
    }

    /**
     * Pairs the top state with pred, the GSS edge linking it to a predecessor; unlike ShiftEvent
     * it names no graph edge.
     */
    public class GotoEvent implements GPSRParserEvent {
        public final GPSRState<?> newTop;
        public final Predecessor<?> pred;

        public GotoEvent(GPSRState<?> newTop, Predecessor<?> pred) {
            this.newTop = newTop;
            this.pred = pred;
        }

        public void processedBy(EventListener listener) {
            if (listener instanceof GPSRParserEventListener) {
                ((GPSRParserEventListener) listener).processEvent(this);
            }
        }
    }

    /**
     * Reports a single state and carries no predecessor.
     */
    public class NewTopStateEvent implements GPSRParserEvent {
        public final GPSRState<?> state;

        public NewTopStateEvent(GPSRState<?> state) {
            this.state = state;
        }

        public void processedBy(EventListener listener) {
            if (listener instanceof GPSRParserEventListener) {
                ((GPSRParserEventListener) listener).processEvent(this);
            }
        }
    }

    /**
     * Has the same fields as GotoEvent, top and pred, but is a separate class, so listeners handle
     * the two through different overloads.
     */
    public class RepeatedGotoEvent implements GPSRParserEvent {
        public final GPSRState<?> top;
        public final Predecessor<?> pred;

        public RepeatedGotoEvent(GPSRState<?> top, Predecessor<?> pred) {
            this.top = top;
            this.pred = pred;
        }

        public void processedBy(EventListener listener) {
            if (listener instanceof GPSRParserEventListener) {
                ((GPSRParserEventListener) listener).processEvent(this);
            }
        }
    }

    /**
     * GPSRDerivTreeListener drops any root left from an earlier parse on this event and marks
     * itself initialized. Without it, the next AcceptEvent would be packed with that old root.
     */
    public class InitEvent implements GPSRParserEvent {
        public final String name;
        public final SingleQueueGPSRParser<?> parser;
        public final IEdge<?> startEdge;
        public final GPSRState<?> startState;

        public InitEvent(String name, SingleQueueGPSRParser<?> parser, IEdge<?> startEdge, GPSRState<?> startState) {
            this.name = name;
            this.parser = parser;
            this.startEdge = startEdge;
            this.startState = startState;
        }

        public void processedBy(EventListener listener) {
            if (listener instanceof GPSRParserEventListener) {
                ((GPSRParserEventListener) listener).processEvent(this);
            }
        }
    }

    /**
     * GPSRDerivTreeListener casts root to DGNode<INode>. On each accept after the first since
     * InitEvent, it packs the new root with the earlier one through DGNode.pack.
     */
    public class AcceptEvent implements GPSRParserEvent {
        public final DGNode<?> root;
        public final String ruleName;
        public final int numPop;
        public final IEdge<?> nt;

        public AcceptEvent(DGNode<?> root, String ruleName, int numPop, IEdge<?> nt) {
            this.root = root;
            this.ruleName = ruleName;
            this.numPop = numPop;
            this.nt = nt;
        }

        public void processedBy(EventListener listener) {
            if (listener instanceof GPSRParserEventListener) {
                ((GPSRParserEventListener) listener).processEvent(this);
            }
        }
    }

    /**
     * Holds the parse name and the success flag together with the parser that ran the parse.
     */
    public class TerminationEvent implements GPSRParserEvent {
        public final String name;
        public final SingleQueueGPSRParser<?> parser;
        public final boolean success;

        public TerminationEvent(String name, SingleQueueGPSRParser<?> parser, boolean success) {
            this.name = name;
            this.parser = parser;
            this.success = success;
        }

        public void processedBy(EventListener listener) {
            if (listener instanceof GPSRParserEventListener) {
                ((GPSRParserEventListener) listener).processEvent(this);
            }
        }
    }

    /**
     * Names two states, existing and merged; the event itself changes neither of them.
     */
    public class OverlapEvent implements GPSRParserEvent {
        public final GPSRState<?> existing;
        public final GPSRState<?> merged;

        public OverlapEvent(GPSRState<?> existing, GPSRState<?> merged) {
            this.existing = existing;
            this.merged = merged;
        }

        public void processedBy(EventListener listener) {
            if (listener instanceof GPSRParserEventListener) {
                ((GPSRParserEventListener) listener).processEvent(this);
            }
        }
    }
}
