/*
 * Process-wide singleton list of websocket endpoints. Endpoints add themselves on open and remove
 * themselves on close or on a send to a dead session. The transport reads the list to broadcast.
 */
package io.lornevex.rt.transport.websocket;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the registered websocket endpoints.
 */
public class WebsocketEndpointRegistry {

    private final static Logger logger = LoggerFactory.getLogger(WebsocketEndpointRegistry.class);

    public static WebsocketEndpointRegistry getInstance() {
        return instance;
    }

    private static final WebsocketEndpointRegistry instance = new WebsocketEndpointRegistry();

    private WebsocketEndpointRegistry() {
    }
    /**
     * Copy-on-write lets broadcasts iterate a snapshot while endpoints register or unregister
     * concurrently.
     */
    private final List<WebsocketEndpoint> list = new CopyOnWriteArrayList<>();

    public void register(WebsocketEndpoint ep) {
        logger.debug("Registering: {}", ep);
        list.add(ep);
    }

    public void unregister(WebsocketEndpoint ep) {
        logger.debug("Unregistering: {}", ep);
        list.remove(ep);
    }

    public List<WebsocketEndpoint> getAll() {
        // Returns the live list itself, not a copy.
        return list;
    }
}
