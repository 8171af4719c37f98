/*
 * Opens a websocket endpoint on a mocked session for the default server and records listener
 * callbacks and sent texts in one list, so their relative order can be checked. The endpoint is
 * expected to report open, send the cached events that pass the filter, and forward a broadcast
 * made while it is open. It should then report close and send nothing afterwards.
 */
package io.lornevex.rt.transport.websocket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import io.lornevex.rt.api.RT;
import io.lornevex.rt.api.RTClient;
import io.lornevex.rt.api.RTServer;
import io.lornevex.rt.api.listener.RTClientListener;

import java.util.ArrayList;
import java.util.List;

import javax.websocket.RemoteEndpoint;
import javax.websocket.Session;

import org.junit.jupiter.api.Test;

class WebsocketEndpointTest {

    @Test
    void sendsFilteredCacheThenBroadcastsUntilClosed() throws Exception {
        RTServer server = RT.getProvider().getInstance();
        server.setFilter((name, event) -> !name.equals("secret"));
        server.update("secret", 1);
        server.update("open", 1);
        List<String> calls = new ArrayList<>();
        server.addClientListener(new RTClientListener() {
            public void onOpen(RTClient client) {
                calls.add("open");
            }

            public void onClose(RTClient client) {
                calls.add("close");
            }
        });
        Session session = mock(Session.class);
        RemoteEndpoint.Basic remote = mock(RemoteEndpoint.Basic.class);
        when(session.isOpen()).thenReturn(true);
        when(session.getBasicRemote()).thenReturn(remote);
        // Each sendText argument goes into the same list as the open and close markers.
        doAnswer(call -> calls.add(call.getArgument(0))).when(remote).sendText(anyString());
        WebsocketEndpoint endpoint = new WebsocketEndpoint();

        endpoint.init(session);
        server.update("live", 2);
        endpoint.close();
        // Made after close, this update must not reach the session.
        server.update("after", 3);

        assertEquals(List.of("open", "{\"path\":\"open\",\"data\":1}", "{\"path\":\"live\",\"data\":2}", "close"), calls);
    }
}
