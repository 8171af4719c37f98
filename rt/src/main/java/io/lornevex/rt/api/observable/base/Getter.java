/*
 * Minimal read-only access to a value of type T.
 */
package io.lornevex.rt.api.observable.base;

public interface Getter<T> {
	T get();
}
