/*
 * Keeps items in a plain ArrayList and, once each mutating method has changed it, calls every
 * ListListener with the item or index; a bad index throws from the list before any listener runs.
 */
package io.lornevex.rt.api.observable.list;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A list whose changes are reported to its list listeners, one call per operation.
 */
public class ObservableList<T> {
	private final List<T> list = new ArrayList<>();

	/**
	 * Copy-on-write, so a listener added during a notification cannot break that loop.
	 */
	private final List<ListListener<T>> listeners = new CopyOnWriteArrayList<>();

	/**
	 * Returns the list itself, not a copy.
	 */
	public List<T> getList() {
		// Edits made through this reference notify no listener.
		return list;
	}

	public void addListListener(ListListener<T> listener) {
		listeners.add(listener);
	}

	public void add(T item) {
		list.add(item);
		for (ListListener<T> l : listeners) {
			l.onAdd(item);
		}
	}

	public void add(int index, T item) {
		list.add(index, item);
		for (ListListener<T> l : listeners) {
			l.onAdd(item, index);
		}
	}

	public void clear() {
		list.clear();
		for (ListListener<T> l : listeners) {
			l.onClear();
		}
	}

	public void set(int index, T item) {
		list.set(index, item);
		for (ListListener<T> l : listeners) {
			l.onReplace(item, index);
		}
	}

	public void remove(int index) {
		list.remove(index);
		for (ListListener<T> l : listeners) {
			l.onRemove(index);
		}
	}
}
