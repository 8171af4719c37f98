/*
 * Relays an observable's value to the server under a fixed path: the constructor sends the current
 * value straight away, and each change sends only the new value, ignoring the old one.
 */
package io.lornevex.rt.core.server.dispatcher;

import io.lornevex.rt.api.RTServer;
import io.lornevex.rt.api.observable.Listener;
import io.lornevex.rt.api.observable.base.Getter;

public class RTChangeDispatcher<T> implements Listener<T> {

    private final RTServer handler;
    private final String path;

    public RTChangeDispatcher(String path, RTServer handler, Getter<T> observable) {
        this.handler = handler;
        this.path = path;
        handler.update(path, observable.get());
    }

    @Override
    public void onChange(T oldValue, T newValue) {
        handler.update(path, newValue);
    }
}
