package io.lornevex.rt.api.observable.computed;

import io.lornevex.rt.api.observable.Listener;
import io.lornevex.rt.api.observable.base.ObservableGetter;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The Computed class is an observable whose value is deduced by executing a
 * ComputedValue ("compute function"). Based on which values are accessed
 * through the compute function on its first run, the computed value adds
 * itself as a listener to those underlying observables. The recompute occurs
 * when an underlying observable is changed.
 *
 * @param <T> the type of the returned result
 */
public class Computed<T> implements ObservableAccessor, Listener<Object>, ObservableGetter<T> {
	private final ComputedValue<T> cv;

	private T value;

	public Computed(ComputedValue<T> cv) {
		this.cv = cv;
		// The first computation runs here. Field initializers have already run, so listeners
		// exists and registerObservables is true.
		recompute();
	}

	private boolean registerObservables = true;

	@Override
	public T get() {
		return value;
	}

	private void recompute() {
		T oldValue = this.value;
		this.value = cv.compute(this);
		// Only the first run subscribes. A dependency read only on a later run, such as one in a
		// branch not taken at first, is never tracked.
		this.registerObservables = false;
		for (Listener<T> l : listeners) {
			l.onChange(oldValue, this.value);
		}
	}

	@Override
	public <V> V get(ObservableGetter<V> getter) {
		if (registerObservables) {
			// The unchecked cast lets this Listener<Object> register on an observable of any value
			// type.
			getter.addListener((Listener<V>) this);
		}
		return getter.get();
	}

	@Override
	public void onChange(Object oldValue, Object newValue) {
		// Any dependency change causes a full recompute, and listeners are notified even when the
		// value stays the same.
		recompute();
	}

	/**
	 * The copy-on-write set lets listeners be added or removed while recompute is iterating over
	 * them.
	 */
	private Set<Listener<T>> listeners = new CopyOnWriteArraySet<>();

	@Override
	public void addListener(Listener<T> listener) {
		listeners.add(listener);
	}

	@Override
	public void removeListener(Listener<T> listener) {
		listeners.remove(listener);
	}

	@Override
	public String toString() {
		return "Computed [cv=" + cv + ", value=" + value + ", listeners=" + listeners + "]";
	}

}
