package de.gardalix.inf2.grappa.parser;

/**
 * Stops a parse; the parser has already reported the reason to its message board.
 */
public class ParseException extends RuntimeException {
	public ParseException() {
		super();
	}
}
