/*
 * Represents a set of count vectors as a finite union of linear sets, each stored in map as a tip
 * vector and a span of elements. A vector belongs to a linear set when it is at least the tip and
 * only span elements exceed it. Operations build new instances rather than changing map, and plus
 * and union pass their result through simplify, which drops linear sets contained in another.
 * Membership, coverage and intersection tests all compare tip counts element by element and
 * consult the span for any excess.
 */
package de.gardalix.inf2.grappa.util.parikh;

import de.gardalix.inf2.grappa.util.CollectionUtil;
import de.gardalix.inf2.grappa.util.Debug;
import de.gardalix.inf2.grappa.util.StringRepComparator;
import de.gardalix.inf2.grappa.util.datastructure.Vector;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * 
 * This class is an implementation of an almost linear set (ALS).
 * <br>
 * <br>
 * Every ALS is a finite list of so called simple linear sets.
 * <br>
 * A simple linear set is defined by a base vector "tip" and a span "set":
 * <br>
 * All vectors that can be created by adding none, once or more of the vectors in the set to the tip are included.
 */
public class SimpleSemilinearSet<A> {
	/**
	 * Tip to span; keys are unique, so operations that produce equal tips merge their spans into
	 * one entry.
	 */
	private final Map<Vector<A>, Set<A>> map;

	/**
	 * No linear sets, so nothing is contained; plus with it gives an empty result and union with
	 * it changes nothing.
	 */
	public static <A> SimpleSemilinearSet<A> empty() {
		return new SimpleSemilinearSet<>(Collections.emptyMap());
	}

	/**
	 * Holds exactly the null vector: tip zero, empty span.
	 */
	public static <A> SimpleSemilinearSet<A> nullVectorSet() {
		return new SimpleSemilinearSet<>(Vector.nullVector(), Collections.emptySet());
	}

	public SimpleSemilinearSet(A value) {
		this(new Vector<>(value), Collections.emptySet());
	}

	public SimpleSemilinearSet(Vector<A> constant, Set<A> set) {
		this(Collections.singletonMap(constant, set));
	}

	private SimpleSemilinearSet(Map<Vector<A>, Set<A>> map) {
		this.map = map;
	}

	/**
	 * Get a new simple semilinear set with the given tip and the span it has here
	 * (or an empty span if the tip is not present).
	 */
	public SimpleSemilinearSet<A> withTip(Vector<A> constant) {
		Set<A> span = map.get(constant);
		if (span == null)
			span = Collections.emptySet();
		return new SimpleSemilinearSet<>(constant, span);
	}

	/**
	 * Add two als: Take the cartesian product and add the individual values.
	 */
	public SimpleSemilinearSet<A> plus(SimpleSemilinearSet<A> that) {
		Map<Vector<A>, Set<A>> newMap = new HashMap<>();
		for (Map.Entry<Vector<A>, Set<A>> e1 : map.entrySet()) {
			for (Map.Entry<Vector<A>, Set<A>> e2 : that.map.entrySet()) {
				// When two pairs of linear sets reach the same tip sum, their span unions are
				// merged into one entry.
				Vector<A> constant = e1.getKey().plus(e2.getKey());
				Set<A> set = CollectionUtil.union(e1.getValue(), e2.getValue());
				Set<A> ori = newMap.get(constant);
				if (ori != null) {
					set.addAll(ori);
				}
				newMap.put(constant, set);
			}
		}
		return new SimpleSemilinearSet<>(newMap).simplify();
	}

	/**
	 * Join two als: Collect the simple linear sets of both, merging the spans of equal tips.
	 */
	public SimpleSemilinearSet<A> union(SimpleSemilinearSet<A> that) {
		Map<Vector<A>, Set<A>> newMap = new HashMap<>(map);
		for (Map.Entry<Vector<A>, Set<A>> e : that.map.entrySet()) {
			newMap.merge(e.getKey(), e.getValue(), CollectionUtil::union);
		}
		return new SimpleSemilinearSet<>(newMap).simplify();
	}

	/**
	 * Builds one linear set with the null tip, whose span is every span element plus each element
	 * with a positive count in some tip; a tip {a:2} with span {b} gives tip 0 with span {a, b}.
	 */
	public SimpleSemilinearSet<A> star() {
		Set<A> newSet = new HashSet<>();
		for (Map.Entry<Vector<A>, Set<A>> e : map.entrySet()) {
			newSet.addAll(e.getValue());
			for (Map.Entry<A, Integer> e2 : e.getKey().getMap().entrySet()) {
				if (e2.getValue() > 0) {
					newSet.add(e2.getKey());
				}
			}
		}
		return new SimpleSemilinearSet<A>(Vector.nullVector(), newSet);
	}

	/**
	 * Get the number of simple linear sets stored in this ALS.
	 */
	public int size() {
		return map.size();
	}

	public boolean isEmpty() {
		return map.isEmpty();
	}

	public Set<Vector<A>> getTips() {
		return map.keySet();
	}

	public Set<A> getSpan(Vector<A> tip) {
		return map.get(tip);
	}

	/**
	 * Span elements print as ≥count*x, others as count*x, or just x when the count is 1; tip {a:1,
	 * b:2} with span {b} prints as {a, ≥2*b}.
	 */
	private static <A> String toString(A x, Entry<Vector<A>, Set<A>> entry) {
		boolean inSpan = entry.getValue().contains(x);
		Integer tip = entry.getKey().get(x);
			if (inSpan)
				return "\u2265" + tip + "*" + x;
			else {
				if (tip == 1)
					return x.toString();
				else
					return tip + "*" + x;
			}
	}

	private List<String> toList() {
		Comparator<A> comp = new StringRepComparator<>();
		// Entries are grouped by the sorted list of elements they mention, and groups are ordered
		// by string form, so the output order does not follow hash order.
		Map<List<A>, List<Entry<Vector<A>, Set<A>>>> mm = new HashMap<>();
		for (Entry<Vector<A>, Set<A>> e : map.entrySet()) {
			List<A> list = new ArrayList<>(CollectionUtil.union(e.getKey().getMap().keySet(), e.getValue()));
			list.sort(comp);
			mm.computeIfAbsent(list, x -> new ArrayList<>()).add(e);
		}
		List<List<A>> keys = new ArrayList<>(mm.keySet());
		keys.sort(new StringRepComparator<>());
		List<String> result = new ArrayList<>();
		for (List<A> l : keys) {
			for (Entry<Vector<A>, Set<A>> e : mm.get(l)) {
				List<String> li = l.stream().map(x -> toString(x, e)).collect(Collectors.toList());
				result.add(CollectionUtil.mkString(li, "{", ", ", "}"));
			}
		}
		return result;
	}

	@Override public String toString() {
		return CollectionUtil.mkString(toList(), "{", ", ", "}");
	}

	/**
	 * True when some linear set holds a vector at or above v, that is, every count of v above a
	 * tip falls on a span element; unlike contains, v may stay below the tip.
	 */
	public boolean covers(Vector<A> v) {
		for (Entry<Vector<A>, Set<A>> e : map.entrySet()) {
			if (covers(e.getKey(), e.getValue(), v))
				return true;
		}
		return false;
	}

	public boolean covers(A v) {
		return covers(new Vector<>(v));
	}

	public Set<Vector<A>> minimumNotCovered(Vector<A> v) {
		Set<Vector<A>> set = null;
		for (Entry<Vector<A>, Set<A>> e : map.entrySet()) {
			Set<Vector<A>> max = minimumNotCovered(e.getKey(), e.getValue(), v);
			if (set == null) {
				set = max;
			} else {
				// Pairwise sup combines the choices of all linear sets; once any linear set
				// contributes no vector, the result stays empty.
				Set<Vector<A>> next = new HashSet<>();
				for (Vector<A> v1 : set)
					for (Vector<A> v2 : max)
						next.add(v1.sup(v2));
				set = next;
			}
		}
		return (set == null) ? Collections.emptySet() : set;
	}

	/**
	 * For tip {a:1} with empty span and v {a:3, b:2}, this yields vectors for a at 2 and b at 1;
	 * an element in the span, or whose tip count already reaches v's, adds nothing.
	 */
	private static <A> Set<Vector<A>> minimumNotCovered(Vector<A> v1, Set<A> set, Vector<A> v2) {
		Set<Vector<A>> col = new HashSet<>();
		for (Entry<A, Integer> e : v2.getMap().entrySet()) {
			A elem = e.getKey();
			if (!set.contains(elem)) {
				int n = v1.get(elem);
				if (n < e.getValue())
					col.add(new Vector<>(n + 1, elem));
			}
		}
		return col;
	}

	private static <A> boolean covers(Vector<A> v1, Set<A> set, Vector<A> v2) {
		for (Entry<A, Integer> e : v2.getMap().entrySet()) {
			A elem = e.getKey();
			if (e.getValue() > v1.get(elem) && !set.contains(elem))
				return false;
		}
		return true;
	}

	public void dump(PrintStream out, String prefix) {
		PrintWriter pw = new PrintWriter(out);
		dump(pw, prefix, "");
		pw.flush();
	}

	public void dump(PrintWriter out, String prefix, String generalPrefix) {
		StringBuilder indent = new StringBuilder();
		// prefix.length() + 1 spaces align continuation lines under the text after the opening
		// brace.
		for (int i = prefix.length(); i >= 0; i--)
			indent.append(' ');
		out.print(generalPrefix);
		out.print(prefix);
		out.print("{");
		boolean newLine = false;
		for (String s : toList()) {
			if (newLine) {
				out.println(",");
				out.print(generalPrefix);
				out.print(indent);
			}
			newLine = true;
			out.print(s);
		}
		out.println("}");
	}

	/**
	 * Maps the elements of all tips and spans with the given function.
	 */
	public <B> SimpleSemilinearSet<B> project(Function<A, B> elemFunc) {
		Map<Vector<B>, Set<B>> newMap = new HashMap<>();
		for (Entry<Vector<A>, Set<A>> e : map.entrySet()) {
			// Tips that map to the same vector share one entry, and their spans are merged.
			Set<B> span = newMap.computeIfAbsent(e.getKey().project(elemFunc), x -> new HashSet<>());
			e.getValue().stream().map(elemFunc).forEach(span::add);
		}
		return new SimpleSemilinearSet<>(newMap);
	}

	public SimpleSemilinearSet<A> filter(Predicate<A> filter) {
		Map<Vector<A>, Set<A>> newMap = new HashMap<>();
		for (Entry<Vector<A>, Set<A>> e : map.entrySet()) {
			Set<A> span = newMap.computeIfAbsent(e.getKey().filter(filter), x -> new HashSet<>());
			e.getValue().stream().filter(filter).forEach(span::add);
		}
		return new SimpleSemilinearSet<>(newMap);
	}

	public Vector<A> inf() {
		return Vector.inf(map.keySet());
	}

	public boolean satisfies(Predicate<A> predicate) {
		for (Entry<Vector<A>, Set<A>> entry : map.entrySet()) {
			if (entry.getKey().satisfies(predicate) || entry.getValue().stream().anyMatch(predicate))
				return true;
		}
		return false;
	}

	/**
	 * True when entry1's linear set lies inside entry2's: entry2's tip is below entry1's, entry2's
	 * span contains entry1's span, and the tip difference falls on entry2's span. Example: tip
	 * {a:1} with span {a, b} contains tip {a:3, b:1} with span {b}. The identity test keeps an
	 * entry from removing itself.
	 */
	private static <A> boolean check(Map.Entry<Vector<A>, Set<A>> entry1, Map.Entry<Vector<A>, Set<A>> entry2) {
		Vector<A> v1 = entry1.getKey();
		Vector<A> v2 = entry2.getKey();
		if (v1 == v2)
			return false;
		Set<A> set1 = entry1.getValue();
		Set<A> set2 = entry2.getValue();
		return v2.leq(v1) && set2.containsAll(set1) && covers(v2, set2, v1);
	}

	public SimpleSemilinearSet<A> simplify() {
		// Beyond ten linear sets, simplifyBig groups tips by span first.
		if (map.size() > 10)
			return simplifyBig();
		Set<Map.Entry<Vector<A>, Set<A>>> entrySet = map.entrySet();
		Map<Vector<A>, Set<A>> newMap = new HashMap<>();
		// Keeps each entry that no other entry contains, as judged by check.
		entrySet.stream().filter(e1 -> entrySet.parallelStream().noneMatch(e2 -> check(e1, e2))).forEach(e -> newMap.put(e.getKey(), e.getValue()));
		if (map.size() > 1000 && Debug.test(Debug.Facility.PARIKH, 15))
			System.out.printf("simplified reduced ALS from %d to %d elements.\n", map.size(), newMap.size());
		return new SimpleSemilinearSet<>(newMap);
	}

	private SimpleSemilinearSet<A> simplifyBig() {
		Set<Map.Entry<Vector<A>, Set<A>>> entrySet = map.entrySet();
		// Equal spans share one group, so the tips sharing a span are compared as a batch.
		Map<Set<A>, List<Vector<A>>> spanMap = new HashMap<>();
		for (Map.Entry<Vector<A>, Set<A>> entry : entrySet) {
			Set<A> span = entry.getValue();
			spanMap.computeIfAbsent(span, x -> new ArrayList<>()).add(entry.getKey());
		}
		Set<Entry<Set<A>, List<Vector<A>>>> spanEntrySet = spanMap.entrySet();
		if (Debug.test(Debug.Facility.PARIKH, 15)) {
			int max = 0;
			for (List<?> l : spanMap.values())
				max = Math.max(max, l.size());
			System.out.printf("ALS with %d elements, %d span sets, the largest has %d elements\n", map.size(), spanMap.size(), max);
		}

		Map<Vector<A>, Set<A>> newMap = new HashMap<>();
		for (Map.Entry<Set<A>, List<Vector<A>>> se1 : spanEntrySet) {
			Set<A> set1 = se1.getKey();
			// All tips of set1 are added first, then removed if any tip of a span including set1
			// lies below them and covers them, as in check.
			se1.getValue().forEach(v -> newMap.put(v, set1));
			for (Map.Entry<Set<A>, List<Vector<A>>> se2 : spanEntrySet) {
				Set<A> set2 = se2.getKey();
				// only compare span sets if set1 is a subset of set2.
				if (set1 != set2 && !set2.containsAll(set1))
					continue;
				// a tip covered by a tip of any such span set is dropped
				se1.getValue().stream().filter(v1 -> se2.getValue().parallelStream().anyMatch(v2 -> v1 != v2 && v2.leq(v1) && covers(v2, set2, v1))).forEach(v -> {
					newMap.remove(v);
				});
			}
		}

		if (Debug.test(Debug.Facility.PARIKH, 15))
			System.out.printf("simplified reduced ALS from %d to %d elements.\n", map.size(), newMap.size());
		return new SimpleSemilinearSet<>(newMap);
	}

	/**
	 * Creates a new als with the same tip vectors and empty span sets.
	 */
	public SimpleSemilinearSet<A> withoutSpan() {
		Map<Vector<A>, Set<A>> newMap = map.keySet().stream().collect(Collectors.toMap(x -> x, y -> Collections.emptySet()));
		return new SimpleSemilinearSet<>(newMap);
	}

	/**
	 * Decides whether two linear sets share a vector by testing the componentwise maximum of their
	 * tips: where tip1 is larger, span2 must allow the excess, and where tip2 is larger, span1
	 * must. Any common vector is at least both tips, so if the maximum fails, no vector passes.
	 */
	private static <A> boolean haveCommonElement(Map.Entry<Vector<A>, Set<A>> entry1, Map.Entry<Vector<A>, Set<A>> entry2) {
		Vector<A> v1 = entry1.getKey();
		Set<A> set1 = entry1.getValue();
		Vector<A> v2 = entry2.getKey();
		Set<A> set2 = entry2.getValue();
		for (Entry<A, Integer> e1 : v1.getMap().entrySet()) {
			A elem = e1.getKey();
			int n1 = e1.getValue();
			int n2 = v2.get(elem);
			if (n1 > n2 && !set2.contains(elem) || n1 < n2 && !set1.contains(elem))
				return false;
		}
		// Elements absent from tip1 are checked here, since the first loop visits only tip1's
		// keys.
		for (Entry<A, Integer> e2 : v2.getMap().entrySet()) {
			A elem = e2.getKey();
			int n1 = v1.get(elem);
			int n2 = e2.getValue();
			if (n1 == 0 && n2 > 0 && !set1.contains(elem))
				return false;
		}
		return true;
	}

	public boolean disjoint(SimpleSemilinearSet<A> other) {
		return map.entrySet().parallelStream()
			.noneMatch(e1 -> other.map.entrySet().parallelStream()
					.anyMatch(e2 -> haveCommonElement(e1, e2))
					);
	}

	public Vector<A> commonElement(SimpleSemilinearSet<A> other) {
		for (Map.Entry<Vector<A>, Set<A>> entry1 : map.entrySet()) {
			for (Map.Entry<Vector<A>, Set<A>> entry2 : other.map.entrySet()) {
				// The vector returned is the sup of the two tips; null means no pair of linear
				// sets intersects.
				if (haveCommonElement(entry1, entry2))
					return entry1.getKey().sup(entry2.getKey());
			}
		}
		return null;
	}

	public boolean contains(Vector<A> v) {
		for (Map.Entry<Vector<A>, Set<A>> entry : map.entrySet()) {
			if (contains(entry.getKey(), entry.getValue(), v))
				return true;
		}
		return false;
	}

	/**
	 * For tip {a:1, b:2} with span {a}, v {a:4, b:2} is contained, while v {a:4} passes the first
	 * loop and fails the second on b.
	 */
	private static <A> boolean contains(Vector<A> tip, Set<A> span, Vector<A> v) {
		// each element must reach the tip value, any excess must be in the span set
		for (Entry<A, Integer> entry : v.getMap().entrySet()) {
			A elem = entry.getKey();
			int elemVal = entry.getValue();
			int tipVal = tip.get(elem);
			if (elemVal < tipVal)
				return false;
			if (elemVal > tipVal && !span.contains(elem))
				return false;
		}
		// finally check if some symbols of the tip are not included
		for (Entry<A, Integer> entry : tip.getMap().entrySet()) {
			A elem = entry.getKey();
			int tipVal = entry.getValue();
			int elemVal = v.get(elem);
			if (elemVal < tipVal)
				return false;
		}
		return true;
	}
}
