/*
 * Collects command-line settings for timing runs of a parser. In processArgs, args4j fills the
 * annotated fields and setter methods from the argument array, and the method then checks rules
 * that span several options. On an error or a help request it stops the JVM. Subclasses supply
 * getSize and must call processArgs before reading the getters, which until then return the
 * defaults set below. Most getters only report stored values; getStart works out a start size from
 * the step size.
 */
package de.gardalix.inf2.grappa.timing;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.kohsuke.args4j.CmdLineException;
import org.kohsuke.args4j.CmdLineParser;
import org.kohsuke.args4j.Option;
import org.kohsuke.args4j.ParserProperties;

/**
 * Options for parsing timing tests
 */
public abstract class TimingOptions {
	/**
	 * These names feed the annotations' name and depends attributes and the error messages. They
	 * are protected so that subclasses can declare further options with the same names.
	 */
	protected static final String COUNT_OPT = "-count";
	protected static final String STAT_OPT = "-stat";
	protected static final String W_OPT = "-w";
	protected static final String R_OPT = "-r";
	protected static final String S_OPT = "-s";
	protected static final String H_OPT = "-h";
	protected static final String D_OPT = "-d";
	protected static final String LIST_OPT = "-list";
	protected static final String GRAPHML_OPT = "-graphml";
	protected static final String N_OPT = "-n";
	protected static final String PT_OPT = "-pt";
	protected static final String ST_OPT = "-st";
	protected static final String TOP_OPT = "-top";
	protected static final String BOTTOM_OPT = "-bottom";
	protected static final String PERCENT_OPT = "-percent";
	protected static final String START_OPT = "-start";
	protected static final String STEPS_OPT = "-steps";
	protected static final String SHUFFLE_OPT = "-shuffle";
	protected static final String PDA_OPT = "-pda";
	protected static final String XML_OPT = "-xml";
	protected static final String V_OPT = "-v";
	protected static final String MEMO_SIZE_OPT = "-memosize";
	
	private int top = 0;
	private int bottom = 0;
	/**
	 * A value of -1 for step or start means the option was not given, and getStart relies on that
	 * negative value.
	 */
	private int step = -1;
	private int repeat = 1;
	private int start = -1;

	/**
	 * Holds every raw argument, options included, as the list view that Arrays.asList makes over
	 * the array passed to processArgs.
	 */
	private List<String> args;

	@Option(name = XML_OPT, metaVar = "<directory>", usage = "directory where parses are stored. "
			+ "If this option is set, each parse is saved in an XML file. "
			+ "Otherwise, no parse file is created.")
	private File xmlPath;

	@Option(name = GRAPHML_OPT, metaVar = "<directory>", usage = "directory where GraphML output is saved")
	protected File graphmlPath;

	@Option(name = PERCENT_OPT, depends = { STAT_OPT }, usage = "print standard deviation in percent (requires -stat option).")
	private boolean percentOption;

	@Option(name = PT_OPT, usage = "plain parsing time (without determining start nodes) is reported.")
	private boolean parsingTimeOption;

	@Option(name = ST_OPT, usage = "time for determining start nodes is reported.")
	private boolean startNodeTimeOption;

	@Option(name = H_OPT, usage = "prints this help text")
	private boolean helpOption;

	@Option(name = W_OPT, usage = "run a warm-up parsing run before really starting.")
	private boolean warmUpOption;

	@Option(name = STAT_OPT, depends = { R_OPT }, usage = "print avg value and standard deviation only.")
	private boolean statisticsOption;

	@Option(name = COUNT_OPT, usage = "writes the number of possible syntax trees to the console after successful parsing.")
	private boolean countOption;

	@Option(name = D_OPT, usage = "dumps the syntax tree to the console after successful parsing.")
	private boolean dumpOption;

	@Option(name = LIST_OPT, usage = "prints the analyzed graph in textual notation.")
	private boolean listOption;

	@Option(name = STEPS_OPT, usage = "prints the number of steps that parsing has taken.")
	private boolean stepsOption;

	/**
	 * The field becomes true when -shuffle is given, which the usage text defines as skipping the
	 * shuffle.
	 */
	@Option(name = SHUFFLE_OPT, usage = "do NOT shuffle the graph before parsing.")
	private boolean shuffleOption;

	@Option(name = PDA_OPT, usage = "shows the PDA actions of the parsing process (if supported by the parser).")
	private boolean pdaOption;

	@Option(name = N_OPT, depends = { GRAPHML_OPT }, usage = "add links between hyperedges and nodes in the GraphML representation of derivation DAGs (requires option -graphml).")
	private boolean nodeOption;

	@Option(name = V_OPT, usage = "turns on verbose output.")
	private boolean verboseOption;

	@Option(name = MEMO_SIZE_OPT, usage = "prints the memoization store size (if it is an mGPSR parser).")
	private boolean memoSizeOption;

	/**
	 * args4j calls this setter with the parsed int. A non-positive value prints a message and
	 * exits with status 1 straight away, so no usage text is printed.
	 */
	@Option(name = TOP_OPT, metaVar = "v", usage = "removes the slowest v elements from the statistics.")
	private void setTop(int s) {
		if (s <= 0) {
			System.out.println("-top option requires a positive number");
			System.exit(1);
		}
		top = s;
	}

	@Option(name = BOTTOM_OPT, metaVar = "v", usage = "removes the fastest v elements from the statistics.")
	private void setBottom(int s) {
		if (s <= 0) {
			System.out.println("-bottom option requires a positive number");
			System.exit(1);
		}
		bottom = s;
	}

	/**
	 * Unlike the other setters, this one accepts zero, so a run may start at size 0.
	 */
	@Option(name = START_OPT, depends = { S_OPT }, usage = "the start size (requires the -s option).")
	private void setStart(int s) {
		if (s < 0) {
			System.out.println("-start option requires a non-negative number");
			System.exit(1);
		}
		start = s;
	}

	@Option(name = S_OPT, usage = "step size between subsequent sizes.")
	private void setStepSize(int s) {
		if (s <= 0) {
			System.out.println("-s option requires a positive number");
			System.exit(1);
		}
		step = s;
	}

	/**
	 * The setters run in command-line order, so the check that combines repeat with top and bottom
	 * waits until processArgs has finished parsing.
	 */
	@Option(name = R_OPT, metaVar = "r", depends = { S_OPT }, usage = "Repeats a parse r times (requires the -s option to be set).")
	private void setRepeat(int repeat) {
		if (repeat <= 0) {
			System.out.println("-r option requires a positive number");
			System.exit(1);
		}
		this.repeat = repeat;
	}

	public File getXmlPath() {
		return xmlPath;
	}

	public File getGraphmlPath() {
		return graphmlPath;
	}

	public boolean getDumpOption() {
		return dumpOption;
	}

	public boolean getCountOption() {
		return countOption;
	}

	public boolean getListOption() {
		return listOption;
	}

	public boolean getPdaOption() {
		return pdaOption;
	}

	public abstract int getSize();

	/**
	 * Example: "-s 5" without -start returns 5, and "-s 5 -start 0" returns 0. With neither
	 * option, step is -1 and the result is max(0, -1) = 0.
	 */
	public int getStart() {
		if (step > 0 && start < 0) {
			return step;
		} else {
			return Math.max(0, start);
		}
	}

	public int getStepSize() {
		return step;
	}

	public int getRepeat() {
		return repeat;
	}

	public boolean getWarmUpOption() {
		return warmUpOption;
	}

	public boolean getStatisticsOption() {
		return statisticsOption;
	}

	public boolean getNodeOption() {
		return nodeOption;
	}

	public boolean getParsingTimeOption() {
		return parsingTimeOption;
	}

	public boolean getStartNodeTimeOption() {
		return startNodeTimeOption;
	}

	public int getTop() {
		return top;
	}

	public int getBottom() {
		return bottom;
	}

	public boolean getPercentOption() {
		return percentOption;
	}

	public boolean getStepsOption() {
		return stepsOption;
	}

	public boolean getVerboseOption() {
		return verboseOption;
	}

	public boolean getMemoSizeOption() {
		return memoSizeOption;
	}

	public boolean getShuffleOption() {
		return shuffleOption;
	}

	public List<String> getArgs() {
		return args;
	}

	/**
	 * Processes the command line arguments. Some subclasses might extend this method.
	 */
	protected void processArgs(String[] args) {
		// The list is stored before parsing, so it is already set before any error or help exit.
		this.args = Arrays.asList(args);
		// Hides default values in the usage listing and wraps it at 80 columns.
		ParserProperties props = ParserProperties.defaults().withShowDefaults(false).withUsageWidth(80);
		CmdLineParser parser = new CmdLineParser(this, props);
		try {
			// Parsing also enforces the depends rules. For example, -stat without -r, or -r
			// without -s, throws a CmdLineException.
			parser.parseArgument(args);
		} catch (CmdLineException e) {
			System.out.println(e.getMessage());
			usage(parser);
			System.exit(1);
		}
		
		// The help flag is read only after a successful parse, so a bad argument exits with status
		// 1 even when -h is present.
		if (helpOption) {
			usage(parser);
			System.exit(0);
		}

		// The File field is filled without any checks, so the output directory is validated here.
		if (graphmlPath != null && 
			(!graphmlPath.isDirectory() || !graphmlPath.exists())) {
			System.out.println("Invalid graphml output path " + graphmlPath);
			System.exit(1);
		}
		
		// At least one timing must remain after trimming. With -r 10, "-top 5 -bottom 5" leaves 0
		// and exits, while "-top 4 -bottom 5" leaves 1. Without -r, repeat is 1, so any -top or
		// -bottom fails.
		if ((getRepeat() - getTop() - getBottom()) < 1) {
			System.out.printf("removed too many values by %s %d and %s %d\n", 
					TOP_OPT, getTop(), BOTTOM_OPT, getBottom());
			System.exit(1);
		}
		
		// The depends rule already makes -r required for -stat, but "-r 1" still passes it. This
		// check requires at least two repeats. It looks at repeat before trimming, so "-r 3 -top 1
		// -bottom 1" passes here.
		if (getRepeat() == 1 && getStatisticsOption()) {
			System.out.printf("need at least -r 2 for %s", STAT_OPT);
			System.exit(1);
		}		
	}

	/**
	 * Prints a synopsis line and then the option list to standard output. Both the parse-error
	 * path and the help path use it.
	 */
	protected static void usage(CmdLineParser parser) {
		System.out.println("Arguments: [options...] <size>");
		parser.printUsage(System.out);
		System.out.println();
	}
}
