/*
 * Serves the "sse" mode by creating one SSEClient per request and running its blocking stream on
 * the request thread. Listeners are told on open and, in finally, on close. Meanwhile the client
 * sits in a copy-on-write list so broadcast and destroy can iterate it while requests come and go.
 * broadcast fans each container out to every registered client.
 */
package io.lornevex.rt.transport.sse;

import io.lornevex.rt.api.RTServer;
import io.lornevex.rt.api.container.ObjectContainer;
import io.lornevex.rt.api.listener.RTClientListener;
import io.lornevex.rt.spi.transport.Transport;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SSETransport implements Transport {

	private static final Logger logger = LoggerFactory.getLogger(SSETransport.class);
	
	private final RTServer server;
	
	public SSETransport(RTServer server) {
		this.server = server;
	}

	@Override
	public String getModeName() {
		return "sse";
	}

	@Override
	public void handle(ServletRequest req, ServletResponse resp,
			String clientId) throws Exception {
		SSEClient client = new SSEClient(server);
		// Added before the blocking call, so broadcasts queue for this client while cached events
		// are still being replayed.
		clients.add(client);
		
		for(RTClientListener listener : server.getClientListeners())
			listener.onOpen(client);
		
		try {
			// Blocks until the client's send loop ends.
			client.handle(req, resp, clientId);
		} catch (Exception e) {
			logger.error("handle", e);
		} finally {
			// Runs however the stream ends, so a finished client stops receiving broadcasts.
			clients.remove(client);
			
			for(RTClientListener listener : server.getClientListeners())
				listener.onClose(client);
		}
	}
	
	/**
	 * Copy-on-write lets broadcast and destroy iterate while request threads add and remove
	 * clients.
	 */
	private final List<SSEClient> clients = new CopyOnWriteArrayList<SSEClient>();
	
	public void broadcast(ObjectContainer object) {
		for(SSEClient client : clients){
			try{
				// A failure for one client is logged so the rest still receive the object.
				client.broadcast(object);
			}catch(Exception e){
				logger.error("broadcast", e);
			}
		}
	}

	@Override
	public void destroy() {
		// ends each client's loop, so its request thread returns
		for(SSEClient client : clients)
			client.destroy();
		clients.clear();
	}

}
