package de.gardalix.inf2.grappa.util;

/**
 * Base class for exceptions in this module.
 *
 */
public class GrappaException extends Exception
{ }
