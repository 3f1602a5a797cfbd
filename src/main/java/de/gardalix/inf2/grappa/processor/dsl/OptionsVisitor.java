/*
 * Collects option nodes into a Properties object and reports repeated option names to a
 * MessageBoard. Traversal starts at the ASTGraphs node, which visits its direct children; option
 * nodes store their name/value pair, and every other node type returns null without descending, so
 * only options directly below that node are read.
 */
package de.gardalix.inf2.grappa.processor.dsl;

import de.gardalix.inf2.grappa.util.MessageBoard;

import java.util.Properties;

public class OptionsVisitor implements CHRInputParserVisitor {

  private final MessageBoard errors;
  private final Properties props;

  public OptionsVisitor(final MessageBoard errors, final Properties props) {
    this.errors = errors;
    this.props = props;
  }

  // visits visit all other node without doing anything
  @Override
  public Object visit(SimpleNode node, Object data) {
    return null;
  }
    
  @Override
  public Object visit(ASTOption node, Object data) {
    // A name already present counts as a duplicate, including one placed in props before this
    // visitor ran; the error is reported, but the new value still replaces the old one below.
    if(props.getProperty(node.getOption()) != null) {
      this.errors.error(node, "duplicate option '" + node.getOption() + "'", new Object[0]);
    }
    // Properties is a Hashtable, so a null option name or value throws NullPointerException.
    props.put(node.getOption(), node.getValue());
    return null;
  }

  @Override
  public Object visit(ASTGraphs node, Object data) {
    // Passes the same data to every child and returns whatever childrenAccept returns.
    return node.childrenAccept(this, data);
  }

  @Override
  public Object visit(ASTGraph node, Object data) {
    return null;
  }

  @Override
  public Object visit(ASTDefault node, Object data) {
    return null;
  }

  @Override
  public Object visit(ASTNode node, Object data) {
    return null;
  }
  
  @Override
  public Object visit(ASTHyperedge node, Object data) {
    return null;
  }

  @Override
  public Object visit(ASTEdge node, Object data) {
    return null;
  }

  @Override
  public Object visit(ASTSequence node, Object data) {
    return null;
  }
}
