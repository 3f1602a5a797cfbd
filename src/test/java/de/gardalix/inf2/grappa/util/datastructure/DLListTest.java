/*
 * Checks the doubly linked list whose addWithNode returns a handle that can unlink its element
 * from outside the list. The handles are used both during a for-each loop and after a clear.
 */
package de.gardalix.inf2.grappa.util.datastructure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.jupiter.api.Test;

class DLListTest {

	@Test
	void unlinkWhileIterating() {
		DLList<Integer> l = new DLList<>();
		List<DLList.Node<Integer>> handles = new ArrayList<>();
		for (int i = 0; i < 6; i++)
			handles.add(l.addWithNode(i));
		List<Integer> seen = new ArrayList<>();
		for (Integer i : l) {
			seen.add(i);
			if (i == 1) {
				handles.get(1).unlink(); // the current element
				handles.get(2).unlink(); // the next one
			}
			if (i == 3)
				handles.get(3).unlink();
		}
		// While 1 is the current element, both 1 and 2 are unlinked, and iteration continues at 3.
		// Then 3 unlinks itself, and 4 and 5 are still visited.
		assertEquals(List.of(0, 1, 3, 4, 5), seen);
		assertEquals(List.of(0, 4, 5), new ArrayList<>(l));
		assertEquals(3, l.size());
		// An unlinked handle reports no owner, while a handle that is still linked reports its
		// list.
		assertNull(handles.get(1).getOwner());
		assertSame(l, handles.get(4).getOwner());

		Iterator<Integer> it = l.iterator();
		it.next();
		// Removing through the iterator drops 0, so 4 becomes the first element.
		it.remove();
		assertEquals((Integer) 4, l.getFirst());
		assertEquals(2, l.size());
	}

	@Test
	void clearDetachesHandles() {
		DLList<String> l = new DLList<>();
		DLList.Node<String> a = l.addWithNode("a");
		l.addWithNode("b");
		l.clear();
		assertNull(l.getFirst());
		assertNull(a.getOwner());
		a.unlink(); // a stale handle leaves the list alone
		l.addWithNode("c");
		// The stale unlink changed nothing, so the list holds only the newly added "c".
		assertEquals(1, l.size());
		assertEquals(List.of("c"), new ArrayList<>(l));
	}
}
