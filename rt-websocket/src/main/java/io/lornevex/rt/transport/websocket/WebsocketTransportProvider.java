/*
 * Factory that creates a websocket transport for the given server.
 */
package io.lornevex.rt.transport.websocket;

import io.lornevex.rt.api.RTServer;
import io.lornevex.rt.spi.transport.Transport;
import io.lornevex.rt.spi.transport.TransportProvider;

public class WebsocketTransportProvider implements TransportProvider {

    @Override
    public Transport create(RTServer server) {
        return new WebsocketTransport(server);
    }
    
}
