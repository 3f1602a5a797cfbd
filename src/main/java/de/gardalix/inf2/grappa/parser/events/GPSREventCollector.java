package de.gardalix.inf2.grappa.parser.events;

import de.gardalix.inf2.grappa.events.ext.Edge;
import de.gardalix.inf2.grappa.events.ext.ExtEventSeq;
import de.gardalix.inf2.grappa.events.ext.Graph;
import de.gardalix.inf2.grappa.events.ext.Node;
import de.gardalix.inf2.grappa.events.ext.gpsr.AbstractReduce;
import de.gardalix.inf2.grappa.events.ext.gpsr.Accept;
import de.gardalix.inf2.grappa.events.ext.gpsr.Failed;
import de.gardalix.inf2.grappa.events.ext.gpsr.GSSEdge;
import de.gardalix.inf2.grappa.events.ext.gpsr.Init;
import de.gardalix.inf2.grappa.events.ext.gpsr.Memo;
import de.gardalix.inf2.grappa.events.ext.gpsr.ParseForestNode;
import de.gardalix.inf2.grappa.events.ext.gpsr.ParseForestNodeKind;
import de.gardalix.inf2.grappa.events.ext.gpsr.Reduce;
import de.gardalix.inf2.grappa.events.ext.gpsr.Shift;
import de.gardalix.inf2.grappa.events.ext.gpsr.State;
import de.gardalix.inf2.grappa.events.ext.gpsr.Step;
import de.gardalix.inf2.grappa.events.ext.gpsr.Terminate;
import de.gardalix.inf2.grappa.parser.DGNode;
import de.gardalix.inf2.grappa.parser.NonterminalDGNode;
import de.gardalix.inf2.grappa.parser.psr.ConsumedInfo;
import de.gardalix.inf2.grappa.parser.psr.GPSRParserEvent;
import de.gardalix.inf2.grappa.parser.psr.GPSRParserEventListener;
import de.gardalix.inf2.grappa.parser.psr.GPSRState;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;
import java.util.stream.Collectors;

/**
 * This event collector is called by the GPSR parser to record all events. The collected events can
 * be retrieved using {@link #getEvents()}. The recorder does not only includes the events of the
 * core algorithm but also auxiliary events that are required to create appropriate visualizations.
 */
public class GPSREventCollector extends EventCollector implements GPSRParserEventListener {

  private static final Logger logger = Logger.getLogger(GPSREventCollector.class.getName());

  private ExtEventSeq events;

  /** Currently processed step */
  private Step currentStep;

  /** Currently processed reduce or memo */
  private AbstractReduce currentReduceOrMemo;

  /** Actions in the current step */
  private int inStepActions;

  /** Mapping of GSS state ids to states */
  private Map<Integer, State> stateMap;

  /** Mapping of DG nodes to parse forest nodes. */
  private Map<DGNode, ParseForestNode> pfNodeMap;

  /** List of top states */
  private List<State> topStates;

  /** Reversed list of generated steps */
  private final List<Step> revSteps;

  /** Information about last use of GSS states */
  private final Map<State, Step> stateLastUsed;

  /** Information about last use of parse forest nodes */
  private final Map<ParseForestNode, Step> pfNodeLastUsed;

  /** Roots of the parse forest */
  private final List<ParseForestNode> roots;

  /** GSS states that remain (implicitely) after parsing */
  private final Set<State> remainingGSS;

  /** Nodes of the final parse forest */
  private final Set<ParseForestNode> finalParseForest;

  private boolean closed;

  public GPSREventCollector() {
    stateMap = new HashMap<>();
    pfNodeMap = new HashMap<>();
    topStates = new ArrayList<>();
    revSteps = new LinkedList<>();
    stateLastUsed = new LinkedHashMap<>();
    pfNodeLastUsed = new LinkedHashMap<>();
    roots = new ArrayList<>();
    remainingGSS = new HashSet<>();
    finalParseForest = new HashSet<>();
  }

  public ExtEventSeq getEvents() {
    if (!closed) {
      closeSeq();
    }
    return this.events;
  }

  /**
   * Finalizes the event sequence. Elements that are no longer needed will be removed. The following
   * pattern is applied to every element (both GSS and parse forest elements): After the execution of
   * the last step that processes an element will be "deleted" (can be removed or moved to the "top"
   * of the drawing).
   */
  private void closeSeq() {
    closed = true;

    // collect all remaining GSS states
    if (!revSteps.isEmpty()) {
      Step lastStep = revSteps.get(0);
      for (State otherTop : lastStep.getOtherTops()) {
        collectRemainingGSS(otherTop);
      }
    }

    // collect all parse forest elements that belong to the final forest
    for (ParseForestNode root : roots) {
      collectParseForest(root);
    }

    // traverse the steps in reverse order to determine when elements are last used
    for (Step step : revSteps) {
      // process the state at the beginning of the step
      setLastUsed(step.getState(), step);
    }

    // Remove GSS elements that are no longer used
    stateLastUsed.forEach((state, step) -> {
      if (!remainingGSS.contains(state)) {
        step.deleteState(state);
      }
    });

    // Remove parse forest elements that are no longer used
    pfNodeLastUsed.forEach((node, step) -> {
      if (!finalParseForest.contains(node)) {
        step.deletePFNode(node);
      }
    });
  }

  /**
   * Recursively collect the GSS states that are reachable from the given state.
   *
   * @param state the GSS state
   */
  private void collectRemainingGSS(State state) {
    if (remainingGSS.add(state)) {
      for (GSSEdge outgoing : state.getOutgoing()) {
        collectRemainingGSS(outgoing.getTarget());
      }
    }
  }

  /**
   * Recursively collect the parse forest elements that belong to the final forest.
   *
   * @param node the parse forest node
   */
  private void collectParseForest(ParseForestNode node) {
    if (finalParseForest.add(node)) {
      node.getChildren().forEach(this::collectParseForest);
    }
  }

  /**
   * Traverse the GSS edges starting from the given state and set the last use of the nodes and edges
   * that can be reached.
   *
   * @param state the state
   * @param step  the step that refers to the state
   */
  private void setLastUsed(State state, Step step) {
    if (remainingGSS.contains(state)) {
      return;
    }

    Step remembered = stateLastUsed.get(state);
    if (remembered == null || remembered.getStep() < step.getStep()) {
      stateLastUsed.put(state, step);
      for (GSSEdge edge : state.getOutgoing()) {
        setLastUsed(edge.getPfRoot(), step);
        setLastUsed(edge.getTarget(), step);
      }
    }
  }

  /**
   * Traverse the parse forest starting from the given parse forest node and set the last use of the
   * nodes that can be reached.
   *
   * @param node the parse forest node
   * @param step the step that refers to the node
   */
  private void setLastUsed(ParseForestNode node, Step step) {
    if (finalParseForest.contains(node)) {
      return;
    }

    Step remembered = pfNodeLastUsed.get(node);
    if (remembered == null || remembered.getStep() < step.getStep()) {
      pfNodeLastUsed.put(node, step);
      for (ParseForestNode child : node.getChildren()) {
        setLastUsed(child, step);
      }
    }
  }

  @Override
  public void processEvent(GPSRParserEvent.BeginStepEvent ev) {
    if (closed) {
      throw new IllegalStateException("collector is closed");
    }

    State oldTop = getState(ev.oldTop);
    boolean removed = topStates.remove(oldTop);
    if (!removed) {
      logger.info(() -> ev.oldTop + " is no top state");
    }

    currentStep = new Step(ev.step, oldTop, new ArrayList<>(topStates));
    revSteps.add(0, currentStep);

    events.addEvent(currentStep);
    inStepActions = 0;
  }

  @Override
  public void processEvent(GPSRParserEvent.EndStepEvent ev) {
    if (inStepActions == 0) {
      currentStep.add(new Failed());
    }
    currentReduceOrMemo = null;
    currentStep = null;
  }

  @Override
  public void processEvent(GPSRParserEvent.ShiftEvent ev) {
    inStepActions++;

    boolean newTopState = isNew(ev.newTop);
    State target = currentStep.getState();

    State source = getOrMakeState(ev.newTop);
    Edge edge = findEdge(ev.edge);

    Shift shift = new Shift(edge);

    if (newTopState) {
      topStates.add(source);
      shift.addNewTopState(source);
    }
    shift.addAddedEdge(makeEdge(source, target, ev.pred.dgNode));
    currentStep.add(shift);
  }

  /**
   * Create and register a new edge for the given arguments.
   *
   * @param source the source state of the edge
   * @param target the target state of the edge
   * @param dgNode the DG node that belongs to the parse forest node of the edge
   * @return the new edge
   */
  private GSSEdge makeEdge(State source, State target, DGNode<?> dgNode) {
    List<ParseForestNode> createdPFNodes = new ArrayList<>();
    GSSEdge edge = new GSSEdge(source, target, createParseForestNode(dgNode, createdPFNodes));
    createdPFNodes.forEach(edge::addPFNode);
    source.addOutgoing(edge);
    return edge;
  }

  @Override
  public void processEvent(GPSRParserEvent.ReduceEvent ev) {
    inStepActions++;

    Edge nonterm = findOrMakeEdge(ev.nt);

    Reduce reduce = new Reduce(ev.ruleName, ev.numPop, nonterm);
    currentReduceOrMemo = reduce;
    currentStep.add(reduce);
  }

  @Override
  public void processEvent(GPSRParserEvent.MemoEvent ev) {
    inStepActions++;

    Edge nonterm = findOrMakeEdge(ev.memo.getDgNode().getEdge());
    ConsumedInfo consumed = ev.memo.getTerminals();
    List<Edge> edges = ev.state.getParser().getGraph().getEdges().stream()
      .filter(consumed::isConsumedEdge).map(this::findEdge).collect(Collectors.toList());
    List<Node> nodes = ev.state.getParser().getGraph().getNodes().stream()
      .filter(consumed::isConsumedNode).map(this::findNode).collect(Collectors.toList());

    Memo memo = new Memo(nonterm, nodes, edges);
    currentReduceOrMemo = memo;
    currentStep.add(memo);
  }

  @Override
  public void processEvent(GPSRParserEvent.GotoEvent ev) {
    boolean newTopState = isNew(ev.newTop);

    State target = getState(ev.pred.state);
    State source = getOrMakeState(ev.newTop);

    if (newTopState) {
      topStates.add(source);
      currentReduceOrMemo.addNewTopState(source);
    }

    GSSEdge edge = makeEdge(source, target, ev.pred.dgNode);
    currentReduceOrMemo.addAddedEdge(edge);
  }

  @Override
  public void processEvent(GPSRParserEvent.NewTopStateEvent event) {
    // intentionally left empty here
  }

  @Override
  public void processEvent(GPSRParserEvent.RepeatedGotoEvent ev) {
    currentReduceOrMemo.setGotoCanceled(true);
  }

  @Override
  public void processEvent(GPSRParserEvent.InitEvent ev) {
    if (closed) {
      throw new IllegalStateException("collector is closed");
    }

    Graph g = makeGraph(ev.name, ev.parser.getGraph());
    Edge start = makeEdge(ev.startEdge);
    g.addEdge(start);

    events = new ExtEventSeq(
      g,
      ev.parser.getClass().getCanonicalName(),
      new Date().toString());

    State startState = getOrMakeState(ev.startState);
    topStates.add(startState);

    events.addEvent(new Init(startState, start));
  }

  @Override
  public void processEvent(GPSRParserEvent.AcceptEvent ev) {
    inStepActions++;

    List<ParseForestNode> createdPFNodes = new ArrayList<>();
    ParseForestNode pfRoot = createParseForestNode(ev.root, createdPFNodes);
    pfNodeLastUsed.put(pfRoot, currentStep);

    Accept accept = new Accept(
      ev.ruleName,
      ev.numPop,
      findOrMakeEdge(ev.nt),
      pfRoot
    );
    createdPFNodes.forEach(accept::addPFNode);
    currentStep.add(accept);

    roots.add(pfRoot);
  }

  @Override
  public void processEvent(GPSRParserEvent.TerminationEvent ev) {
    if (closed) {
      throw new IllegalStateException("collector is closed");
    }

    closeSeq();

    if (events == null) {
      if (ev.success) {
        throw new IllegalStateException("missing InitEvent");
      }
      events = new ExtEventSeq(
        makeGraph(ev.name, ev.parser.getGraph()),
        ev.parser.getClass().getCanonicalName(),
        new Date().toString());
    }

    events.addEvent(new Terminate(ev.success));
  }

  @Override
  public void processEvent(GPSRParserEvent.OverlapEvent event) {
    // intentionally left empty here
  }

  /**
   * Is the given state new?
   *
   * @param s the GPSR state
   * @return true if no state has been created for the id of the given state yet
   */
  private boolean isNew(GPSRState<?> s) {
    return !stateMap.containsKey(s.id);
  }

  private State getState(GPSRState<?> s) {
    State state = stateMap.get(s.id);
    if (state == null) {
      throw new RuntimeException("State " + s + " cannot be found");
    }
    return state;
  }

  private State getOrMakeState(GPSRState<?> s) {
    State state;
    state = stateMap.get(s.id);
    if (state == null) {
      // create state
      state = new State(
        "s" + s.id,
        s.getIndex(),
        s.shortName(), s.longName(),
        s.consumedNodes().stream()
          .map(n -> findNode(n))
          .sorted((x, y) -> x.getId().compareTo(y.getId()))
          .collect(Collectors.toList()),
        s.consumedEdges().stream()
          .map(e -> findEdge(e))
          .sorted((x, y) -> x.getId().compareTo(y.getId()))
          .collect(Collectors.toList())
      );
      stateMap.put(s.id, state);
    }
    return state;
  }

  /**
   * Create a {@link ParseForestNode} for the given DG node and all children. New parse forest nodes
   * will be appended to the list {@code createdPFNodes}.
   *
   * @param n              the DG node
   * @param createdPFNodes output list with all created parse forest nodes.
   * @return the parse forest node for the given DG node
   */
  private ParseForestNode createParseForestNode(DGNode<?> n, List<ParseForestNode> createdPFNodes) {
    assert !pfNodeMap.containsKey(n);

    ParseForestNodeKind kind = null;
    Edge e = null;
    String rule = null;
    List<Node> created = null;
    List<Node> context = null;
    if (n.isChoice()) {
      kind = ParseForestNodeKind.choice;
    } else if (n.isTerminal()) {
      kind = ParseForestNodeKind.terminal;
      e = findEdge(n.asTerminal().getEdge());
    } else {
      NonterminalDGNode<?> nt = n.asNonterminal();
      kind = ParseForestNodeKind.nonterminal;
      rule = nt.getRule();
      e = findOrMakeEdge(nt.getEdge());
      created = nt.getCreatedNodes().stream().map(this::findNode).collect(Collectors.toList());
      context = nt.getContextNodes().stream().map(this::findNode).collect(Collectors.toList());
    }

    List<ParseForestNode> children = new ArrayList<>();
    for (DGNode<?> child : n.getChildren()) {
      if (pfNodeMap.containsKey(child)) {
        children.add(getPFNode(child));
      } else {
        children.add(createParseForestNode(child, createdPFNodes));
      }
    }

    String id = makeUniqueId("pf", pfNodeMap.size());
    ParseForestNode pf = new ParseForestNode(id, kind, e, rule, created, context, children);
    createdPFNodes.add(pf);
    pfNodeMap.put(n, pf);
    return pf;
  }

  private ParseForestNode getPFNode(DGNode<?> n) {
    ParseForestNode pfNode = pfNodeMap.get(n);
    if (pfNode == null) {
      throw new RuntimeException("Missing parse forest node for " + n);
    }
    return pfNode;
  }

}
