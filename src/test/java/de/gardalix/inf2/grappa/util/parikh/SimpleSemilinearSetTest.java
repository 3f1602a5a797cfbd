/*
 * Builds a union of eleven single-point sets a^1 through a^11 and checks that all of them are
 * kept. It then checks that adding a* collapses them into one entry, with the null vector as tip
 * and span {a}.
 */
package de.gardalix.inf2.grappa.util.parikh;

import de.gardalix.inf2.grappa.util.datastructure.Vector;
import org.junit.jupiter.api.Test;

import java.util.Collections;

import static org.junit.jupiter.api.Assertions.*;

class SimpleSemilinearSetTest {

	@Test
	void unionOfMoreThanTenTipsDropsThoseCoveredByAWiderSpan() {
		SimpleSemilinearSet<String> tips = SimpleSemilinearSet.empty();
		for (int n = 1; n <= 11; n++)
			tips = tips.union(new SimpleSemilinearSet<>(new Vector<>(n, "a"), Collections.emptySet()));
		assertEquals(11, tips.size());
		// a* covers every a^n
		SimpleSemilinearSet<String> all = tips.union(new SimpleSemilinearSet<>(Vector.nullVector(), Collections.singleton("a")));
		// a* covers every a^n, so all eleven tips are dropped.
		assertEquals(Collections.singleton(Vector.nullVector()), all.getTips());
		assertEquals(Collections.singleton("a"), all.getSpan(Vector.nullVector()));
	}
}
