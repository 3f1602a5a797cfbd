package de.gardalix.inf2.grappa.util.algorithm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Enumerates the mappings of items to targets: each item is assigned, in iteration order, to
 * one target it {@link #fits} (or, for partial mappings, to none), and
 * {@link #forEachMapping} runs once per complete mapping.
 */
public abstract class ItemDistributor<A, B> {
	public enum MappingKind {
		TOTAL, PARTIAL
	}

	private final List<A> items;
	private final List<B> targets;
	private final Map<A, B> assignment = new LinkedHashMap<>();

	public ItemDistributor(Collection<A> items, Collection<B> targets) {
		this.items = new ArrayList<>(items);
		this.targets = new ArrayList<>(targets);
	}

	/** whether {@code item} may go to {@code target}, given the assignment of the items before */
	protected abstract boolean fits(A item, B target, Map<A, B> assignmentSoFar);

	/** called for each mapping; it holds the mapped items only */
	protected abstract void forEachMapping(Map<A, B> mapping);

	public void findTotalMappings() {
		findMappings(MappingKind.TOTAL);
	}

	public void findPartialMappings() {
		findMappings(MappingKind.PARTIAL);
	}

	public void findMappings(MappingKind kind) {
		distribute(0, kind);
	}

	private void distribute(int i, MappingKind kind) {
		if (i == items.size()) {
			forEachMapping(new LinkedHashMap<>(assignment));
			return;
		}
		A item = items.get(i);
		for (B target : targets) {
			if (fits(item, target, assignment)) {
				assignment.put(item, target);
				distribute(i + 1, kind);
				assignment.remove(item);
			}
		}
		if (kind == MappingKind.PARTIAL)
			distribute(i + 1, kind);
	}
}
