/*
 * Streams server-sent events to one servlet response. It writes the retry delay, an __init__ event
 * and the server's cached events that pass its filter, then loops, sending queued containers until
 * destroyed. Other threads queue events through update or broadcast, which add to a shared list
 * under its monitor and notify the waiting request thread; the loop sends and clears that list
 * while holding the same lock. Each event is an "event: rt" line, a JSON data line and a blank
 * line.
 */
package io.lornevex.rt.transport.sse;

import io.lornevex.rt.api.RTClient;
import io.lornevex.rt.api.RTServer;
import io.lornevex.rt.api.container.ObjectContainer;
import io.lornevex.rt.core.util.ChangeIdExtractor;
import io.lornevex.rt.core.util.JSON;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SSEClient implements RTClient {

	private static final Logger logger = LoggerFactory.getLogger(SSEClient.class);

	private final RTServer server;
	public SSEClient(RTServer server) {
		this.server = server;
	}
	
	/**
	 * Pending events shared between producer threads and the request thread; every access holds
	 * this list's monitor.
	 */
	private final List<ObjectContainer> list = new ArrayList<>();

    public void handle(ServletRequest req, ServletResponse resp, String clientId) throws Exception {
        try {
            resp.setContentType("text/event-stream; charset=utf-8");
            ServletOutputStream output = resp.getOutputStream();
            // Tells the browser how long to wait before reconnecting once the stream drops, taken
            // from the configured SSE delay.
            output.println("retry: " + server.getConfig().getSseConfig().getRetryDelay());
            sendEvent(new ObjectContainer("__init__", null), output);
            // replay cached events that pass the server filter
			for(Map.Entry<String, Object> entry : server.getCachedEvents().entrySet()){
				if(server.getFilter().accept(entry.getKey(), entry.getValue())){
					sendEvent(new ObjectContainer(entry.getKey(), entry.getValue()), output);
				}
			}
            // Exits only when destroy clears run or a write throws and escapes the loop.
            while (run) {
				synchronized (list) {
					if (list.isEmpty()) {
						// The timed wait means a cleared run flag is noticed within about a second
						// even when no events arrive.
						list.wait(1000);
					}
				}
                synchronized (list) {
                    if(!list.isEmpty()) {
                        // Writes happen while the lock is held, so broadcast callers block until a
                        // slow write finishes.
                        for (ObjectContainer o : list) {
                        	sendEvent(o, output);
                        }
                        list.clear();
                    }
                }
            }
        } catch (Exception e) {
            // Write errors, such as a closed connection, end the stream here and are logged at
            // debug level instead of being rethrown.
            logger.debug("handle() in client: "+clientId, e);
        }
    }
	
	private void sendEvent(ObjectContainer o, ServletOutputStream output) throws Exception {
		output.println("event: rt");
        // written as UTF-8 bytes, as the content type declares; print() takes Latin-1 only
        output.write(("data: "+ JSON.toJson(o)).getBytes(StandardCharsets.UTF_8));
        // The first println ends the data line; the second adds the blank line that ends the event
        // so the browser dispatches it.
        output.println();
        output.println();
        output.flush();
	}

	public void broadcast(ObjectContainer object) {
		synchronized (list) {
			list.add(object);
			// Wakes the request thread if it is waiting in handle.
			list.notify();
		}
	}
	
	/**
	 * volatile so the request thread sees the change made by destroy from another thread.
	 */
	private volatile boolean run = true;
	public void destroy(){
		run = false;
	}
	
	@Override
	public void update(Object o) {
		// The change id extracted from the object becomes the event path.
		this.update(ChangeIdExtractor.getChangeId(o), o);
	}
	
	@Override
	public void update(String path, Object o) {
		this.broadcast(new ObjectContainer(path, o));
	}
	
}
