/*
 * Drives timing runs over a range of sizes and prints tab-separated results. run either measures a
 * single size, when the step size is negative, or sweeps sizes from start to size. Each
 * measurement calls process and then immediately copies steps, memo size and both times from the
 * abstract getters into a Measurement, so the getters must describe the latest process call. With
 * more than one repeat, every run is done first in the order makeArgList gives. The runs are then
 * grouped per size and printed either raw or as min, median, average and deviation after
 * Statistics trims the extreme values. GraphML output goes through save to the GraphML path.
 */
package de.gardalix.inf2.grappa.timing;

import de.gardalix.inf2.grappa.graphml.GraphMLProvider;
import de.gardalix.inf2.grappa.graphml.GraphMLSaver;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * This abstract class assembles essential functions for implementation
 * of the concrete performance testing suites.<p>
 *
 * Subclasses process a test of a given size and report the number of steps,
 * the size of the memoization store and the measured times. The method
 * {@code run()} performs the measurements for a range of sizes and prints the results.
 * <p>
 * Note, all these tests are not automatic unit test, but are invoked from command line.
 */

public abstract class AbstractTiming<O extends TimingOptions> implements GraphMLSaver {

    protected final O options;

    public AbstractTiming(O options) {
        this.options = options;
    }

    protected abstract void process(int size);

    protected abstract int getSteps();

    /**
     * -1 is printed as the memo size when a subclass has no memoization store.
     */
    protected int getMemoSize() {
        return -1;
    }

    protected abstract double getPlainParsingTime();

    protected abstract double getStartNodeIdentificationTime();


    protected void run() {

        int size = options.getSize();
        int start = options.getStart();
        int stepSize = options.getStepSize();

        // A negative step size selects a single measured run at getSize; the start value is not
        // used in this branch.
        if (stepSize < 0) {
            // The warm-up result is discarded; a garbage collection is requested right before the
            // measured run.
            if (options.getWarmUpOption()) {
                process(size);
            }
            System.gc();
            process(size);
            if (options.getMemoSizeOption())
                System.out.printf("Size of memoization store: %d\n", getMemoSize());
            if (options.getStepsOption())
                System.out.printf("Number of steps: %d\n", getSteps());
            if (options.getParsingTimeOption())
                System.out.printf("Plain parsing: %f ms\n", getPlainParsingTime());
            if (options.getStartNodeTimeOption())
                System.out.printf("Determining start nodes:  %f ms\n", getStartNodeIdentificationTime());
            if (options.getStartNodeTimeOption() == options.getParsingTimeOption())
                System.out.printf("Total parsing time: %f ms\n", getPlainParsingTime() + getStartNodeIdentificationTime());
        } else {
            if (options.getWarmUpOption()) {
                // Warm-up processes every size of the sweep once, and none of these runs is
                // recorded.
                for (int s=start; s<=size; s+=stepSize) {
                    System.out.println("Warming up ... " + s);
                    process(s);
                }
            }
            // With one repeat each size is measured and printed at once, wrapped in a singleton
            // list for printLine.
            if (options.getRepeat() == 1) {
                printHeader();
                for (int s=start; s<=size; s+=stepSize) {
                    System.gc();
                    process(s);
                    printLine(Collections.singletonList(new Measurement(s)), s);
                }
            } else {
                // With several repeats all runs finish before anything is printed, since each row
                // needs every run of its size.
                List<Measurement> measurements = performMeasurements();
                printHeader();
                for (int s=start; s<=size; s+=stepSize) {
                    printLine(measurements, s);
                }
            }
        }
    }


    private void printLine(List<Measurement> measurements, int s) {
        // Keeps the measurements of size s sorted by ascending steps; raw mode prints them in that
        // order, not in run order.
        List<Measurement> cur = measurements.stream().filter(m -> m.size == s).sorted((x,y) -> x.steps - y.steps).collect(Collectors.toList());
        System.out.print(s);
        if (options.getStatisticsOption()) {
            if (options.getMemoSizeOption()) {
                // getAsInt fails on an empty list; run only asks for sizes from the same loop that
                // produced the measurements, so each has at least one.
                int minMemoSize = cur.stream().mapToInt(m -> m.memoSize).min().getAsInt();
                int maxMemoSize = cur.stream().mapToInt(m -> m.memoSize).max().getAsInt();
                System.out.printf("\t%d\t%d", minMemoSize, maxMemoSize);
            }
            if (options.getStepsOption()) {
                int minSteps = cur.stream().mapToInt(m -> m.steps).min().getAsInt();
                int maxSteps = cur.stream().mapToInt(m -> m.steps).max().getAsInt();
                System.out.printf("\t%d\t%d", minSteps, maxSteps);
            }
            if (options.getParsingTimeOption())
                printStatistics(cur.stream().map(m -> m.parsing));
            if (options.getStartNodeTimeOption())
                printStatistics(cur.stream().map(m -> m.startNodes));
            if (options.getStartNodeTimeOption()  == options.getParsingTimeOption())
                printStatistics(cur.stream().map(m -> m.sum()));
        } else {
            for (Measurement m : cur) {
                if (options.getMemoSizeOption())
                    System.out.printf("\t%d", m.memoSize);
                if (options.getStepsOption())
                    System.out.printf("\t%d", m.steps);
                if (options.getParsingTimeOption())
                    System.out.printf("\t%f", m.parsing);
                if (options.getStartNodeTimeOption())
                    System.out.printf("\t%f", m.startNodes);
                if (options.getStartNodeTimeOption() && options.getParsingTimeOption())
                    System.out.printf("\t%f", m.sum());
            }
        }
        System.out.println();
    }

    private void printHeader() {
        // Echoes the class name and the command-line arguments before the column titles.
        System.out.printf("Cmd line: %s %s\n\n", getClass().getName(), options.getArgs().stream().collect(Collectors.joining(" ")));
        System.out.print("size");
        if (options.getStatisticsOption()) {
            if (options.getMemoSizeOption())
                System.out.print("\tmemo min\tmemo max");
            if (options.getStepsOption())
                System.out.print("\tsteps min\tsteps max");
            if (options.getParsingTimeOption())
                System.out.print("\tparsing min\tparsing median\tparsing avg\tparsing sdev");
            if (options.getStartNodeTimeOption())
                System.out.print("\tstart nodes min\tstart nodes median\tstart nodes avg\tstart nodes sdev");
            if (options.getParsingTimeOption() == options.getStartNodeTimeOption())
                System.out.print("\ttotal min\ttotal median\ttotal avg\ttotal sdev");
        } else {
            if (options.getRepeat() == 1) {
                if (options.getMemoSizeOption())
                    System.out.print("\tmemo");
                if (options.getStepsOption())
                    System.out.print("\tsteps");
                if (options.getParsingTimeOption())
                    System.out.print("\tparsing");
                if (options.getStartNodeTimeOption())
                    System.out.print("\tstart nodes");
                if (options.getStartNodeTimeOption() && options.getParsingTimeOption())
                    System.out.print("\ttotal");
            } else {
                // One group of columns per repeat, e.g. repeat 2 with steps and parsing gives
                // "steps 1, parsing 1, steps 2, parsing 2".
                for (int i=1; i<=options.getRepeat(); i++) {
                    if (options.getMemoSizeOption())
                        System.out.printf("\tmemo %d", i);
                    if (options.getStepsOption())
                        System.out.printf("\tsteps %d", i);
                    if (options.getParsingTimeOption())
                        System.out.printf("\tparsing %d", i);
                    if (options.getStartNodeTimeOption())
                        System.out.printf("\tstart nodes %d", i);
                    if (options.getStartNodeTimeOption() && options.getParsingTimeOption())
                        System.out.printf("\ttotal %d", i);
                }
            }
        }
        System.out.println();
    }


    private void printStatistics(Stream<Double> values) {
        Statistics stat = new Statistics(values);
        System.out.printf("\t%f\t%f\t%f", stat.min, stat.median, stat.avg);
        if (options.getPercentOption()) {
            // Percent mode shows the deviation relative to the average, e.g. sdev 0.5 with avg 10
            // prints " 5.0%".
            System.out.printf("\t%4.1f%%", stat.sdev / stat.avg * 100.0);
        } else {
            System.out.printf("\t%f", stat.sdev);
        }
    }

    /**
     * Runs process once per entry of makeArgList, printing a dot per run and a percentage at each
     * twentieth of the total.
     */
    private List<Measurement> performMeasurements() {
        List<Integer> args = makeArgList();
        List<Measurement> measurements = new ArrayList<>();
        int ctr=0;
        for (int s : args) {
            System.gc();
            process(s);
            System.out.print(".");
            measurements.add(new Measurement(s));
            // step receives the count before the increment, while the printed percentage uses the
            // count after it. For 40 runs, i=1 crosses a boundary and prints 2*100/40 = 5%.
            if (step(ctr++, args.size()))
                System.out.printf("\n%d%%\n", ctr * 100 / args.size());
        }
        return measurements;
    }


    /**
     * Builds the run order: sizes ascending, then for repeat 2 or more the sizes descending.
     * Repeat n above 2 adds n-2 further descending copies, shuffled together. E.g. start 1, size
     * 3, step 1, repeat 4 gives 1,2,3,3,2,1 followed by a shuffle of 3,2,1,3,2,1, so each size
     * occurs repeat times.
     */
    private List<Integer> makeArgList() {
        int size = options.getSize();
        int start = options.getStart();
        int stepSize = options.getStepSize();

        List<Integer> args = new ArrayList<>();
        for (int s=start; s<=size; s+=stepSize) {
            args.add(s);
        }
        List<Integer> copy = new ArrayList<>(args);
        Collections.reverse(copy);
        if (options.getRepeat() == 2) {
            args.addAll(copy);
        } else if (options.getRepeat() > 2) {
            args.addAll(copy);
            List<Integer> additional = new ArrayList<>();
            for (int i=3; i<=options.getRepeat(); i++) {
                additional.addAll(copy);
            }
            Collections.shuffle(additional);
            args.addAll(additional);
        }
        return args;
    }


    /**
     * Decides whether a progress step has been reached. i is the number of tests
     * executed so far, max is the overall number of tests to be executed.
     * @param i the current number of tests (executed already)
     * @param max the overall number of tests (to be executed)
     * @return true if a progress step has been reached
     */
    private boolean step(int i, int max) {
        // A step is reached when integer division by max/20 changes, e.g. max 40: i=1 gives 0 then
        // 1, so true.
        int v1 = i * 20 / max;
        int v2 = (i + 1) * 20 / max;
        return v1 != v2;
    }


    /**
     * Writes the GraphML as a plain text file with the given {@code fileName} to the default
     * path for GraphML files.
     * @param fileName the bare name of the file without any path component
     * @param contents the contents of the GraphML file as a string
     */
    protected void save(String fileName, String contents) {
        // Without a GraphML path nothing is written; I/O errors are printed to standard output,
        // not thrown.
        if (options.getGraphmlPath() != null) {
            File dest = new File(options.getGraphmlPath(), fileName);
            try (FileWriter fw = new FileWriter(dest)) {
                fw.append(contents);
                System.out.println("File " + fileName + " written.");
            } catch (IOException ex) {
                System.out.println(ex.getLocalizedMessage());
            }
        }
    }


    @Override
    public <E> void saveGraphML(String fileName, GraphMLProvider<E> contents) {
        // Checking the path first avoids building the GraphML text when it would not be saved.
        if (options.getGraphmlPath() != null) {
            save(fileName, contents.toGraphML().toString());
        }
    }


    /**
     * Sorts the values, drops the getBottom smallest and the getTop largest, and computes on the
     * rest. E.g. 5,1,4,2,3 with bottom 1 and top 1 keeps 2,3,4: avg 3, min 2, median 3, sdev
     * sqrt(2/3) ≈ 0.816.
     */
    private class Statistics {
        final double avg;
        final double min;
        final double median;
        final double sdev;

        public Statistics(Stream<Double> stream) {
            List<Double> values = stream.sorted().skip(options.getBottom()).collect(Collectors.toList());
            // Throws when nothing would remain, e.g. three values with bottom 1 and top 2.
            if (values.size() <= options.getTop())
                throw new IllegalArgumentException("empty list");
            List<Double> selected = values.subList(0, values.size() - options.getTop());
            avg = selected.stream().mapToDouble(x -> x).average().orElseThrow(IllegalArgumentException::new);
            min = selected.get(0);
            // Index size/2 takes the upper of the two middle values for an even count.
            median = selected.get(selected.size() / 2);
            // Population standard deviation: the mean squared distance from avg, not divided by
            // n-1.
            sdev = Math.sqrt(selected.stream().mapToDouble(x -> (x - avg)*(x - avg)).average().orElseThrow(IllegalArgumentException::new));
        }
    }


    /**
     * Captures the getters at construction, so it must be created right after process for the same
     * size.
     */
    private class Measurement {
        final int size;
        final int steps;
        final int memoSize;
        final double parsing;
        final double startNodes;

        public Measurement(int size) {
            this.size = size;
            this.steps = getSteps();
            this.memoSize = getMemoSize();
            this.parsing = getPlainParsingTime();
            this.startNodes = getStartNodeIdentificationTime();
        }

        /**
         * Total time, as printed in the total columns.
         */
        double sum() { return parsing + startNodes; }
    }

}
