/*
 * Websocket-mode transport that pushes each broadcast object to every registered endpoint. Its
 * handle method always throws, so it serves no servlet requests.
 */
package io.lornevex.rt.transport.websocket;

import io.lornevex.rt.api.RTServer;
import io.lornevex.rt.api.container.ObjectContainer;
import io.lornevex.rt.spi.transport.Transport;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public class WebsocketTransport implements Transport {

	/**
	 * The server argument is accepted but not stored.
	 */
	public WebsocketTransport(RTServer server){
	}

    @Override
    public void handle(ServletRequest req, ServletResponse resp, String clientId) throws Exception {
        throw new IllegalArgumentException("not used");
    }

    @Override
    public void broadcast(ObjectContainer object) {
        // Each endpoint's send handles its own closed sessions and errors, so one failure does not
        // stop the loop.
        for(WebsocketEndpoint ep: WebsocketEndpointRegistry.getInstance().getAll())
            ep.send(object);
    }

    @Override
    public String getModeName() {
        return "websocket";
    }

    @Override
    public void destroy() {
    }
    
}
