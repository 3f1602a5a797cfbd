/*
 * Holds the command-line options that the parser generators share, bound to args4j-annotated
 * fields. Subclasses declare further options and call processArgs, which builds a CmdLineParser on
 * this instance, fills the annotated fields and then validates the grammar file and directories.
 * The getters expose the parsed values. usage relies on the parser that processArgs creates, so it
 * works only after that call.
 */
package de.gardalix.inf2.grappa.generator.common;

import java.io.File;
import java.io.PrintStream;

import org.kohsuke.args4j.Argument;
import org.kohsuke.args4j.CmdLineException;
import org.kohsuke.args4j.CmdLineParser;
import org.kohsuke.args4j.Option;
import org.kohsuke.args4j.ParserProperties;

import de.gardalix.inf2.grappa.util.GrappaException;

/**
 * Options shared by the parser generators: the grammar file, where the generated classes go,
 * and the diagnostics every analysis may print.
 */
public abstract class GeneratorOptions {
	/**
	 * The option names are protected constants so that subclasses can refer to the same spellings.
	 */
	protected static final String H_OPT = "-h";
	protected static final String V_OPT = "-v";
	protected static final String D_OPT = "-d";
	protected static final String PACKAGE_OPT = "-package";
	protected static final String GRAPHML_OPT = "-graphml";
	protected static final String FF_OPT = "-ff";
	protected static final String IOC_OPT = "-ioc";

	/**
	 * This is the only positional argument; it stays null if none is given.
	 */
	@Argument(metaVar = "<grammar file>", usage = "the grammar file")
	private File grammarFile;

	/**
	 * Defaults to the current directory, so the directory check below also runs when -d is absent.
	 */
	@Option(name = D_OPT, metaVar = "<directory>", usage = "directory where the generated classes are written (default: the current directory)")
	private File outputDir = new File(".");

	@Option(name = PACKAGE_OPT, metaVar = "<name>", usage = "package of the generated classes")
	private String packageName;

	@Option(name = GRAPHML_OPT, metaVar = "<directory>", usage = "directory where GraphML output is saved")
	private File graphmlPath;

	@Option(name = H_OPT, usage = "prints this help text")
	private boolean helpOption;

	@Option(name = V_OPT, usage = "turns on verbose output.")
	private boolean verboseOption;

	@Option(name = FF_OPT, usage = "prints the Parikh sets of the start rules' right-hand sides.")
	private boolean firstFollowOption;

	@Option(name = IOC_OPT, usage = "prints the grammar in input/output/context normal form.")
	private boolean showIOCnormalform;

	private CmdLineParser parser;

	/**
	 * Processes the command line arguments; subclasses call it at the end of their constructor.
	 * A bad argument prints the error and the usage and throws.
	 */
	protected void processArgs(String[] args) throws GrappaException {
		// Defaults are hidden in the usage text, which is wrapped at 80 columns.
		parser = new CmdLineParser(this, ParserProperties.defaults().withShowDefaults(false).withUsageWidth(80));
		try {
			parser.parseArgument(args);
		} catch (CmdLineException e) {
			// A syntax error prints the parser's message and the usage, then throws a
			// GrappaException that carries no message, leaving the exit to the caller.
			System.out.println(e.getMessage());
			usage(System.out);
			throw new GrappaException();
		}
		// With -h, validation is skipped, so a missing grammar file is not reported; the caller
		// must check getHelpOption.
		if (helpOption)
			return;
		String error = null;
		// Only the first failing check is reported. For example, no grammar file together with a
		// bad -d prints only "No grammar file given".
		if (grammarFile == null)
			error = "No grammar file given";
		else if (graphmlPath != null && !graphmlPath.isDirectory())
			error = "Invalid graphml output path " + graphmlPath;
		else if (!outputDir.isDirectory())
			error = "Invalid output directory " + outputDir;
		if (error != null) {
			System.out.println(error);
			usage(System.out);
			throw new GrappaException();
		}
	}

	/**
	 * Prints the argument synopsis, then the option list from the parser built in processArgs.
	 */
	public void usage(PrintStream out) {
		out.println("Arguments: [options...] <grammar file>");
		parser.printUsage(out);
		out.println();
	}

	public File getGrammarFile() {
		return grammarFile;
	}

	public File getOutputDir() {
		return outputDir;
	}

	public String getPackage() {
		return packageName;
	}

	public File getGraphmlPath() {
		return graphmlPath;
	}

	public boolean getHelpOption() {
		return helpOption;
	}

	public boolean getVerboseOption() {
		return verboseOption;
	}

	public boolean getFirstFollowOption() {
		return firstFollowOption;
	}

	public boolean getShowIOCnormalform() {
		return showIOCnormalform;
	}
}
