package de.gardalix.inf2.grappa.generator.dsl.legacy;

import de.gardalix.inf2.grappa.util.MessageBoard;

/**
 * The JJTree base node of the grammar-file parser. A node created by the parser knows the
 * position of its first token, so that messages about it can name it.
 */
public class SimpleNode implements Node, MessageBoard.Position {
	protected Node parent;
	protected Node[] children;
	protected int id;
	protected CHRParser parser;
	private int line;
	private int column;

	public SimpleNode(int i) {
		id = i;
	}

	public SimpleNode(CHRParser p, int i) {
		this(i);
		parser = p;
		Token first = p.getToken(1);
		line = first.beginLine;
		column = first.beginColumn;
	}

	@Override
	public int getLine() {
		return line;
	}

	@Override
	public int getColumn() {
		return column;
	}

	public void jjtOpen() {
	}

	public void jjtClose() {
	}

	public void jjtSetParent(Node n) {
		parent = n;
	}

	public Node jjtGetParent() {
		return parent;
	}

	public void jjtAddChild(Node n, int i) {
		if (children == null) {
			children = new Node[i + 1];
		} else if (i >= children.length) {
			Node[] c = new Node[i + 1];
			System.arraycopy(children, 0, c, 0, children.length);
			children = c;
		}
		children[i] = n;
	}

	public Node jjtGetChild(int i) {
		return children[i];
	}

	public int jjtGetNumChildren() {
		return (children == null) ? 0 : children.length;
	}

	/** Accept the visitor. **/
	public Object jjtAccept(CHRParserVisitor visitor, Object data) {
		return visitor.visit(this, data);
	}

	/** Accept the visitor for every child. **/
	public Object childrenAccept(CHRParserVisitor visitor, Object data) {
		if (children != null) {
			for (Node child : children) {
				child.jjtAccept(visitor, data);
			}
		}
		return data;
	}

	public String toString() {
		return CHRParserTreeConstants.jjtNodeName[id];
	}

	public String toString(String prefix) {
		return prefix + toString();
	}

	/** Prints the tree below this node, one node a line. */
	public void dump(String prefix) {
		System.out.println(toString(prefix));
		if (children != null) {
			for (Node child : children) {
				((SimpleNode) child).dump(prefix + " ");
			}
		}
	}
}
