package de.gardalix.inf2.grappa.util.datastructure;

import java.util.Collections;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;

/**
 * An equivalence relation with one representative per class.
 * Elements outside the domain form singleton classes.
 */
public interface EqRel<E> {
	boolean test(E a, E b);

	<F> EqRel<F> map(Function<E, F> f);

	E getRep(E a);

	boolean isTrivial();

	Set<Set<E>> getEqClasses();

	Set<E> domain();

	EqRel<E> copy();

	Set<E> getEqClass(E a);

	/** The identity relation: one shared immutable instance. */
	@SuppressWarnings("unchecked")
	static <E> EqRel<E> fineEqRel() {
		return (EqRel<E>) FineEqRel.INSTANCE;
	}
}

/** The identity relation, shared by {@link EqRel#fineEqRel()}. */
final class FineEqRel implements EqRel<Object> {
	static final FineEqRel INSTANCE = new FineEqRel();

	private FineEqRel() {}

	@Override public boolean test(Object a, Object b) { return Objects.equals(a, b); }
	@Override public <F> EqRel<F> map(Function<Object, F> f) { return EqRel.fineEqRel(); }
	@Override public Object getRep(Object a) { return a; }
	@Override public boolean isTrivial() { return true; }
	@Override public Set<Set<Object>> getEqClasses() { return Collections.emptySet(); }
	@Override public Set<Object> domain() { return Collections.emptySet(); }
	@Override public EqRel<Object> copy() { return this; }
	@Override public Set<Object> getEqClass(Object a) { return Collections.singleton(a); }
	@Override public String toString() { return "{}"; }
}
