/*
 * Maps client ids to LongPollClient instances in a Guava cache and routes each poll to its client.
 * A poll for an unknown id creates the client and sends onOpen to every listener. A client is
 * evicted after clientTimeout ms without access or on a flush request, and onRemoval reports each
 * eviction as onClose. broadcast pushes one event into the queue of every cached client.
 */
package io.lornevex.rt.transport.longpoll;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.RemovalListener;
import com.google.common.cache.RemovalNotification;

import io.lornevex.rt.api.RTServer;
import io.lornevex.rt.api.container.ObjectContainer;
import io.lornevex.rt.api.listener.RTClientListener;
import io.lornevex.rt.spi.transport.Transport;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public class LongPollTransport implements Transport, RemovalListener<String, LongPollClient> {

    private final Cache<String, LongPollClient> cache;
    private final RTServer server;

    @Override
    public String getModeName() {
        return "longpoll";
    }

    public LongPollTransport(RTServer server) {
        this.cache = CacheBuilder.newBuilder()
                .expireAfterAccess(server.getConfig().getClientTimeout(), TimeUnit.MILLISECONDS)
                .removalListener(this)
                .build();
        this.server = server;
    }

    @Override
    public void broadcast(ObjectContainer object) {
        // Each client applies the filter only when it polls, so the event goes into every queue
        // whatever the filter says.
        for (LongPollClient client : cache.asMap().values()) {
            client.send(object);
        }
    }

    private LongPollClient getClient(String clientId) throws ExecutionException {
        return cache.get(clientId, new Callable<LongPollClient>() {
            @Override
            public LongPollClient call() throws Exception {
                LongPollClient client = new LongPollClient(server);
                for (RTClientListener listener : server.getClientListeners())
                    listener.onOpen(client);
                return client;
            }
        });
    }

    @Override
    public void handle(ServletRequest req, ServletResponse resp, String clientId) throws Exception {
        // flush drops the old client and fires onClose, so the getClient below builds a new,
        // uninitialized client that receives the cached events again.
        if (req.getParameter("flush") != null) {
            cache.invalidate(clientId);
        }
        LongPollClient client = getClient(clientId);
        client.handle(req, resp);
    }

    @Override
    public void destroy() {

    }

    @Override
    public void onRemoval(RemovalNotification<String, LongPollClient> notification) {
        for (RTClientListener listener : server.getClientListeners())
            listener.onClose(notification.getValue());
    }
}
