package de.gardalix.inf2.grappa.util;

import java.util.EnumMap;
import java.util.Map;

/**
 * Provides various facilities for debugging to stdout. Various
 * _facilities_ are provided and: support debugging at various
 * <em>levels</em>. The greater the level, the more information
 * is printed on stdout.
 *
 */
public class Debug
{
    private final static String prefix = "debug.";

    /**
     * Constant to represent the maximum level for debug information.
     */
    public static final int ALL     = 1000;
    public static final int NONE    = 0;
    public static final int WARNING = 1;

    /**
     * An enumeration of debug facilities.
     */
    public static enum Facility {
        /** in graph module */
        GRAPH,
        PARIKH,
        /** selector functions */
        SELECTOR,
        /** computing start nodes */
        START_NODES,
        /** profile analysis */
        PROFILE_ANALYSIS,
        /** free edge choice */
        FREE_EDGE_CHOICE,
        GENERAL,
        /** node merging */
        NODE_MERGING,
        /** scanning */
        LANGUAGE,
        CODE_GENERATOR,
        MODEL,
        EDGE_MATCH,
        /** parsing with the automaton */
        PARSING,
        AUTOMATON,
        /** conflict analysis */
        CONFLICTS,
        TIMER,
        ROLL_OUT,
        ROLL_OUT_SETS,
        FOLLOW,
        GSS,
        REUSE,
    }

    private static final Map<Facility, Integer> debugLevel;
    static {
        debugLevel = new EnumMap<>(Facility.class);
        for (Facility f : Facility.values()) {
            setLevel(f, Debug.NONE);
        }
    }

    /**
     * Sets the level of each facility for which a system property like
     * <code>debug.PARSING</code> provides a valid level.
     *
     */
    public static void setLevelsFromProperties() {
        for (Facility f : Facility.values()) {
            try {
                String property = prefix + f;
                String levelString = System.getProperty(property);
                if (levelString != null) {
                    setLevel(f, Integer.parseInt(levelString));
                }
            } catch (SecurityException ignored) {
            } catch (NumberFormatException ignored) {
            }
        }
    }

    /**
     * Sets the debug level of a facility manually.
     * @param facility
     * @param level
     */
    public static void setLevel(Facility facility, int level) {
        debugLevel.put(facility, level);
    }

    /**
     * Prints a message to stdout. Uses <code>System.out.printf</code> with
     * format string <code>f</code> and parameters <code>p</code>.
     *
     * @param facility
     * @param level
     * @param f
     * @param p
     */
    public static void outf(Facility facility, int level,
                                        String f, Object... p) {
        if (test(facility, level)) {
            System.out.printf(f, p);
        }
    }

    /**
     * Prints a message to stdout followed by a new line if
     * <code>Level</code> is less than or equal to the debug level
     * of <code>Facility</code>.
     * @param facility
     * @param level
     * @param s
     */
    public static void out(Facility facility, int level, String s) {
        if (test(facility, level)) {
            System.out.println(s);
        }
    }

    /**
     * Checks if <code>level</code> is less than or equal to the permitted
     * debug level for <code>facility</code>.
     *
     * @param facility Input parameter.
     * @param level Input parameter to this method.
     * @return <code>true</code> if the debug level is high enough.
     */
    public static boolean test(Facility facility, int level) {
        return debugLevel.get(facility) >= level;
    }

    /**
     * Tests if the facility is at its warning level.
     * @param facility Facility for which the warning in question was raised
     * @return <code>true</code> if the debug level is high enough.
     */
    public static boolean warning(Facility facility) {
        return test(facility, WARNING);
    }

    /**
     * Prints the supported facilities along with their
     * current debug levels to stdout.
     */
    public static void printDebugLevels() {
        for (Facility f : Facility.values()) {
            System.out.println(f + ": " + debugLevel.get(f));
        }
    }
}
