/*
 * Reads an ObservableGetter's value; Computed's implementation also subscribes to it during the
 * first compute.
 */
package io.lornevex.rt.api.observable.computed;

import io.lornevex.rt.api.observable.base.ObservableGetter;

public interface ObservableAccessor {
	<T> T get(ObservableGetter<T> getter);
}
