/*
 * Exercises three enumerators by subclassing them with a fits predicate and a callback that
 * collects each result. ItemDistributor yields total and partial maps from items to targets.
 * ItemDistributorByBucket groups items into named buckets. ItemSelector assigns each item to a set
 * of targets.
 */
package de.gardalix.inf2.grappa.util.algorithm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class ItemDistributorTest {

	/** injective mappings of items to targets with the same first letter */
	private static List<Map<String, String>> mappings(ItemDistributor.MappingKind kind) {
		List<Map<String, String>> found = new ArrayList<>();
		// Requiring the target to be absent from the values of the current assignment keeps maps
		// injective. As a result, a1 and a2 share aX and aY, and b1 can only take bX.
		new ItemDistributor<String, String>(List.of("a1", "a2", "b1"), List.of("aX", "aY", "bX")) {
			@Override
			protected boolean fits(String item, String target, Map<String, String> as) {
				return item.charAt(0) == target.charAt(0) && !as.containsValue(target);
			}

			@Override
			protected void forEachMapping(Map<String, String> mapping) {
				found.add(mapping);
			}
		}.findMappings(kind);
		return found;
	}

	@Test
	void totalAndPartialMappings() {
		// In a total map, a1 and a2 take aX and aY in either order, and b1 must take bX, so there
		// are exactly 2 maps.
		assertEquals(Set.of(Map.of("a1", "aX", "a2", "aY", "b1", "bX"),
				Map.of("a1", "aY", "a2", "aX", "b1", "bX")),
				Set.copyOf(mappings(ItemDistributor.MappingKind.TOTAL)));
		// the a's: 7 injective partial maps into {aX,aY}; b1: mapped or not
		List<Map<String, String>> partial = mappings(ItemDistributor.MappingKind.PARTIAL);
		// The a's contribute 1 empty map, plus 2 maps of a1 alone, plus 2 of a2 alone, plus 2 of
		// both, giving 7. Doubling for b1 mapped or unmapped gives 14.
		assertEquals(14, partial.size());
		// Any duplicate map would shrink the set below the list's size.
		assertEquals(14, Set.copyOf(partial).size());
		assertEquals(true, partial.contains(Map.of()));
	}

	@Test
	void bucketMappingsListEveryBucket() {
		List<Map<String, List<Integer>>> found = new ArrayList<>();
		new ItemDistributorByBucket<Integer, String>(List.of(1, 2), List.of("odd", "even", "none")) {
			@Override
			protected boolean fits(Integer item, String bucket, Map<Integer, String> as) {
				return !bucket.equals("none");
			}

			@Override
			protected void forEachBucketMapping(Map<String, List<Integer>> byBucket) {
				found.add(byBucket);
			}
		}.findTotalMappings();
		// Each of the two items can go to "odd" or "even", giving 2 × 2 = 4 groupings.
		assertEquals(4, found.size());
		// The first grouping places both items in the first fitting bucket. Buckets that receive
		// no item still appear as empty lists, which the loop below checks for every grouping.
		assertEquals(Map.of("odd", List.of(1, 2), "even", List.of(), "none", List.of()), found.get(0));
		for (Map<String, List<Integer>> m : found)
			assertEquals(Set.of("odd", "even", "none"), m.keySet());
	}

	private static Set<Map<String, List<Integer>>> selections(boolean mandatory, List<Integer> items) {
		Set<Map<String, List<Integer>>> found = new java.util.HashSet<>();
		new ItemSelector<Integer, String>(mandatory, items, List.of("p", "q")) {
			@Override
			protected boolean fits(Integer item, String target) {
				return item != 3 || target.equals("q");
			}

			@Override
			protected void forEachSelection(Map<String, List<Integer>> selection) {
				found.add(selection);
			}
		}.findAllSelections();
		return found;
	}

	@Test
	void selections() {
		// item 1 goes to any subset of {p,q}, item 3 only to q
		assertEquals(8, selections(false, List.of(1, 3)).size());
		// The three expected results match each item landing in at least one fitting target: item
		// 1 in {p}, {q} or {p,q}, and item 3 only in q.
		Set<Map<String, List<Integer>>> mandatory = selections(true, List.of(1, 3));
		assertEquals(3, mandatory.size());
		assertEquals(true, mandatory.contains(Map.of("p", List.of(1), "q", List.of(3))));
		assertEquals(true, mandatory.contains(Map.of("p", List.of(1), "q", List.of(1, 3))));
		// With no items there is still exactly one selection, with every target listed and empty.
		assertEquals(Set.of(Map.of("p", List.of(), "q", List.of())), selections(false, List.of()));
	}
}
