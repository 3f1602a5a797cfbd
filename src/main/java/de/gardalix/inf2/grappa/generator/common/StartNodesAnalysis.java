/*
 * Decides, for each rule of the start nonterminal, which right-hand-side nodes can be recognized
 * by the edges around them. Each alternative from the grammar manager's replacing rules is
 * analyzed by a RuleAnalysis. It compares the Parikh image of the edges touching one node with the
 * images around every other node of the same label, both in the same rule and in rules reachable
 * from it. A node survives only if this comparison is disjoint in every alternative, the joined
 * criteria stay disjoint, and it is not merged with another surviving node. An optional grammar
 * property then narrows the result to named nodes, and getStartNodesSpec serves the stored lists
 * after analyze has run.
 */
package de.gardalix.inf2.grappa.generator.common;

import de.gardalix.inf2.grappa.chr.Edge;
import de.gardalix.inf2.grappa.chr.EdgeLabel;
import de.gardalix.inf2.grappa.chr.Node;
import de.gardalix.inf2.grappa.chr.NodeLabel;
import de.gardalix.inf2.grappa.chr.Rule;
import de.gardalix.inf2.grappa.chr.WEdge;
import de.gardalix.inf2.grappa.generator.common.graph.AnalysisGraph;
import de.gardalix.inf2.grappa.generator.common.graph.AnalysisNode;
import de.gardalix.inf2.grappa.util.CollectionUtil;
import de.gardalix.inf2.grappa.util.Debug;
import de.gardalix.inf2.grappa.util.Timer;
import de.gardalix.inf2.grappa.util.algorithm.DiGraph;
import de.gardalix.inf2.grappa.util.datastructure.Either;
import de.gardalix.inf2.grappa.util.datastructure.EqRel;
import de.gardalix.inf2.grappa.util.datastructure.Left;
import de.gardalix.inf2.grappa.util.datastructure.Right;
import de.gardalix.inf2.grappa.util.parikh.SimpleSemilinearSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static java.util.stream.Collectors.toList;
import static java.util.stream.Collectors.toMap;
import static java.util.stream.Collectors.toSet;

public class StartNodesAnalysis extends AnalysisStage<IParsingAnalysis> {

    // filter start nodes
    private static final String START_NODES_PROP = "start_node_filter";
    /**
     * Dependency graph over the clean grammar, built on first use by reachableFrom: a nonterminal
     * label points to each rule with that left-hand side, and a rule points to each nonterminal
     * label on its right-hand side.
     */
    private DiGraph<Either<EdgeLabel, Rule>> grammarGraph;
    /**
     * Filled only for rules whose left-hand side carries the start label; any other rule gets an
     * empty list from getStartNodesSpec.
     */
    private final Map<Rule, List<StartNodeSpec>> identifiableNodesMap = new HashMap<>();
    /**
     * True until the first rule report is printed, so that each later report is preceded by a
     * blank line.
     */
    private boolean first;
    /**
     * One node per node label, made by newInstance; project rewrites a concrete node to this
     * image, so contexts of different nodes with the same label become comparable.
     */
    private Map<NodeLabel, Node> nodeMap;
    /**
     * Node names accepted by the filter, or null when no valid filter property is given, in which
     * case nodes are not filtered by name.
     */
    private Set<String> startNodeCandidates;

    public StartNodesAnalysis(IParsingAnalysis analysis) {
        super(analysis, "Start node identification");
    }

    /**
     * The list is ordered by the first position of each node among the right-hand-side edges, as
     * built in analyzeAlternatives.
     */
    public List<StartNodeSpec> getStartNodesSpec(Rule rule) {
        return identifiableNodesMap.getOrDefault(rule, Collections.emptyList());
    }

    @Override
    protected void analyze() {

        // Must come before the loop, because analyzeAlternatives reads the candidate set for both
        // the printed report and the final filter.
        startNodeCandidates = processStartNodeOption();

        // Must be built before any RuleAnalysis is created, because computeStartNodeMap and
        // computeContextMap look up each label's image node here.
        nodeMap = getOriginalGrammar().getAlphabet().getNodeLabels().stream()
            .collect(toMap(x -> x, NodeLabel::newInstance));

        timer.start();
        first = true;
        // Label identity, not equality, selects the rules of the start nonterminal.
        for (final Rule rule : getOriginalGrammar().getRules()) {
            if (rule.getLhs().getLabel() == getOriginalGrammar().getStart())
                identifiableNodesMap.put(rule, analyzeAlternatives(rule));
        }

        if (Debug.test(Debug.Facility.START_NODES, 15)) {
            System.out.println("identifiable start nodes");
            for (final Rule rule : identifiableNodesMap.keySet()) {
                System.out.println(rule.getName() + ": " +
                        identifiableNodesMap.get(rule));
            }
        }

        timer.stop();
    }

    /**
     * An absent key counts as zero, so the first call stores 1.
     */
    private static <A> void increment(Map<A, Integer> map, A el) {
        map.put(el, map.getOrDefault(el, 0) + 1);
    }

    private List<StartNodeSpec> analyzeAlternatives(Rule rule) {
        if (!first) out.println();
        first = false;
        out.printf("Rule %s\n", rule.plain());
        if (rule.getRhs().getNodes().isEmpty())
            out.println("   does not have nodes.");

        int num = 0;
        final Map<Node, StartNodeSpec> allStartNodeSpecs = new HashMap<>();
        // num counts alternatives; if it stays 0, the map stays empty and no node is identifiable.
        for (final Rule r : getGrammarManager().getReplacingRules(rule)) {
            num++;
            final RuleAnalysis ra = new RuleAnalysis(r);
            final Map<Node, StartNodeSpec> startNodeSpecs = ra.getStartNodeSpecs();
            for (final Node n : rule.getRhs().getNodes()) {
                // Each node of the original rule is looked up under its merged counterpart in
                // alternative r, and the spec found there is rebased onto the original node with
                // forNode.
                final Node m = getGrammarManager().getMergedNode(n, r);
                final StartNodeSpec spec = startNodeSpecs.get(m);
                // Once removed, a node cannot come back, because a later alternative finds prev
                // null and skips it. Example: with three alternatives where only the second has no
                // spec for n, n is put by the first, removed by the second and skipped by the
                // third.
                if (spec == null)
                    allStartNodeSpecs.remove(n);
                else if (num == 1)
                    allStartNodeSpecs.put(n, spec.forNode(n));
                else {
                    final StartNodeSpec prev = allStartNodeSpecs.get(n);
                    if (prev != null)
                        allStartNodeSpecs.put(n, spec.forNode(n).join(prev));
                }
            }
        }

        // Works on the key set view, so nodes dropped here also leave allStartNodeSpecs, and the
        // loop below reports them as not identifiable.
        removeMergedStartNodes(rule, allStartNodeSpecs.keySet());

        for (final Node n : rule.getRhs().getNodes()) {
            StartNodeSpec spec = allStartNodeSpecs.get(n);
            if (spec == null)
                out.printf("   Node %s (%s): cannot be identified (context not disjoint).\n", n, n.getLabel());
            else if (num > 1 && !spec.isDisjoint()) {
                allStartNodeSpecs.remove(n);
                out.printf("   Node %s (%s): inconsistent criteria.\n", n, n.getLabel());
            }
            else {
                // Nodes outside the filter are still reported here, but the stream below leaves
                // them out of the result.
                if (startNodeCandidates != null && !startNodeCandidates.contains(n.getName()))
                    out.printf("   Node %s (%s): could be identified by the following vector(s), but is ignored:\n", n, n.getLabel());
                else
                    out.printf("   Node %s (%s): can be identified by the following vector(s):\n", n, n.getLabel());
                spec.getContext().dump(out, "       ");
            }
        }
        // A node can appear several times in this list, so indexOf picks its first occurrence; a
        // node on no edge gets -1 and sorts first.
        List<Node> nodes = rule.getRhs().getEdges().stream()
                .flatMap(e -> e.getNodes().stream())
                .collect(toList());
        final Comparator<StartNodeSpec> comp =
                Comparator.comparingInt(x -> nodes.indexOf(x.getNode()));
        Stream<StartNodeSpec> stream = allStartNodeSpecs.values().stream();
        if (startNodeCandidates != null)
            stream = stream.filter(s -> startNodeCandidates.contains(s.getNode().getName()));
        return stream.sorted(comp).collect(toList());
    }

    /**
     * Keeps at most one node from each group that some alternative merges together. count of n is
     * the number of alternatives whose equivalence class of n holds more than one identifiable
     * node. Rounds then pick the nodes with the lowest count first and drop every node equivalent
     * to a picked one in any alternative.
     */
    private void removeMergedStartNodes(Rule rule, Set<Node> identifiableNodes) {
        final Map<Node, Integer> count = new HashMap<>();

        final List<EqRel<Node>> mergings = getGrammarManager().getReplacingRules(rule).stream()
            .map(getGrammarManager()::merging)
            .collect(toList());

        for (Node n : identifiableNodes) {
            count.put(n, 0);
            for (EqRel<Node> merging : mergings) {
                if (CollectionUtil.intersection(
                        merging.getEqClass(n),
                        identifiableNodes).size() > 1)
                    increment(count, n);
            }
        }

        // Example: a and b merged in one alternative each get count 1, and unmerged c gets 0.
        // Round 0 picks c; the next pass at 0 finds nothing, so the threshold rises to 1. Round 1
        // picks whichever of a and b the hash iteration reaches first and removes the other with
        // it.
        List<Node> startNodes = new ArrayList<>();
        int current = 0;
        while (!count.isEmpty()) {
            Set<Node> remove = new HashSet<>();
            for (Node n : count.keySet()) {
                // The remove check stops a node from being picked in a round after a node merged
                // with it was already chosen.
                if (!remove.contains(n) && count.get(n) == current) {
                    startNodes.add(n);
                    mergings.forEach(m -> remove.addAll(m.getEqClass(n)));
                }
            }
            if (remove.isEmpty())
                current++;
            else
                count.keySet().removeAll(remove);
        }

        if (Debug.test(Debug.Facility.START_NODES, 1))
            System.out.printf("Remove set %s from start nodes\n",
                CollectionUtil.setMinus(identifiableNodes, startNodes));
        // Nodes that were not picked are dropped from the caller's set.
        identifiableNodes.retainAll(startNodes);
    }

    /**
     * Keeps the edge label and arity but replaces from by to and every other attached node by
     * Node.UNKNOWN, so only the label and the position of the node of interest remain. Example:
     * edge (x, y) projected for y becomes (UNKNOWN, to).
     */
    private static WEdge project(WEdge e, Node from, Node to) {
        List<Node> nodes = e.edge.getNodes().stream()
            .map(n -> (n == from) ? to : Node.UNKNOWN)
            .collect(toList());
        return new Edge(e.edge.getLabel(), nodes).wrap();
    }

    /**
     * Seeds an analysis graph with the given nodes, builds the right-hand-side context of rule and
     * computes its Parikh images; the assertion expects a single root, and that root is returned.
     */
    private AnalysisNode rhsContext(Rule rule, Collection<Node> nodes) {
        AnalysisGraph rhsGraph = new AnalysisGraph(getAnalysis(), nodes);
        rhsGraph.createRhsContext(rule, true);
        if (Debug.test(Debug.Facility.START_NODES, 35)) {
            getAnalysis().saveGraphML(String.format("%s-rhs-%s.graphml",
                getOriginalGrammar().getName(),
                rule.getName()),
                rhsGraph);
        }
        rhsGraph.computeParikhImages();
        assert rhsGraph.getRoots().size() == 1;
        return rhsGraph.getRoots().get(0);
    }

    /**
     * Returns the rules reachable from rule through nonterminal labels, dropping the label
     * vertices; the graph is built once and reused.
     */
    private Set<Rule> reachableFrom(Rule rule) {
        if (grammarGraph == null)
            computeGrammarGraph();
        return grammarGraph.reachableFrom(new Right<>(rule)).stream()
            .filter(Either::isRight)
            .map(Either::getRight)
            .collect(Collectors.toSet());
    }

    /**
     * Uses the clean grammar, while analyze iterates over the rules of the original grammar.
     */
    private void computeGrammarGraph() {
        grammarGraph = new DiGraph<>();
        for (EdgeLabel nt : getCleanGrammar().getAlphabet().getNontermLabels()) {
            grammarGraph.addNode(new Left<>(nt));
        }
        for (Rule rule : getCleanGrammar().getRules()) {
            Right<EdgeLabel,Rule> ruleNode = new Right<>(rule);
            grammarGraph.addNode(ruleNode);
            grammarGraph.addEdge(new Left<>(rule.getLhs().getLabel()), ruleNode);
            for (Edge e : rule.getRhs().getEdges()) {
                if (e.isNonterminal())
                    grammarGraph.addEdge(ruleNode, new Left<>(e.getLabel()));
            }
        }
    }

    /**
     * Analyzes one alternative rule; the constructor computes all contexts eagerly, and
     * getStartNodeSpecs then tests each right-hand-side node. contextMap holds, per node label,
     * the union of contexts of same-labelled nodes created by other reachable rules, and
     * startNodeMap holds the context of each node of this rule.
     */
    private class RuleAnalysis {
        final Rule rule;
        final SimpleSemilinearSet<WEdge> rhs;
        final Set<NodeLabel> generatedLabels;
        final Map<NodeLabel, SimpleSemilinearSet<WEdge>> contextMap = new HashMap<>();
        final Map<Node, SimpleSemilinearSet<WEdge>> startNodeMap = new HashMap<>();
        final Timer t = new Timer();

        RuleAnalysis(Rule rule) {
            this.rule = rule;

            // Must be set before initialOutput dumps it and before computeStartNodeMap filters it.
            this.rhs =
                rhsContext(rule, rule.getCreatedNodes()).getParikhImage();

            // Must be set before computeContextMap, which uses it to choose the nodes of other
            // rules.
            this.generatedLabels = rule.getCreatedNodes().stream()
                .map(Node::getLabel)
                .collect(toSet());

            initialOutput();

            t.start();
            computeContextMap();
            computeStartNodeMap();
            t.stop();

            contextMapOutput();
        }

        /**
         * A node whose context overlaps the others is left out, so a missing key means the node
         * cannot be identified in this alternative.
         */
        private Map<Node,StartNodeSpec> getStartNodeSpecs() {
            final Map<Node,StartNodeSpec> startNodeSpecs = new HashMap<>();
            for (final Node n : rule.getRhs().getNodes()) {
                StartNodeSpec s = computeStartNodeSpec(n);
                if (s != null) startNodeSpecs.put(n, s);
            }
            return startNodeSpecs;
        }

        /**
         * A node is identifiable when the edges around it never match those around another node of
         * its label. otherContext joins contextMap's entry for the label with the context of every
         * other node of this rule that has the same label. A disjoint result yields a spec;
         * otherwise null is returned.
         */
        private StartNodeSpec computeStartNodeSpec(Node n) {
            startAnalysisOutput(rhs, n);
            SimpleSemilinearSet<WEdge> context = startNodeMap.get(n);
            SimpleSemilinearSet<WEdge> otherContext = contextMap.get(n.getLabel());
            t.reset();
            t.start();
            for (final Node n1 : rule.getRhs().getNodes()) {
                if (n == n1 || n.getLabel() != n1.getLabel())
                    continue;
                SimpleSemilinearSet<WEdge> c = startNodeMap.get(n1);
                if (otherContext == null)
                    otherContext = c;
                else
                    otherContext = otherContext.union(c);
            }
            // With no other node of this label anywhere, the test runs against the empty set
            // instead of null.
            if (otherContext == null)
                otherContext = SimpleSemilinearSet.empty();
            t.stop();
            otherContextOutput(context, otherContext);
            t.reset();
            t.start();
            boolean disjoint = context.disjoint(otherContext);
            t.stop();
            if (Debug.test(Debug.Facility.START_NODES, 15))
                System.out.println("   -- computing disjoint took " + t);
            return disjoint ?
                new StartNodeSpec(n, context, otherContext, out) :
                null;
        }

        /**
         * Each node's context keeps only the rhs edges touching it, projected so that the node
         * becomes its label's image.
         */
        private void computeStartNodeMap() {
            for (final Node n : rule.getRhs().getNodes()) {
                final Node img = nodeMap.get(n.getLabel());
                startNodeMap.put(n, rhs.filter(e -> e.edge.getNodes().contains(n))
                                       .project(v -> project(v, n, img)));
            }
        }

        /**
         * Skips this rule and any reachable rule that creates no node of a label this rule
         * creates. For the rest, each matching created node adds its projected context to the
         * union for its label.
         */
        private void computeContextMap() {
            for (Rule r : reachableFrom(rule)) {
                if (rule == r) continue;
                List<Node> startNodes = r.getCreatedNodes().stream()
                    .filter(n -> generatedLabels.contains(n.getLabel()))
                    .collect(toList());
                if (startNodes.isEmpty()) continue;
                if (Debug.test(Debug.Facility.START_NODES, 20))
                    System.out.println("  *** Rule " + r.getName());
                final AnalysisNode otherRhs = rhsContext(r, startNodes);
                final SimpleSemilinearSet<WEdge> pi = otherRhs.getParikhImage();
                if (Debug.test(Debug.Facility.START_NODES, 30))
                    pi.dump(System.out, "      pi: ");
                for (Node n : startNodes) {
                    Node img = nodeMap.get(n.getLabel());
                    SimpleSemilinearSet<WEdge> context = pi
                        .filter(e -> e.edge.getNodes().contains(n))
                        .project(v -> project(v, n, img));
                    if (Debug.test(Debug.Facility.START_NODES, 20))
                        context.dump(System.out, "      " + n + ": ");
                    final SimpleSemilinearSet<WEdge> prev =
                        contextMap.get(n.getLabel());
                    // Unions with the contexts stored earlier for the same label, from other nodes
                    // or earlier rules.
                    if (prev != null)
                        context = context.union(prev);
                    contextMap.put(n.getLabel(), context);
                }
            }
        }

        /**
         * Stops the timer that computeStartNodeSpec started, prints the elapsed time and both
         * contexts at their debug levels, then restarts the timer; computeStartNodeSpec resets it
         * again afterwards.
         */
        private void otherContextOutput(SimpleSemilinearSet<WEdge> context, SimpleSemilinearSet<WEdge> otherContext) {
            t.stop();
            if (Debug.test(Debug.Facility.START_NODES, 15))
                System.out.println("   -- computing otherContext took " + t);
            if (Debug.test(Debug.Facility.START_NODES, 20)) {
                context.dump(System.out, "   -- context:      ");
                otherContext.dump(System.out, "   -- otherContext: ");
            }
            t.reset();
            t.start();
        }

        /**
         * At debug level 10 dumps the node's unprojected context under the header; otherwise
         * prints only the header, and only when verbose or debug level 1 is on.
         */
        private void startAnalysisOutput(SimpleSemilinearSet<WEdge> rhs, Node n) {
            String header = String.format("     - Analyzing node %s (%s)", n, n.getLabel());
            if (Debug.test(Debug.Facility.START_NODES, 10))
                rhs.filter(e -> e.edge.getNodes().contains(n))
                        .dump(System.out, header + ": ");
            else if (getAnalysis().getOptions().getVerboseOption() ||
                    Debug.test(Debug.Facility.START_NODES, 1))
                System.out.println(header);
        }

        private void contextMapOutput() {
            if (Debug.test(Debug.Facility.START_NODES, 10)) {
                if (Debug.test(Debug.Facility.START_NODES, 15))
                    System.out.println("   -- computing contextMap took " + t);
                System.out.println("Other contexts:");
                for (NodeLabel l : contextMap.keySet())
                    contextMap.get(l).dump(System.out, " " + l + ": ");
                System.out.println();
            }
        }

        /**
         * Prints the rule when verbose or debug level 1 is on, dumps rhs to the report under the
         * first-follow option, and at debug level 10 lists each node's unprojected context.
         */
        private void initialOutput() {
            if (getAnalysis().getOptions().getVerboseOption() ||
                    Debug.test(Debug.Facility.START_NODES, 1))
                System.out.printf("    Analyzing rule %s\n", rule.plain());
            if (getAnalysis().getOptions().getFirstFollowOption())
                rhs.dump(out, "start = ");
            if (Debug.test(Debug.Facility.START_NODES, 10) && !rule.getRhs().getNodes().isEmpty()) {
                System.out.println("Node contexts:");
                for (Node n : rule.getRhs().getNodes()) {
                    rhs.filter(e -> e.edge.getNodes().contains(n))
                            .dump(System.out, n + " (" + n.getLabel() + "): ");
                }
            }
        }

    }

    /**
     * The property value must be wrapped in double quotes and lists node names separated by
     * commas. Example: the value "a, b" with its quotes gives {a, b} after trimming. An empty
     * quoted value gives an empty set, so every node is ignored.
     */
    private Set<String> processStartNodeOption() {
        final String prop = analysis.getGrammarOptions().getProperty(START_NODES_PROP);
        if (prop == null)
            return null;
        if (prop.startsWith("\"") && prop.endsWith("\"")) {
            Set<String> candidates = new HashSet<>();
            StringTokenizer tokenizer =
                new StringTokenizer(prop.substring(1, prop.length() - 1), ",");
            while (tokenizer.hasMoreTokens())
                candidates.add(tokenizer.nextToken().trim());
            if (Debug.test(Debug.Facility.START_NODES, 5))
                System.out.printf("Consider only the following start nodes: %s\n", candidates);
            return candidates;
        }
        // Any unquoted value is recorded as a failure, and returning null turns the filter off.
        analysis.addFailure("Invalid start node specification: " + prop);
        return null;
    }
}
