import de.gardalix.inf2.grappa.graph.BasicGraph;
import de.gardalix.inf2.grappa.graph.BasicNode;
import de.gardalix.inf2.grappa.timing.AbstractGraphParserTiming;

/**
 * Timing suite for the GPSR parser generated from examples/sums.grammar. The input graph of
 * size n is the sum num + num + ... + num of n numbers, a chain of 2n-1 edges; it has as many
 * derivation trees as there are ways to bracket the sum.
 */
public class SumsTiming extends AbstractGraphParserTiming<SumsOptions> {

    public SumsTiming(SumsOptions options) {
        super(options, new Sums_GPSRParser());
    }

    @Override
    protected BasicGraph makeGraph(int size) {
        BasicGraph graph = new BasicGraph(parser.getAlphabet());
        BasicNode prev = graph.addNode("n0", "node");
        for (int i = 1; i < 2 * size; i++) {
            BasicNode next = graph.addNode("n" + i, "node");
            graph.addEdge(i % 2 == 1 ? "num" : "plus", prev, next);
            prev = next;
        }
        return graph;
    }

    @Override
    protected String dagFilename(int size) {
        return "sums_" + size + ".graphml";
    }

    public static void main(String[] args) {
        new SumsTiming(new SumsOptions(args)).run();
    }
}
