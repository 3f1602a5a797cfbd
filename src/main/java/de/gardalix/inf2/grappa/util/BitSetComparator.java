/*
 * Orders bit sets as unsigned binary numbers. It scans from the highest index down, and the first
 * bit set in only one argument decides the result; otherwise it returns 0.
 */
package de.gardalix.inf2.grappa.util;

import java.util.BitSet;
import java.util.Comparator;

public class BitSetComparator implements Comparator<BitSet> {
    @Override
    public int compare(BitSet s1, BitSet s2) {
        final int n = Math.max(s1.size(), s2.size());
        for (int i = n - 1; i >= 0; --i) {
            if (s1.get(i)) {
                if (!(s2.get(i))) {
                    return 1;
                }
            } else if (s2.get(i)) {
                return -1;
            }
        }
        return 0;
    }
}
