package io.lornevex.rt.api.observable.base;

import io.lornevex.rt.api.observable.Listener;

/**
 * Computed keeps its listeners in a set, so adding the same listener twice has no effect there.
 */
public interface ListenerManager<T> {
	/**
	 * Adds a new listener to this observable. When the value of the observable
	 * changes, the listener is executed.
	 * 
	 * @param listener The listener to execute
	 */
	void addListener(Listener<T> listener);

	/**
	 * Removes the specified listener from this observable.
	 * 
	 * @param listener The listener to remove
	 */
	void removeListener(Listener<T> listener);
}
