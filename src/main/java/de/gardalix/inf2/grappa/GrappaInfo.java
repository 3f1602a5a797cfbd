package de.gardalix.inf2.grappa;

import java.io.PrintStream;

/**
 * The banner the programs print when they start.
 */
public final class GrappaInfo {
    private GrappaInfo() {
    }

    public static void printInfo(PrintStream out, String title) {
        out.println("grappa - " + title);
        out.println();
    }
}
