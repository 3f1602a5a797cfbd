/*
 * Compares maps by their values alone. Every value of the first map is compared with every value
 * of the second, and the signs of the results are summed.
 */
package de.gardalix.inf2.grappa.util;

import java.util.Comparator;
import java.util.Map;

public class CollectionComparator<E extends Comparable<? super E>> implements Comparator<Map<?,E>> {

    @Override
    public int compare(Map<?, E> l1, Map<?,E> l2) {
        int sum = 0;

        for (E o1 : l1.values()) {
            for (E o2 : l2.values()) {
                int cmp = o1.compareTo(o2);
                if (cmp < 0) {
                    sum--;
                } else if (cmp > 0) {
                    sum++;
                }
            }
        }
        // For example, values {1, 3} against {2} give -1 + 1 = 0, and any map with no values gives
        // 0.
        return sum;
    }
}
