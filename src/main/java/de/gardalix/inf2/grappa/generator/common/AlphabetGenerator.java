/*
 * Writes the Java source of a generated parser's alphabet class into an IndentWriter. The Factory
 * gets the class name from the CodeGeneratingStage and creates a generator bound to the writer it
 * is given. run() emits the imports, a node-label constant for each node label of the original
 * grammar, and an edge-label constant for each label from getAlphabetLabels. It then writes the
 * ALPHABET field, a private constructor and a nodeLabel helper. Constant names come from the
 * stage's getConstant.
 */
package de.gardalix.inf2.grappa.generator.common;

import java.util.ArrayList;
import java.util.List;

import de.gardalix.inf2.grappa.chr.EdgeLabel;
import de.gardalix.inf2.grappa.chr.NodeLabel;
import de.gardalix.inf2.grappa.util.IndentWriter;

/**
 * Writes the alphabet class of a generated parser: one constant per node label and per edge
 * label, and {@code ALPHABET} holding them in the order the start-node sets are encoded in.
 */
public class AlphabetGenerator implements Runnable {
	private final CodeGeneratingStage<?> codeGen;
	private final IndentWriter out;

	/**
	 * The stage asks the factory for the class name and the generator, so the name can be fixed
	 * before any text is written.
	 */
	public static class Factory implements ClassGeneratorFactory {
		private final CodeGeneratingStage<?> codeGen;

		public Factory(CodeGeneratingStage<?> codeGen) {
			this.codeGen = codeGen;
		}

		@Override
		public String getClassName() {
			return codeGen.getAlphabetClass();
		}

		@Override
		public Runnable instantiateGenerator(IndentWriter out) {
			return new AlphabetGenerator(codeGen, out);
		}
	}

	public AlphabetGenerator(CodeGeneratingStage<?> codeGen, IndentWriter out) {
		this.codeGen = codeGen;
		this.out = out;
	}

	@Override
	public void run() {
		String className = codeGen.getAlphabetClass();
		out.println("import de.gardalix.inf2.grappa.graph.INodeLabel;");
		out.println("import de.gardalix.inf2.grappa.parser.graph.ConsumableAlphabet;");
		out.println("import de.gardalix.inf2.grappa.parser.graph.ConsumableEdgeLabel;");
		out.println();
		out.println("import static java.util.Arrays.asList;");
		out.println();
		out.println("public final class " + className + " {");
		// Class members are indented by four columns; the matching unindent comes before the
		// closing brace.
		out.indent(4);
		List<String> nodeLabels = new ArrayList<>();
		for (NodeLabel l : codeGen.getOriginalGrammar().getAlphabet().getNodeLabels()) {
			String c = codeGen.getConstant(l);
			nodeLabels.add(c);
			out.println("public static final INodeLabel " + c + " = nodeLabel(" + literal(l.getName()) + ");");
		}
		List<String> edgeLabels = new ArrayList<>();
		// This is the same label list and order that createStartNodeSSLSet uses for its offsets.
		// The encoded start-node sets index into this order, so it must not be reordered here.
		for (EdgeLabel l : codeGen.getAlphabetLabels()) {
			String c = codeGen.getConstant(l);
			edgeLabels.add(c);
			// The arity becomes the second constructor argument; a label "a" of arity 2 gives new
			// ConsumableEdgeLabel("a", 2).
			out.println("public static final ConsumableEdgeLabel " + c + " = new ConsumableEdgeLabel("
					+ literal(l.getName()) + ", " + l.arity() + ");");
		}
		out.println();
		out.println("public static final ConsumableAlphabet ALPHABET = new ConsumableAlphabet(");
		// The asList arguments keep the order in which the constants were collected above.
		out.println("        asList(" + String.join(", ", nodeLabels) + "),");
		out.println("        asList(" + String.join(", ", edgeLabels) + "));");
		out.println();
		out.println("private " + className + "() {");
		out.println("}");
		out.println();
		// The emitted helper creates an anonymous INodeLabel whose getName and toString both
		// return the label name.
		out.println("private static INodeLabel nodeLabel(String name) {");
		out.println("    return new INodeLabel() {");
		out.println("        @Override public String getName() { return name; }");
		out.println("        @Override public String toString() { return name; }");
		out.println("    };");
		out.println("}");
		out.unindent();
		out.println("}");
		out.flush();
	}

	private static String literal(String s) {
		// Backslashes are escaped before quotes, because doing quotes first would double the
		// backslash just added. For example, a"b\ becomes "a\"b\\".
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
