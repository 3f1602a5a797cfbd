/*
 * Hands out numbered names such as prefix1, prefix2 and so on from a counter. next increments
 * before formatting, so the first name ends in 1, and get accepts only indices up to the last one
 * issued.
 */
package de.gardalix.inf2.grappa.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Generates names of the form prefix + NUM given a default prefix.
 *
 */
public class NameSupply
{
    int ctr = 0;
    private final String prefix;

    public NameSupply(String prefix) {
        this.prefix = prefix.trim();
        if (this.prefix.length() == 0) {
            throw new IllegalArgumentException("Empty prefix ");
        }
    }

    public void reset( ) {
        ctr = 0;
    }

    public String get(int index) {
        // Index 0 and negative indices pass this check; only numbers above ctr are refused.
        if (index > ctr) {
            throw new RuntimeException("Invalid identifier " + prefix + index);
        }
        return prefix + index;
    }

    public String next( ) {
        return get(++ctr);
    }

    public List<String> next(int n) {
        if (n < 0) {
            throw new NegativeArraySizeException();
        }
        List<String> names = new ArrayList<>(n);
        for (int i = 0; i < n; ++i) {
            names.add(next());
        }
        return names;
    }
}
