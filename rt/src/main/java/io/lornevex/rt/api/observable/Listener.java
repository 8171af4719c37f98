/*
 * Single-callback change listener that is handed both the previous and the new value.
 */
package io.lornevex.rt.api.observable;

public interface Listener<T> {
	void onChange(T oldValue, T newValue);
}
