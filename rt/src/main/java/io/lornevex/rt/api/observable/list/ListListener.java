/*
 * Callbacks for list edits: add with or without an index, clear, replace at an index, and remove
 * by index.
 */
package io.lornevex.rt.api.observable.list;

public interface ListListener<T> {
	void onAdd(T object);

	void onAdd(T object, int index);

	void onClear();

	void onReplace(T object, int index);

	void onRemove(int index);
}
