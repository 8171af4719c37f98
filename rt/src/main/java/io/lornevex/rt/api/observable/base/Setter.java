/*
 * Minimal write-only access that replaces a value of type T.
 */
package io.lornevex.rt.api.observable.base;

public interface Setter<T> {
	
	void set(T value);
	
}
