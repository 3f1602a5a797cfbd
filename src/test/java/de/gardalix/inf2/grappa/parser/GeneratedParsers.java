package de.gardalix.inf2.grappa.parser;

import de.gardalix.inf2.grappa.events.EventListener;
import de.gardalix.inf2.grappa.events.ext.ExtEventSeq;
import de.gardalix.inf2.grappa.generator.psr.PSROptions;
import de.gardalix.inf2.grappa.generator.psr.main.PSRGenerator;
import de.gardalix.inf2.grappa.graph.IGraph;
import de.gardalix.inf2.grappa.graph.INode;
import de.gardalix.inf2.grappa.parser.events.PSRParserEventListener;
import de.gardalix.inf2.grappa.parser.psr.GPSRParserEventListener;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Generates a parser for an example grammar into a temporary folder, compiles it against the
 * test class path and loads it; builds input graphs.
 */
public final class GeneratedParsers {
	private GeneratedParsers() {
	}

	/**
	 * The parser for the grammar: an example name, or the grammar text itself.
	 */
	static GraphParser generate(Path dir, String grammar, String options) throws Exception {
		Path file = Paths.get("examples", grammar + ".grammar");
		if (grammar.startsWith("grammar"))
			file = Files.write(dir.resolve("g.grammar"), grammar.getBytes("UTF-8"));
		List<Path> sources = compile(dir, file, options);
		String parser = sources.stream().map(p -> p.getFileName().toString().replace(".java", ""))
			.filter(n -> n.endsWith("Parser")).findFirst().get();
		ClassLoader loader = new URLClassLoader(new URL[] { dir.toUri().toURL() }, GeneratedParsers.class.getClassLoader());
		return (GraphParser) loader.loadClass(parser).getDeclaredConstructor().newInstance();
	}

	/**
	 * Generates the parser for the grammar file into dir and compiles it there against the test
	 * class path, with the Java files of the other folders; gives all these sources, the generated first.
	 */
	public static List<Path> compile(Path dir, Path grammar, String options, Path... more) throws Exception {
		List<String> args = new ArrayList<>();
		if (!options.isEmpty())
			args.addAll(Arrays.asList(options.split(" ")));
		args.addAll(Arrays.asList("-d", dir.toString(), grammar.toString()));
		PSRGenerator.generate(new PSROptions(args.toArray(new String[0])));
		List<String> javac = new ArrayList<>(Arrays.asList("-encoding", "UTF-8", "-nowarn", "-d", dir.toString(),
			"-cp", System.getProperty("java.class.path")));
		List<Path> folders = new ArrayList<>(Arrays.asList(more));
		folders.add(0, dir);
		List<Path> sources = new ArrayList<>();
		for (Path folder : folders)
			try (Stream<Path> files = Files.list(folder)) {
				files.filter(p -> p.toString().endsWith(".java")).forEach(sources::add);
			}
		sources.forEach(p -> javac.add(p.toString()));
		JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
		assertEquals(0, compiler.run(null, null, null, javac.toArray(new String[0])), "generated code compiles");
		return sources;
	}

	/**
	 * A fresh graph of the parser with the edges given as "a(0,1) b(1,2)", or a chain of edges
	 * n0 -a- n1 -b- n2 given as "a b".
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	static void graph(GraphParser parser, String edges) {
		IGraph g = parser.makeGraph();
		String nodeLabel = parser.getAlphabet().getNodeLabels().get(0).getName();
		Map<String, INode> nodes = new HashMap<>();
		int i = 0;
		for (String e : edges.split(" ")) {
			String[] parts = e.contains("(") ? e.split("[(,)]") : new String[] { e, "" + i, "" + (i + 1) };
			List<INode> att = new ArrayList<>();
			for (int k = 1; k < parts.length; k++)
				att.add(nodes.computeIfAbsent(parts[k], n -> g.addNode("n" + n, nodeLabel)));
			g.addEdge("e" + ++i, parts[0], att);
		}
	}

	/**
	 * Records the simple class names of the PSR and GPSR events the parser fires.
	 */
	static List<String> record(GraphParser parser) {
		List<String> names = new ArrayList<>();
		parser.addListener((EventListener) Proxy.newProxyInstance(GeneratedParsers.class.getClassLoader(),
			new Class<?>[] { PSRParserEventListener.class, GPSRParserEventListener.class }, (proxy, m, a) -> {
				names.add(a[0].getClass().getSimpleName());
				return null;
			}));
		return names;
	}

	static String xml(ExtEventSeq events) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		events.writeTo(new PrintStream(out, true, "UTF-8"));
		return out.toString("UTF-8");
	}
}
