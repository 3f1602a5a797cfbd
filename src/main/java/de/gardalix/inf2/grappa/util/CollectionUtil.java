package de.gardalix.inf2.grappa.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/**
 * A simple utility class for lists and collection operations.
 *
 */
public class CollectionUtil
{
    /**
     * Concatenates the string representations of the objects
     * in <code>coll</code>, separates the objects using <code>sep</code>
     * and appends the result to <code>b</code>. <code>start</code> and
     * <code>end</code> are prepended (respectively appended) to the result.
     * @param b
     * @param coll
     * @param start
     * @param sep
     * @param end
     */
    public static void addString(StringBuilder b, Iterable<?> coll,
                                  String start, String sep, String end) {
        b.append(start);
        boolean first = true;
        for (Object obj : coll) {
            if (!first) {
                b.append(sep);
            }
            first = false;
            b.append(obj);
        }
        b.append(end);
    }

    /**
     * As <code>addString(b, coll, "", sep, "")</code>.
     *
     */
    public static void addString(StringBuilder b, Iterable<?> coll,
                                 String sep) {
        addString(b, coll, "", sep, "");
    }

    /**
     * Creates and returns a string consisting of the string representations
     * of the objects in <code>coll</code>. Concatenates the string representations
     * of the objects in <code>coll</code>, separates the objects using
     * <code>sep</code> and <code>start</code> and <code>end</code> are prepended
     * (respectively appended) to the result.
     *
     * @param coll
     * @param start
     * @param sep
     * @param end
     * @return <code>start + c<sub>1</sub> + sep + c<sub>2</sub> + sep ... + sep + c<sub>n</sub> + end</code>
     * assuming <code>c<sub>i</sub></code> is the string representation of the
     * <code>i</code>th element in <code>coll</code>.
     */
    public static String mkString(Iterable<?> coll, String start, String sep,
                                   String end) {
        StringBuilder b = new StringBuilder();
        addString(b, coll, start, sep, end);
        return b.toString();
    }

    /**
     * As <code>mkString(coll, "", sep, "")</code>.
     *
     */
    public static String mkString(Iterable<?> coll, String sep) {
        return mkString(coll, "", sep, "");
    }

    /**
     * Constructs and returns a new list containing <code>u</code>
     * and <code>v</code>. Facilitates inferred return types.
     *
     */
    public static <E> List<E> toList(E u, E v) {
        List<E> w = new ArrayList<>(2);
        w.add(u);
        w.add(v);
        return w;
    }

    /**
     * Constructs a new list formed by prepending <code>u</code> to <code>v</code>.
     * Facilitates inferred return types.
     *
     */
    public static <E> List<E> prepend(E u, Collection<E> v) {
        List<E> w = new ArrayList<>(v.size() + 1);
        w.add(u);
        w.addAll(v);
        return w;
    }

    /**
     * Constructs a new list formed by appending <code>v</code> to <code>u</code>.
     * Facilitates inferred return types.
     *
     */
    public static <E> List<E> append(Collection<E> u, E v) {
        List<E> w = new ArrayList<>(u.size() + 1);
        w.addAll(u);
        w.add(v);
        return w;
    }

    /**
     *
     * @param u
     * @param v
     * @return
     */
    public static <K,V> Map<K,V> append(Map<? extends K,? extends V> u,
                                        Map<? extends K,? extends V> v)
    {
        Map<K,V> w = new HashMap<>();
        w.putAll(u);
        w.putAll(v);
        return w;
    }

    public static <E> List<E> concat(Collection<E> u, Collection<? extends E> v) {
        List<E> w = new ArrayList<>(u.size() + v.size());
        w.addAll(u);
        w.addAll(v);
        return w;
    }

    @SafeVarargs
    public static <E> List<E> concat(Collection<E> u1,
                                     Collection<? extends E> u2,
                                     Collection<? extends E> u3,
                                     Collection<? extends E> ... a)
    {
        int size = u1.size() + u2.size() + u3.size();
        for (Collection<? extends E> anA : a) {
            size += anA.size();
        }
        List<E> x = new ArrayList<>(size);
        x.addAll(u1);
        x.addAll(u2);
        x.addAll(u3);
        for (Collection<? extends E> anA : a) {
            x.addAll(anA);
        }
        return x;
    }

    /**
     * Constructs a new Map which represents the composition of two Maps.
     * <code>map1</code> is applied first, then <code>map2</code>. Keys of
     * <code>map1</code> whose value is not a key of <code>map2</code> are
     * mapped to <code>null</code>.
     *
     * @param map2
     * @param map1
     * @return
     */
    public static <A, B, C> Map<A, C> compose(Map<B, C> map2, Map<A, B> map1) {
        return compose(map2::get, map1::get, map1.keySet());
    }

    /**
     * Constructs a new Map which represents the composition of a Map and
     * a Function. <code>fun2</code> is applied to the values of
     * <code>map1</code>; the keys of <code>map1</code> form the domain of
     * the resulting Map.
     *
     * @param fun2
     * @param map1
     * @return
     */
    public static <A, B, C> Map<A, C> compose(Function<B, C> fun2, Map<A, B> map1) {
        return compose(fun2, map1::get, map1.keySet());
    }

    /**
     * Constructs a new Map which represents the composition of two functions
     * <code>fun1</code> and <code>fun2</code> using <code>dom</code> as
     * domain. <code>fun1</code> is applied first, then <code>fun2</code>.
     *
     * @param fun2
     * @param fun1
     * @param dom
     * @return
     */
    public static <A, B, C> Map<A, C> compose(Function<B, C> fun2, Function<A, B> fun1, Collection<A> dom) {
        Map<A, C> newMap = new HashMap<>();
        for (A el : dom) {
            newMap.put(el, fun2.apply(fun1.apply(el)));
        }
        return newMap;
    }

    /**
     * Constructs a new Map which represents the inverse of a function on a
     * given domain.
     *
     * @param dom
     * @param fun
     * @return
     */
    public static <A, B> Map<B, A> inverse(Collection<A> dom, Function<A, B> fun) {
        return dom.stream().collect(
                Collectors.toMap(fun, x -> x));
    }

    /**
     * Constructs a new Map which represents the inverse of a Map.
     *
     * @param map
     * @return
     */
    public static <A, B> Map<B, A> inverse(Map<A, B> map) {
        return inverse(map.keySet(), map::get);
    }

    /**
     * Constructs a new Map which represents a right inverse of a function on a
     * given domain.
     *
     * @param dom
     * @param fun
     * @return
     */
    public static <A, B> Map<B, A> rightInverse(Collection<A> dom, Function<A, B> fun) {
        return dom.stream().collect(Collectors.toMap(fun, x -> x, (a, b) -> a));
    }

    /**
     * Constructs a new map which represents a right inverse of a Map.
     *
     * @param map
     * @return
     */
    public static <A, B> Map<B, A> rightInverse(Map<A, B> map) {
        return rightInverse(map.keySet(), map::get);
    }

    /**
     * Computes the union u | v of two partial maps.
     *
     * @param u
     * @param v
     * @return
     */
    public static <K1, K2 extends K1, V1, V2 extends V1> Map<K1, V1> union(Map<K1, V1> u, Map<K2, V2> v) {
        Map<K1, V1> result = new HashMap<>(u);
        result.putAll(v);
        return result;
    }

    /**
     * Computes the union of two collections and returns a <em>new</em> set.
     *
     * @param u The collection which should be placed in set <code>w</code>
     *          before.
     * @param v
     * @return A new <code>Set</code> with <code>u ∪ v</code>.
     */
    public static <E> Set<E> union(Collection<E> u,
                                   Collection<? extends E> v)
    {
        Set<E> w = new LinkedHashSet<>(2 * (u.size() + v.size()));
        w.addAll(u);
        w.addAll(v);
        return w;
    }

    /**
     * Computes the union of all collections.
     *
     * @param u
     * @param v
     * @param w
     * @param a
     * @return A new set containing the union of all elements.
     */
    @SafeVarargs
    public static <E> Set<E> union(Collection<E> u,
                                   Collection<? extends E> v,
                                   Collection<? extends E> w,
                                   Collection<? extends E> ... a)
    {
        int size = u.size() + v.size() + w.size();
        for (Collection<? extends E> anA : a) {
            size += anA.size();
        }
        Set<E> s = new LinkedHashSet<>(2 * size);
        s.addAll(u); s.addAll(v); s.addAll(w);
        for (Collection<? extends E> anA : a) {
            s.addAll(anA);
        }
        return s;
    }

    public static <E, F extends E> Set<E> union(Collection<E> u, F v) {
        Set<E> w = new LinkedHashSet<>(2 * (u.size() + 1));
        w.addAll(u);
        w.add(v);
        return w;
    }

    /**
     * Returns a (<em>new</em>) set <code>u ∩ v</code>. Expects the elements
     * <code>x ∈ u ∩ v</code> in <code>v</code>.
     *
     * @param u The collection <em>u</em>.
     * @param v The collection <em>v</em>.
     * @return A <em>new</em> set containing elements
     *      <code>x ∈ u</code> s.t. <code>x ∈ v</code>.
     */
    public static <E> Set<E> intersection(Collection<E> u, Collection<?> v) {
        Set<E> w = new LinkedHashSet<>(u);
        w.retainAll(v);
        return w;
    }

    /**
     * Returns <code>true</code> iff <code>u</code> and <code>v</code>
     * are disjoint.
     *
     */
    public static boolean disjoint(Collection<?> u, Collection<?> v) {
        for (Object x : u) {
            if (v.contains(x)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Computes <code>v<sub>1</sub> \ ( v<sub>2</sub> ∪ v<sub>3</sub> ∪ ...</code>
     * and returns a <em>new</em> set.
     *
     * @param set1
     * @param coll
     * @return
     */
    public static <E> Set<E> setMinus(Collection<E> set1, Collection<?> ... coll) {
        Set<E> set = new LinkedHashSet<>(set1);
        for (Collection<?> set2 : coll) {
            set.removeAll(set2);
        }
        return set;
    }

    /**
     * Removes an object from a set and returns a <em>new</em> set.
     *
     * @param set1
     * @param el
     * @return
     */
    public static <E> Set<E> without(Collection<E> set1, Object el) {
        Set<E> set = new LinkedHashSet<>(set1);
        set.remove(el);
        return set;
    }

    /**
     * Constructs a Set from given objects.
     *
     * @param c
     * @return A Set with the given objects as elements.
     */
    @SafeVarargs
    public static <E> Set<E> asSet (E... c) {
        return asSet(Arrays.asList(c));
    }

    /**
     * Returns a set containing all objects within a collection. If
     * <code>c</code> already is a Set, it is returned itself.
     *
     * @param c
     * @return A Set with the elements in <code>c</code>
     *         as its elements.
     */
    public static <E> Set<E> asSet(Collection<E> c) {
        if (c instanceof Set) {
            return (Set<E>) c;
        } else if (c.isEmpty()) {
            return Collections.emptySet();
        } else {
            return new LinkedHashSet<>(c);
        }
    }

    /**
     * Converts a bit set to a set of objects given a list of objects and
     * a bit vector of similar length.
     *
     */
    public static <E> Set<E> fromBitset(List<E> list, BitSet bitset) {
        Set<E> set = new LinkedHashSet<>();
        int i = 0;
        for (E n : list) {
            if (bitset.get(i)) {
                set.add(n);
            }
            i++;
        }
        return set;
    }

    public static <E> BitSet toBitset(List<E> list, Collection<?> coll) {
        BitSet bitset = new BitSet();
        int i = 0;
        for (E n : list) {
            if (coll.contains(n)) {
                bitset.set(i);
            }
            i++;
        }
        return bitset;
    }

    public static BitSet singletonBitSet(int num) {
        BitSet set = new BitSet(num);
        set.set(num);
        return set;
    }

    public static BitSet union(BitSet a, BitSet b) {
        BitSet result = new BitSet(Math.max(a.length(), b.length()));
        result.or(a);
        result.or(b);
        return result;
    }

    public static BitSet intersect(BitSet a, BitSet b) {
        BitSet result = new BitSet(Math.max(a.length(), b.length()));
        result.or(a);
        result.and(b);
        return result;
    }

    public static BitSet diff(BitSet a, BitSet b) {
        BitSet result = new BitSet(Math.max(a.length(), b.length()));
        result.or(a);
        result.andNot(b);
        return result;
    }

    public static boolean subset(BitSet a, BitSet b) {
        return diff(a, b).isEmpty();
    }

    /**
     * Compares two collections lexicographically. Returns the first non-zero
     * result of comparing corresponding elements; otherwise <code>1</code>
     * (resp. <code>-1</code>) if <code>l1</code> (resp. <code>l2</code>) has
     * more elements, and <code>0</code> if both have the same size.
     *
     * @param l1
     * @param l2
     * @return
     */
    public static <T extends Comparable<? super T>> int compare(Collection<T> l1, Collection<T> l2) {
        Iterator<T> it1 = l1.iterator();
        Iterator<T> it2 = l2.iterator();

        while (it1.hasNext() && it2.hasNext()) {
            int cmp = it1.next().compareTo(it2.next());
            if (cmp != 0) {
                return cmp;
            }
        }
        if (it1.hasNext()) {
            return 1;
        } else if (it2.hasNext()) {
            return -1;
        } else {
            return 0;
        }
    }

    public static <K,V> K reverseSearch(Map<K,V> map, V value) {
        for (Map.Entry<K,V> entry : map.entrySet()) {
            if (Objects.equals(entry.getValue(), value)) {
                return entry.getKey();
            }
        }
        return null;
    }

    public static List<Integer> rangeList(int from, int to) {
        return IntStream.range(from, to).boxed().collect(Collectors.toList());
    }

    public static List<Integer> indexList(List<?> list) {
        return indices(list).boxed().collect(Collectors.toList());
    }

    public static Iterable<Integer> indexIt(final List<?> list) {
        final int s = list.size();
        return () -> new Iterator<Integer>() {
            private int index = 0;

            @Override
            public boolean hasNext() {
                if (s != list.size()) {
                    throw new ConcurrentModificationException();
                }
                return index < s;
            }

            @Override
            public Integer next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                return index++;
            }
        };
    }

    public static IntStream indices(Object[] array) {
        return IntStream.range(0, array.length);
    }

    public static IntStream indices(int[] array) {
        return IntStream.range(0, array.length);
    }

    public static IntStream indices(List<?> list) {
        return IntStream.range(0, list.size());
    }

    public static <A> A any(Collection<A> coll) {
        return coll.iterator().next();
    }
}
