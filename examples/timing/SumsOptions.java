import de.gardalix.inf2.grappa.timing.TimingOptions;

import org.kohsuke.args4j.Argument;

/**
 * Options of {@link SumsTiming}: the timing options and the size, the number of summands.
 */
public class SumsOptions extends TimingOptions {

    @Argument(metaVar = "<size>", usage = "number of summands (with -s: the largest one)")
    private int size = 1;

    public SumsOptions(String[] args) {
        processArgs(args);
    }

    @Override
    public int getSize() {
        return size;
    }
}
