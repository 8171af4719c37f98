package io.lornevex.rt.api.observable.computed;

/**
 * Reads not made through the accessor are not tracked and never trigger a recompute.
 */
public interface ComputedValue<T> {
	/**
	 * The observable accessor should be used in this method to get the values of
	 * all observables which are used in this computation. It is only through the
	 * accessor that listeners are added automatically.
	 *
	 * @param accessor to subscribe to changes and get the actual values from.
	 *
	 * @return The computed value of type T
	 */
	T compute(ObservableAccessor accessor);
}
