/*
 * Records PSR parser events as an ExtEventSeq of PSR events. InitEvent must come first: it builds
 * the graph and sequence. Within a step, an accept, shift or reduce event, plus for reduce the
 * following goto event, is buffered. At EndStepEvent the buffered events are turned into a single
 * PSR event tagged with the step number. TerminationEvent appends the final result.
 */
package de.gardalix.inf2.grappa.parser.events;

import de.gardalix.inf2.grappa.events.ext.Edge;
import de.gardalix.inf2.grappa.events.ext.ExtEventSeq;
import de.gardalix.inf2.grappa.events.ext.Graph;
import de.gardalix.inf2.grappa.events.ext.Node;
import de.gardalix.inf2.grappa.events.ext.psr.PSRAccept;
import de.gardalix.inf2.grappa.events.ext.psr.PSRInit;
import de.gardalix.inf2.grappa.events.ext.psr.PSRReduce;
import de.gardalix.inf2.grappa.events.ext.psr.PSRShift;
import de.gardalix.inf2.grappa.events.ext.psr.PSRTerminate;
import de.gardalix.inf2.grappa.events.ext.psr.State;
import de.gardalix.inf2.grappa.graph.INode;
import de.gardalix.inf2.grappa.parser.psr.PSRState;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

public class PSREventCollector extends EventCollector implements PSRParserEventListener {

  private ExtEventSeq events;

  /**
   * Action of the current step, held until EndStepEvent; null means no action yet.
   */
  private PSRParserEvent lastEvent;

  /**
   * Goto that follows a reduce; it supplies the state the reduce leads to.
   */
  private PSRParserEvent.GotoEvent lastGotoEvent;

  private List<Node> makeNodeList(List<? extends INode> list) {
    return list.stream().map(i -> findNode(i)).collect(Collectors.toList());
  }

  /**
   * Builds a new State from index and names each time, so equal parser states give separate
   * objects.
   */
  private State makeState(PSRState state) {
    return new State(state.getIndex(), state.shortName(), state.longName());
  }

  /**
   * Returns null until an InitEvent or TerminationEvent has been processed.
   */
  public ExtEventSeq getEvents() {
    return events;
  }

  @Override public void processEvent(PSRParserEvent.InitEvent e) {
    Graph g = makeGraph(e.name, e.parser.getGraph());
    Edge start = makeEdge(e.edge);
    g.addEdge(start);
    events = new ExtEventSeq(
      g,
      e.parser.getClass().getCanonicalName(),
      new Date().toString());
    events.addEvent(new PSRInit(start, makeState(e.state)));
  }

  @Override public void processEvent(PSRParserEvent.BeginStepEvent e) {
  }

  @Override public void processEvent(final PSRParserEvent.EndStepEvent endStep) {
    // A step that saw no action adds no event.
    if (lastEvent != null) {
      new PSRParserEventAdapter() {
        @Override public void processEvent(PSRParserEvent.AcceptEvent e) {
          events.addEvent(new PSRAccept(
            endStep.step,
            e.rule,
            e.len,
            makeEdge(e.nt),
            makeState(e.state),
            makeNodeList(e.createdNodes)
          ));
        }

        @Override public void processEvent(PSRParserEvent.ShiftEvent e) {
          events.addEvent(new PSRShift(
              endStep.step,
              findEdge(e.edge),
              makeState(e.state)
          ));
        }

        @Override public void processEvent(PSRParserEvent.ReduceEvent e) {
          // A reduce is emitted only together with its goto, because the state recorded is the
          // goto's state.
          if (lastGotoEvent == null) {
            throw new IllegalStateException("goto event missing");
          }
          events.addEvent(new PSRReduce(
              endStep.step,
              e.rule,
              e.len,
              makeEdge(e.nt),
              makeState(lastGotoEvent.state),
              makeNodeList(e.createdNodes),
              makeNodeList(e.contextNodes)
          ));
        }
      }.process(lastEvent);
    }
    // Both buffers are reset so the next step's assertions start clean.
    lastEvent = null;
    lastGotoEvent = null;
  }

  @Override public void processEvent(PSRParserEvent.AcceptEvent e) {
    assert lastEvent == null;
    lastEvent = e;
  }

  @Override public void processEvent(PSRParserEvent.ShiftEvent e) {
    assert lastEvent == null;
    lastEvent = e;
  }

  @Override public void processEvent(PSRParserEvent.ReduceEvent e) {
    assert lastEvent == null;
    lastEvent = e;
  }

  /**
   * Valid only after an action in the same step and at most once per step.
   */
  @Override public void processEvent(PSRParserEvent.GotoEvent e) {
    assert lastEvent != null;
    assert lastGotoEvent == null;
    lastGotoEvent = e;
  }

  @Override public void processEvent(PSRParserEvent.TerminationEvent e) {
    // A failed parse without InitEvent still gets a sequence built from the parser's graph; a
    // successful one without InitEvent is rejected.
    if (events == null) {
      if (e.success) {
        throw new IllegalStateException("missing InitEvent");
      }
      events = new ExtEventSeq(
        makeGraph(e.name, e.parser.getGraph()),
        e.parser.getClass().getCanonicalName(),
        new Date().toString());
    }

    events.addEvent(new PSRTerminate(e.success));
  }

}
