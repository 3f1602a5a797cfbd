/*
 * Wraps an iterator so that only elements accepted by the predicate come out. hasNext looks ahead
 * and caches the next accepted element in myNext, and next hands that element over and clears the
 * cache, so repeated hasNext calls never skip elements.
 */
package de.gardalix.inf2.grappa.util;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.function.Predicate;

public class FilteredIterator<E> implements Iterator<E> {
    private final Iterator<E> it;
    private final Predicate<E> predicate;

    private E myNext = null;

    public FilteredIterator(Iterator<E> iterator, Predicate<E> predicate) {
        it = iterator;
        this.predicate = predicate;
    }

    @Override
    public boolean hasNext() {
        // Null marks an empty cache, so an accepted null element from the source ends the
        // iteration.
        if (myNext == null) {
            // advance to the next element accepted by the predicate
            E cand;
            do {
                if (!it.hasNext()) {
                    return (myNext != null);
                }
                cand = it.next();
            } while (!predicate.test(cand));
            myNext = cand;
        }
        return (myNext != null);
    }

    @Override
    public E next() {
        if (!hasNext()) {throw new NoSuchElementException();}
        E result = myNext;
        myNext = null;
        return result;
    }
}
