package de.gardalix.inf2.grappa.util.datastructure;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * An immutable Parikh vector: a multiset that counts how often each element occurs.
 * Only positive counts are stored, so equal vectors have equal maps.
 */
public final class Vector<A> {
	private static final Vector<?> NULL_VECTOR = new Vector<>(Collections.emptyMap());

	private final Map<A, Integer> map;

	private Vector(Map<A, Integer> map) {
		this.map = Collections.unmodifiableMap(map);
	}

	public Vector(A a) {
		this(1, a);
	}

	public Vector(int n, A a) {
		this(n > 0 ? Collections.singletonMap(a, n) : Collections.emptyMap());
	}

	@SuppressWarnings("unchecked")
	public static <A> Vector<A> nullVector() {
		return (Vector<A>) NULL_VECTOR;
	}

	/** the count of {@code a}, 0 when absent */
	public int get(A a) {
		Integer n = map.get(a);
		return n == null ? 0 : n;
	}

	/** the non-zero counts */
	public Map<A, Integer> getMap() {
		return map;
	}

	/** pointwise sum */
	public Vector<A> plus(Vector<A> that) {
		Map<A, Integer> m = new HashMap<>(map);
		that.map.forEach((a, n) -> m.merge(a, n, Integer::sum));
		return new Vector<>(m);
	}

	/** pointwise maximum */
	public Vector<A> sup(Vector<A> that) {
		Map<A, Integer> m = new HashMap<>(map);
		that.map.forEach((a, n) -> m.merge(a, n, Math::max));
		return new Vector<>(m);
	}

	/** pointwise minimum of {@code vectors}; the null vector if there are none */
	public static <A> Vector<A> inf(Collection<Vector<A>> vectors) {
		Iterator<Vector<A>> it = vectors.iterator();
		if (!it.hasNext())
			return nullVector();
		Map<A, Integer> m = new HashMap<>(it.next().map);
		while (it.hasNext()) {
			Vector<A> v = it.next();
			m.replaceAll((a, n) -> Math.min(n, v.get(a)));
			m.values().removeIf(n -> n == 0);
		}
		return new Vector<>(m);
	}

	/** pointwise less or equal */
	public boolean leq(Vector<A> that) {
		for (Map.Entry<A, Integer> e : map.entrySet())
			if (e.getValue() > that.get(e.getKey()))
				return false;
		return true;
	}

	/** maps the elements, adding the counts of elements with the same image */
	public <B> Vector<B> project(Function<A, B> f) {
		Map<B, Integer> m = new HashMap<>();
		map.forEach((a, n) -> m.merge(f.apply(a), n, Integer::sum));
		return new Vector<>(m);
	}

	/** keeps the counts of the elements satisfying {@code p} */
	public Vector<A> filter(Predicate<A> p) {
		Map<A, Integer> m = new HashMap<>(map);
		m.keySet().removeIf(p.negate());
		return new Vector<>(m);
	}

	/** whether some counted element satisfies {@code p} */
	public boolean satisfies(Predicate<A> p) {
		return map.keySet().stream().anyMatch(p);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Vector && map.equals(((Vector<?>) o).map);
	}

	@Override
	public int hashCode() {
		return map.hashCode();
	}

	@Override
	public String toString() {
		return map.toString();
	}
}
