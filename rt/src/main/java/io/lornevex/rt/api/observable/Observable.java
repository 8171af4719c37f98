package io.lornevex.rt.api.observable;

import io.lornevex.rt.api.observable.base.BasicObservable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds one value. Each set stores the new value, then calls every listener with the previous
 * value and the new one.
 */
public class Observable<T> implements BasicObservable<T> {
	private T value;

	private final List<Listener<T>> listeners = new CopyOnWriteArrayList<>();

	@Override
	public T get() {
		return value;
	}

	@Override
	public void set(T value) {
		T oldValue = this.value;
		this.value = value;
		for (Listener<T> l : listeners) {
			l.onChange(oldValue, value);
		}
	}

	@Override
	public void addListener(Listener<T> listener) {
		listeners.add(listener);
	}

	@Override
	public void removeListener(Listener<T> listener) {
		listeners.remove(listener);
	}
}
