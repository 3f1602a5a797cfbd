package de.gardalix.inf2.grappa.util.algorithm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An {@link ItemDistributor} that hands each mapping on as the items per bucket:
 * every bucket is in the map, with an empty list where no item went.
 */
public abstract class ItemDistributorByBucket<A, B> extends ItemDistributor<A, B> {
	private final Collection<B> buckets;

	public ItemDistributorByBucket(Collection<A> items, Collection<B> buckets) {
		super(items, buckets);
		this.buckets = buckets;
	}

	/** called for each mapping, with the items of each bucket */
	protected abstract void forEachBucketMapping(Map<B, List<A>> byBucket);

	@Override
	protected final void forEachMapping(Map<A, B> mapping) {
		Map<B, List<A>> byBucket = new LinkedHashMap<>();
		for (B b : buckets)
			byBucket.put(b, new ArrayList<>());
		mapping.forEach((a, b) -> byBucket.get(b).add(a));
		forEachBucketMapping(byBucket);
	}
}
