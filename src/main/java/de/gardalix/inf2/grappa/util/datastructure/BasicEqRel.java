/*
 * Keeps an equivalence relation as a lazily created union-find forest. Until union joins two
 * unequal elements, nfMap stays null and every element is alone in its class, with itself as
 * representative. union links class roots. getRep and test reach a root through getNF, and that
 * root holds both the class set and the representative.
 */
package de.gardalix.inf2.grappa.util.datastructure;

import de.gardalix.inf2.grappa.util.CollectionUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;

/**
 * A simple, easy to use, but somewhat memory consuming equivalence relation.
 * It is easy to use, as we don't need a universe, and memory is only consumed,
 * once it is a non trivial relation.
 */
public class BasicEqRel<E> implements EqRel<E> {
	/**
	 * Null while the relation is trivial; otherwise maps each element ever united to a node whose
	 * root, found by getNF, carries its class.
	 */
	private Map<E, Node> nfMap;

	public BasicEqRel() {}

	public BasicEqRel(EqRel<E> other) {
		for (E el : other.domain()) {
			// setRep after union is needed because union keeps the root rep of an existing class,
			// which need not be the other relation's representative.
			union(el, other.getRep(el));
			setRep(other.getRep(el));
		}
	}

	public <F> BasicEqRel(EqRel<F> other, Function<F, E> f) {
		for (F el : other.domain()) {
			union(f.apply(el), f.apply(other.getRep(el)));
			setRep(f.apply(other.getRep(el)));
		}
	}

	@Override
	public boolean test(E a, E b) {
		return (a == b || Objects.equals(getRep(a), getRep(b)));
	}

	@Override
	public <F> EqRel<F> map(Function<E, F> f) {
		return new BasicEqRel<>(this, f);
	}

	@Override
	public E getRep(E a) {
		if (nfMap == null)
			return a;
		Node nf = nfMap.get(a);
		return (nf == null) ? a : nf.getNF().rep;
	}

	// sets the rep of a if a is in the domain.
	public void setRep(E a) {
		if (nfMap != null) {
			Node nf = nfMap.get(a);
			if (nf != null)
				nf.getNF().rep = a;
		}
	}

	public void union(E a, E b) {
		if (Objects.equals(a, b))
			return;
		if (nfMap == null)
			nfMap = new HashMap<>();
		Node nodeA = nfMap.get(a);
		Node nodeB = nfMap.get(b);
		if (nodeA == null) {
			if (nodeB == null) {
				Node nf = new Node(a);
				nf.eqClass.add(a);
				nf.eqClass.add(b);
				nfMap.put(a, nf);
				nfMap.put(b, nf);
			} else {
				Node nfB = nodeB.getNF();
				nfB.eqClass.add(a);
				nfMap.put(a, nfB);
			}
		} else {
			if (nodeB == null) {
				Node nfA = nodeA.getNF();
				nfA.eqClass.add(b);
				nfMap.put(b, nfA);
			} else if (nodeA != nodeB) {
				// A's root is linked under B's root, so the merged class keeps B's representative:
				// after union(x,y), union(z,w), union(x,z) the class {x,y,z,w} has rep z. Nodes of
				// A's old members stay in nfMap and reach the new root through ptr.
				Node nfA = nodeA.getNF();
				Node nfB = nodeB.getNF();
				if (nfA != nfB) {
					nfA.ptr = nfB;
					nfB.eqClass.addAll(nfA.eqClass);
					nfA.eqClass = null;
				}
			}
		}
	}

	@Override
	public boolean isTrivial() {
		return (nfMap == null);
	}

	@Override
	public Set<Set<E>> getEqClasses() {
		if (nfMap == null)
			return Collections.emptySet();
		Set<Set<E>> eqClasses = new HashSet<>();
		for (Node n : nfMap.values()) {
			// Only roots have a null ptr; several keys share one root, and the HashSet drops the
			// repeats. The sets returned are the roots' own sets, not copies.
			if (n.ptr == null)
				eqClasses.add(n.eqClass);
		}
		return eqClasses;
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		b.append("{");
		boolean first = true;
		for (Set<E> eqClass : getEqClasses()) {
			if (!first)
				b.append(", ");
			first = false;
			CollectionUtil.addString(b, eqClass, "{", ", ", "}");
			b.append(" \u2192 ");
			b.append(getRep(eqClass.iterator().next()));
		}
		b.append("}");
		return b.toString();
	}

	private class Node {
		private Node ptr;
		private E rep;
		private Set<E> eqClass = new HashSet<>();

		Node(E a) { rep = a; }

		Node getNF() {
			Node cur = this;
			while (cur.ptr != null && cur != cur.ptr)
				cur = cur.ptr;
			// A node pointing to itself stops the walk and raises the exception.
			if (cur == cur.ptr)
				throw new RuntimeException("Cyclic pointer chain");
			return cur;
		}
	}

	@Override public Set<E> domain() {
		return (nfMap == null) ? Collections.emptySet() : nfMap.keySet();
	}
	@Override public EqRel<E> copy() { return new BasicEqRel<>(this); }
	@Override public Set<E> getEqClass(E a) {
		if (nfMap == null)
			return Collections.singleton(a);
		Node nf = nfMap.get(a);
		if (nf == null)
			return Collections.singleton(a);
		else
			return Collections.unmodifiableSet(nf.getNF().eqClass);
	}
}
