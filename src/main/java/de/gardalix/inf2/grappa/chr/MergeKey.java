package de.gardalix.inf2.grappa.chr;

import de.gardalix.inf2.grappa.util.datastructure.BasicEqRel;
import de.gardalix.inf2.grappa.util.datastructure.EqRel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The joined arms of an edge: {@code mergeMap[i]} is the smallest arm whose
 * node is the node at arm {@code i} or merged with it; arms with
 * {@code mergeMap[i] == i} are kept by a replacement.
 */
class MergeKey {
	final EdgeLabel label;
	final int[] mergeMap;

	/** The key of the lhs of {@code r}. */
	MergeKey(Rule r) {
		this(r.getLhs(), r);
	}

	/** The key of edge {@code e} of rule {@code r}. */
	MergeKey(Edge e, Rule r) {
		this(e.getLabel(), mergeMap(e.getNodes(), r.getMerging()));
	}

	private MergeKey(EdgeLabel label, int[] mergeMap) {
		this.label = label;
		this.mergeMap = mergeMap;
	}

	private static int[] mergeMap(List<Node> nodes, EqRel<Node> merging) {
		int[] map = new int[nodes.size()];
		for (int i = 0; i < map.length; i++) {
			int j = 0;
			while (!merging.test(nodes.get(j), nodes.get(i)))
				j++;
			map[i] = j;
		}
		return map;
	}

	boolean needsReplacing() {
		for (int i = 0; i < mergeMap.length; i++)
			if (mergeMap[i] != i)
				return true;
		return false;
	}

	/** Merges the nodes at joined arms. */
	void merge(List<Node> nodes, BasicEqRel<Node> merging) {
		for (int i = 0; i < mergeMap.length; i++)
			if (mergeMap[i] != i)
				merging.union(nodes.get(mergeMap[i]), nodes.get(i));
	}

	/**
	 * @return this key, which is a key of the replacement label of {@code prev},
	 *         expressed in terms of the label that {@code prev} replaces
	 */
	MergeKey after(MergeKey prev) {
		List<Integer> kept = new ArrayList<>();
		for (int i = 0; i < prev.mergeMap.length; i++)
			if (prev.mergeMap[i] == i)
				kept.add(i);
		int[] map = new int[prev.mergeMap.length];
		for (int i = 0; i < map.length; i++)
			map[i] = kept.get(mergeMap[kept.indexOf(prev.mergeMap[i])]);
		return new MergeKey(prev.label, map);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof MergeKey && ((MergeKey) o).label == label
				&& Arrays.equals(((MergeKey) o).mergeMap, mergeMap);
	}

	@Override
	public int hashCode() {
		return 31 * label.hashCode() + Arrays.hashCode(mergeMap);
	}

	@Override
	public String toString() {
		return label + Arrays.toString(mergeMap).replace(" ", "");
	}
}
