/*
 * A readable value that also lets callers add or remove change listeners.
 */
package io.lornevex.rt.api.observable.base;

public interface ObservableGetter<T> extends Getter<T>, ListenerManager<T> {

}
