/*
 * Combines writing a value with reading it and managing its change listeners.
 */
package io.lornevex.rt.api.observable.base;

public interface BasicObservable<T> extends Setter<T>, ObservableGetter<T> {

}
