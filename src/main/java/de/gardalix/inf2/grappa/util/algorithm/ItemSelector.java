package de.gardalix.inf2.grappa.util.algorithm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Enumerates the selections of items by targets: each item goes to any set of targets it
 * {@link #fits}; if the selection is mandatory, to at least one. {@link #forEachSelection}
 * gets the items per target, every target with a list (empty where it selects none).
 */
public abstract class ItemSelector<A, B> {
	private final boolean mandatory;
	private final List<A> items;
	private final List<B> targets;
	private final Map<B, List<A>> selection = new LinkedHashMap<>();

	public ItemSelector(boolean mandatory, Collection<A> items, Collection<B> targets) {
		this.mandatory = mandatory;
		this.items = new ArrayList<>(items);
		this.targets = new ArrayList<>(targets);
		for (B b : targets)
			selection.put(b, new ArrayList<>());
	}

	protected abstract boolean fits(A item, B target);

	protected abstract void forEachSelection(Map<B, List<A>> selection);

	public void findAllSelections() {
		select(0, 0, false);
	}

	/** decides whether target {@code t} selects item {@code i}; {@code taken}: some target did */
	private void select(int i, int t, boolean taken) {
		if (i == items.size()) {
			Map<B, List<A>> copy = new LinkedHashMap<>();
			selection.forEach((b, l) -> copy.put(b, new ArrayList<>(l)));
			forEachSelection(copy);
		} else if (t == targets.size()) {
			if (taken || !mandatory)
				select(i + 1, 0, false);
		} else {
			A item = items.get(i);
			B target = targets.get(t);
			if (fits(item, target)) {
				List<A> l = selection.get(target);
				l.add(item);
				select(i, t + 1, true);
				l.remove(l.size() - 1);
			}
			select(i, t + 1, taken);
		}
	}
}
