/*
 * Writes the script as JavaScript-style calls, one per line, to a PrintWriter. Between beginCall
 * and endCall the arguments are collected by position in params and joined with commas, so
 * parameter names are dropped. Declared objects are mapped to IDs in idMap and written as
 * references into an id object. A call must be closed before the next call or comment starts.
 */
package de.gardalix.inf2.grappa.events.log;

import de.gardalix.inf2.grappa.events.ext.ExtEventSeq;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Creator for Grappa "JS scripts", which can then be processed by a visualizing "Logger".
 */
public class JSCreator extends Creator {

	private static final String MAP = "id.";

	private final Map<Object, String> idMap = new HashMap<>();
	private final PrintWriter out;

	/**
	 * Non-null exactly while a call is open; holds the arguments already formatted.
	 */
	private List<String> params;
	private boolean first = true;

	public JSCreator(PrintWriter out) {
		this.out = out;
	}

	@Override
	public void header(ExtEventSeq eventSeq, String prelude) {
		out.println("// Log script for");
		out.printf("// graph:     %s\n", singleLine(eventSeq.getGraph().getName()));
		out.printf("// parser:    %s\n", singleLine(eventSeq.getParser()));
		out.printf("// timestamp: %s\n", singleLine(eventSeq.getTimestamp()));
		out.println();

		makeLoad(prelude);
	}

	@Override
	public void end(ExtEventSeq eventSeq) {
		// nothing to do here
	}

	private void makeLoad(String prelude) {
		beginCall("load");
		stringParam("file", prelude);
		endCall();
	}

	@Override
	public void declare(Object entry, String id) {
		// The new ID is stored before the check, so a second declaration of the same entry throws
		// after it has replaced the earlier ID.
		String old = idMap.put(entry, id);
		if (old != null) {
			if (old.equals(id)) {
				throw new RuntimeException(entry + " declared twice with the same id " + id);
			} else {
				throw new RuntimeException(entry + " declared twice with " + old + " and " + id);
			}
		}
	}

	private String getId(Object entry) {
		if (entry == null) {
			return "null";
		}
		// An undeclared entry is an error, while a null entry and a declared entry with a null ID
		// both print as the bare word null.
		if (!idMap.containsKey(entry)) {
			throw new RuntimeException(entry + " has not been declared");
		}
		String id = idMap.get(entry);
		if (id == null) {
			return "null";
		}
		// Example: ID n2 matches identifier syntax and becomes id.n2; an ID such as 3a does not
		// and becomes id["3a"], built from "id" and the quoted value.
		if (id.matches("[A-Za-z_$][A-Za-z0-9_$]*")) {
			return MAP + id;
		}
		return MAP.substring(0, MAP.length() - 1) + "[" + quote(id) + "]";
	}

	/**
	 * Escapes backslash, double quote, CR, LF and the two Unicode line separators, any of which
	 * would end or break a JavaScript string literal; for example the value a"b becomes "a\"b"
	 * with the surrounding quotes.
	 */
	static String quote(String value) {
		StringBuilder sb = new StringBuilder("\"");
		for (char c : value.toCharArray()) {
			switch (c) {
				case '\\':
					sb.append("\\\\");
					break;
				case '"':
					sb.append("\\\"");
					break;
				case '\n':
					sb.append("\\n");
					break;
				case '\r':
					sb.append("\\r");
					break;
				case '\u2028':
					sb.append("\\u2028");
					break;
				case '\u2029':
					sb.append("\\u2029");
					break;
				default:
					sb.append(c);
			}
		}
		return sb.append('"').toString();
	}

	/**
	 * Replaces each line-break character with a space so that header values and comments stay on
	 * one // line; null stays null.
	 */
	private static String singleLine(String text) {
		return text == null ? null : text.replaceAll("[\r\n\u2028\u2029]", " ");
	}

	/**
	 * A null list gives null, which idrefsParam writes as [null]; an empty list gives an empty
	 * string and so [].
	 */
	private String getIds(List<?> list) {
		if (list == null) {
			return null;
		}
		return list.stream()
				.map(this::getId)
				.collect(Collectors.joining(", "));
	}

	@Override
	public void beginCall(String name) {
		if (params != null) {
			throw new RuntimeException("current call not closed");
		}
		out.print(name + "(");
		params = new ArrayList<>();
	}

	@Override
	public void endCall() {
		if (params == null) {
			throw new RuntimeException("current call not started");
		}
		out.print(String.join(", ", params));
		out.println(")");

		params = null;
	}

	@Override
	public void intParam(String paramName, int value) {
		if (params == null) {
			throw new RuntimeException("current call not started");
		}
		params.add(String.valueOf(value));
	}

	@Override
	public void booleanParam(String paramName, boolean value) {
		if (params == null) {
			throw new RuntimeException("current call not started");
		}
		params.add(String.valueOf(value));
	}

	/**
	 * A null value is written as the quoted text "null", whereas idref parameters write the bare
	 * word null.
	 */
	@Override
	public void stringParam(String paramName, String value) {
		if (params == null) {
			throw new RuntimeException("current call not started");
		}
		// escape backslashes, quotes and line terminators so the value stays inside the JS string literal
		params.add(value == null ? "\"null\"" : quote(value));
	}

	@Override
	public void idrefParam(String paramName, Object value) {
		if (params == null) {
			throw new RuntimeException("current call not started");
		}
		params.add(getId(value));
	}

	@Override
	public void idrefsParam(String paramName, List<?> value) {
		params.add(String.format("[%s]", getIds(value)));
	}

	@Override
	public void comment(String comment) {
		if (params != null) {
			throw new RuntimeException("current call not closed");
		}
		if (comment.isEmpty()) {
			out.println();
		} else {
			out.println("// " + singleLine(comment));
		}
	}
}
