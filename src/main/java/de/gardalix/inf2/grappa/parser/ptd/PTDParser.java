package de.gardalix.inf2.grappa.parser.ptd;

import de.gardalix.inf2.grappa.parser.GraphParser;

/**
 * Abstract base of predictive top-down (PTD) parsers, the parser that the PTD parser events
 * refer to. No PTD code generator exists in this version, so nothing extends it yet.
 */
public abstract class PTDParser extends GraphParser {
}
