package de.gardalix.inf2.grappa.generator.common;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.lang.model.SourceVersion;

import de.gardalix.inf2.grappa.chr.EdgeLabel;
import de.gardalix.inf2.grappa.chr.Node;
import de.gardalix.inf2.grappa.chr.NodeLabel;
import de.gardalix.inf2.grappa.chr.WEdge;
import de.gardalix.inf2.grappa.generator.util.NameResolver;
import de.gardalix.inf2.grappa.util.IndentWriter;
import de.gardalix.inf2.grappa.util.StringUtil;
import de.gardalix.inf2.grappa.util.datastructure.Vector;
import de.gardalix.inf2.grappa.util.parikh.SimpleSemilinearSet;

/**
 * The last stage of a generator: writes the source text of the generated classes. It also names
 * the alphabet class and its label constants, and encodes start-node sets in the alphabet's
 * edge-label order.
 */
public abstract class CodeGeneratingStage<A extends IParsingAnalysis> extends AnalysisStage<A> {
	private static final String ALPHABET_FIELD = "ALPHABET";

	/** class name to source text, empty until the stage has run */
	private final Map<String, String> output = new LinkedHashMap<>();
	private final NameResolver<Object> names = new NameResolver<>();
	private final Map<EdgeLabel, String> labelConstants = new LinkedHashMap<>();
	private final Map<SimpleSemilinearSet<WEdge>, String> sslSetVars = new IdentityHashMap<>();

	public CodeGeneratingStage(A analysis, String title) {
		super(analysis, title);
		names.getName(ALPHABET_FIELD, ALPHABET_FIELD);
	}

	protected abstract List<ClassGeneratorFactory> getClassGenerators();

	@Override
	protected void analyze() {
		for (ClassGeneratorFactory factory : getClassGenerators()) {
			StringWriter text = new StringWriter();
			IndentWriter w = new IndentWriter(text);
			if (analysis.getOptions().getPackage() != null) {
				w.println("package " + analysis.getOptions().getPackage() + ";");
				w.println();
			}
			w.println("// Generated from grammar " + getOriginalGrammar().getName() + ".");
			w.println();
			factory.instantiateGenerator(w).run();
			w.flush();
			output.put(factory.getClassName(), text.toString());
		}
	}

	/**
	 * The generated classes (class name to source text); empty if the stage did not run.
	 */
	public Map<String, String> getOutput() {
		return output;
	}

	public String getAlphabetClass() {
		return StringUtil.convertToIdentifier(getOriginalGrammar().getName()) + "_Alphabet";
	}

	/**
	 * A Java expression for the runtime label constant of {@code label}.
	 */
	public String getQualifiedLabel(EdgeLabel label) {
		return getAlphabetClass() + "." + getConstant(label);
	}

	String getConstant(EdgeLabel label) {
		return labelConstants.computeIfAbsent(label, l -> names.getName(l, javaName(l.getName())));
	}

	String getConstant(NodeLabel label) {
		return names.getName(label, javaName(label.getName()));
	}

	private static String javaName(String name) {
		String id = StringUtil.convertToIdentifier(name);
		return SourceVersion.isKeyword(id) ? id + "_" : id;
	}

	/**
	 * The edge labels of the generated alphabet, in its order: the grammar's labels, then the
	 * special labels asked for so far (they have no arms, so they leave the arm indices alone).
	 */
	List<EdgeLabel> getAlphabetLabels() {
		List<EdgeLabel> labels = new ArrayList<>(getOriginalGrammar().getAlphabet().getEdgeLabels());
		labels.forEach(this::getConstant);
		for (EdgeLabel l : labelConstants.keySet())
			if (!labels.contains(l))
				labels.add(l);
		return labels;
	}

	public String getStartNodeSSLSetVar(SimpleSemilinearSet<WEdge> set) {
		return sslSetVars.computeIfAbsent(set, s -> "startNodes" + sslSetVars.size());
	}

	/**
	 * Emits the start-node set as an {@code int[][]} field: pairs of rows (tip, span), indexed by
	 * the offset of the edge label (running sum of arities in alphabet order) plus the arm at which
	 * the start node is visited.
	 */
	public void createStartNodeSSLSet(SimpleSemilinearSet<WEdge> set, IndentWriter out) {
		Map<EdgeLabel, Integer> offset = new LinkedHashMap<>();
		int length = 0;
		for (EdgeLabel l : getAlphabetLabels()) {
			offset.put(l, length);
			length += l.arity();
		}
		List<String> rows = new ArrayList<>();
		for (Vector<WEdge> tip : set.getTips()) {
			int[] t = new int[length];
			int[] s = new int[length];
			for (Map.Entry<WEdge, Integer> e : tip.getMap().entrySet())
				t[index(offset, e.getKey())] += e.getValue();
			for (WEdge e : set.getSpan(tip))
				s[index(offset, e)] = 1;
			rows.add(row(t) + ", " + row(s));
		}
		rows.sort(null);
		out.println("private static final int[][] " + getStartNodeSSLSetVar(set) + " = {" + String.join(", ", rows) + "};");
	}

	private static int index(Map<EdgeLabel, Integer> offset, WEdge e) {
		List<Node> nodes = e.edge.getNodes();
		int arm = 0;
		while (arm < nodes.size() && !nodes.get(arm).isKnown())
			arm++;
		return offset.get(e.edge.getLabel()) + arm;
	}

	private static String row(int[] r) {
		String s = Arrays.toString(r);
		return "{" + s.substring(1, s.length() - 1) + "}";
	}
}
