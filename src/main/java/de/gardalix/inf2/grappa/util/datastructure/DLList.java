package de.gardalix.inf2.grappa.util.datastructure;

import java.util.AbstractCollection;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A doubly linked list whose elements are removed in O(1) through the handle that
 * {@link #addWithNode(Object)} returns. Iteration survives unlinking any element,
 * the current one included.
 */
public class DLList<E> extends AbstractCollection<E> {
	private final Node<E> head = new Node<>(this, null);
	private int size;

	public DLList() {
		head.prev = head;
		head.next = head;
	}

	/** Appends {@code e} and returns its handle. */
	public Node<E> addWithNode(E e) {
		Node<E> n = new Node<>(this, e);
		n.prev = head.prev;
		n.next = head;
		head.prev.next = n;
		head.prev = n;
		size++;
		return n;
	}

	/** the first element, or null if the list is empty */
	public E getFirst() {
		return head.next == head ? null : head.next.value;
	}

	/** Empties the list; the handles of its elements become unlinked. */
	@Override
	public void clear() {
		for (Node<E> n = head.next; n != head; n = n.next)
			n.owner = null;
		head.prev = head;
		head.next = head;
		size = 0;
	}

	@Override
	public int size() {
		return size;
	}

	@Override
	public Iterator<E> iterator() {
		return new Iterator<E>() {
			private Node<E> cur = head;

			private Node<E> following() {
				// an unlinked node keeps its next pointer, so the walk reaches the list again
				Node<E> n = cur.next;
				while (n != head && n.owner == null)
					n = n.next;
				return n;
			}

			@Override
			public boolean hasNext() {
				return following() != head;
			}

			@Override
			public E next() {
				Node<E> n = following();
				if (n == head)
					throw new NoSuchElementException();
				cur = n;
				return n.value;
			}

			@Override
			public void remove() {
				if (cur == head || cur.owner == null)
					throw new IllegalStateException();
				cur.unlink();
			}
		};
	}

	/** The handle of an element in a {@link DLList}. */
	public static class Node<E> {
		private DLList<E> owner;
		private final E value;
		private Node<E> prev, next;

		private Node(DLList<E> owner, E value) {
			this.owner = owner;
			this.value = value;
		}

		/** the list holding this node, null once unlinked */
		public DLList<E> getOwner() {
			return owner;
		}

		/** Removes this node from its list; does nothing if it is unlinked already. */
		public void unlink() {
			if (owner == null)
				return;
			prev.next = next;
			next.prev = prev;
			owner.size--;
			owner = null;
		}
	}
}
