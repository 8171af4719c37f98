/*
 * Websocket server endpoint that acts as one RT client per connection. On open it stores the
 * session, joins the shared registry, waits 50 ms, then notifies the server's client listeners and
 * replays the cached events that pass the server filter. Updates and broadcasts all go through
 * send, which writes the container as JSON text. On close, or when send finds no open session, the
 * endpoint leaves the registry.
 */
package io.lornevex.rt.transport.websocket;

import io.lornevex.rt.api.RT;
import io.lornevex.rt.api.RTClient;
import io.lornevex.rt.api.RTServer;
import io.lornevex.rt.api.container.ObjectContainer;
import io.lornevex.rt.api.listener.RTClientListener;
import io.lornevex.rt.core.util.ChangeIdExtractor;
import io.lornevex.rt.core.util.JSON;

import java.util.Map;

import javax.websocket.OnClose;
import javax.websocket.OnOpen;
import javax.websocket.Session;
import javax.websocket.server.ServerEndpoint;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ServerEndpoint("/rt/websocket")
public class WebsocketEndpoint implements RTClient {
    
    private final static Logger logger=LoggerFactory.getLogger(WebsocketEndpoint.class);
    private Session session;
    
    @OnOpen
    public void init(Session session) {
        this.session=session;
        // Registering before the cached events are replayed means broadcasts sent during the rest
        // of init already reach this endpoint.
        WebsocketEndpointRegistry.getInstance().register(this);
                
        RTServer server=RT.getProvider().getInstance();
        Map<String,Object> cachedEvents=server.getCachedEvents();
        
        //NOTE: short delay before notifying listeners and sending the cached events.
        try{
            Thread.sleep(50);
        }catch(InterruptedException e){}
        
        for(RTClientListener listener: server.getClientListeners())
            listener.onOpen(this);
        
        // Each cache key is used as the container path with its value, and only entries the server
        // filter accepts are sent.
        for(Map.Entry<String,Object> entry: cachedEvents.entrySet())
            if(server.getFilter().accept(entry.getKey(), entry.getValue()))
                this.send(new ObjectContainer(entry.getKey(), entry.getValue()));
    }
    
    @OnClose
    public void close() {
        WebsocketEndpointRegistry.getInstance().unregister(this);
        this.session=null;
        RTServer server=RT.getProvider().getInstance();
        for(RTClientListener listener: server.getClientListeners())
            listener.onClose(this);
    }
    
    /**
     * Synchronized so that concurrent broadcasts and updates do not interleave writes on this
     * session's single basic remote.
     */
    public synchronized void send(ObjectContainer o) {
        if(session==null || !session.isOpen()) {
            // A null or closed session removes the endpoint so later broadcasts skip it.
            WebsocketEndpointRegistry.getInstance().unregister(this);
            return;
        }
        try {
            session.getBasicRemote().sendText(JSON.toJson(o));
        }catch(Exception e){
            // Send failures are only logged, so the endpoint stays registered.
            logger.error("send", e);
        }
    }
	    
	@Override
	public void update(Object o){
            // The path is derived from the object itself by ChangeIdExtractor.
            update(ChangeIdExtractor.getChangeId(o), o);
        }

    @Override
	public void update(String path, Object o){
            this.send(new ObjectContainer(path, o));
        }
    
}
