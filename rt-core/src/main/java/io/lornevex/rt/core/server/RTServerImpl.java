/*
 * Central server that fans state updates out to every discovered transport. Construction loads
 * each TransportProvider through ServiceLoader and keeps the Transport it creates for this server.
 * bind attaches a dispatcher that pushes the observable's current value at once and its later
 * changes; both paths end in update, which caches the latest value per change id and broadcasts it
 * wrapped in an ObjectContainer.
 */
package io.lornevex.rt.core.server;

import io.lornevex.rt.api.RTServer;
import io.lornevex.rt.api.config.RTConfig;
import io.lornevex.rt.api.container.ObjectContainer;
import io.lornevex.rt.api.filter.RTFilter;
import io.lornevex.rt.api.listener.RTClientListener;
import io.lornevex.rt.api.observable.Observable;
import io.lornevex.rt.api.observable.list.ObservableList;
import io.lornevex.rt.core.filter.NoOpFilter;
import io.lornevex.rt.core.server.dispatcher.RTChangeDispatcher;
import io.lornevex.rt.core.server.dispatcher.RTListChangeDispatcher;
import io.lornevex.rt.core.util.ChangeIdExtractor;
import io.lornevex.rt.spi.transport.Transport;
import io.lornevex.rt.spi.transport.TransportProvider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RTServerImpl implements RTServer {
    private static final Logger logger = LoggerFactory.getLogger(RTServerImpl.class);

    public RTServerImpl(String id, RTConfig config) {
        logger.info("Created new RT Handler with id: {}", id);
        this.id = id;
        this.config = config;
        logger.debug("Loading Transport providers:");

        // Field initializers run before this constructor body, so transportList already exists
        // even though it is declared below; a server with no providers on the classpath is still
        // built and only logs a warning.
        Iterator<TransportProvider> iterator = ServiceLoader.load(TransportProvider.class).iterator();

        while (iterator.hasNext()) {
            TransportProvider transportProvider = iterator.next();
            Transport transport = transportProvider.create(this);
            logger.debug("\tCreated Transport: mode: '{}', instance: '{}'", transport.getModeName(), transport);
            getTransportList().add(transport);
        }
        if (getTransportList().isEmpty())
            logger.warn("\tNo transports found");
    }

    private final List<Transport> transportList = new ArrayList<>();
    private final String id;
    private final RTConfig config;
    private RTFilter filter = new NoOpFilter();

    public void setFilter(RTFilter filter) {
        this.filter = filter;
    }

    public RTFilter getFilter() {
        return filter;
    }

    public String getId() {
        return id;
    }



    public RTConfig getConfig() {
        return config;
    }

    @Override
    public <O extends Observable<T>,T> O bind(O obs, String path) {
        obs.addListener(new RTChangeDispatcher<T>(path, this, obs));
        return obs;
    }



    @Override
    public <O extends ObservableList<T>,T> O bind(O obs, String path) {
        obs.addListListener(new RTListChangeDispatcher<T>(path, this, obs));
        return obs;
    }

    /**
     * Holds only the latest object per change id; a list bound at a path keeps just its last
     * ListChange, so after INIT then APPEND the entry is the APPEND.
     */
    private final Map<String,Object> cachedEvents = new ConcurrentHashMap<>();
    public Map<String, Object> getCachedEvents() {
        return cachedEvents;
    }
    public void update(Object o) {
        String changeId = ChangeIdExtractor.getChangeId(o);
        update(changeId, o);
    }


    /**
     * A null object is still broadcast but leaves any earlier cached value in place;
     * ConcurrentHashMap rejects null keys, so a null changeId with a non-null object throws
     * NullPointerException before any broadcast.
     */
    public void update(String changeId, Object o) {
        if (o != null) {
            cachedEvents.put(changeId, o);
        }
        for (Transport t : getTransportList()) {
            t.broadcast(new ObjectContainer(changeId, o));
        }
    }

    public List<Transport> getTransportList() {
        return transportList;
    }

    /**
     * Copy-on-write list so listeners can be added while others iterate over it.
     */
    private final List<RTClientListener> clientListeners = new CopyOnWriteArrayList<>();

    public void addClientListener(RTClientListener listener) {
        clientListeners.add(listener);
    }

    public List<RTClientListener> getClientListeners() {
        return clientListeners;
    }
}
