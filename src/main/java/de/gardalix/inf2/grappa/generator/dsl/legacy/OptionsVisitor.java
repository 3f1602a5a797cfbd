package de.gardalix.inf2.grappa.generator.dsl.legacy;

import de.gardalix.inf2.grappa.util.MessageBoard;

import java.util.Properties;

/**
 * Puts the options of the grammar file into the properties, each value as written.
 */
public class OptionsVisitor extends CHRParserDefaultVisitor {

	private final MessageBoard errors;
	private final Properties props;

	public OptionsVisitor(MessageBoard errors, Properties props) {
		this.errors = errors;
		this.props = props;
	}

	// the options are children of the root; other nodes are not visited
	@Override
	public Object defaultVisit(SimpleNode node, Object data) {
		return null;
	}

	@Override
	public Object visit(ASTGrammar node, Object data) {
		return node.childrenAccept(this, data);
	}

	@Override
	public Object visit(ASTOption node, Object data) {
		if (props.getProperty(node.getOption()) != null) {
			errors.error(node, "duplicate option '%s'", node.getOption());
		}
		props.setProperty(node.getOption(), node.getValue());
		return null;
	}
}
