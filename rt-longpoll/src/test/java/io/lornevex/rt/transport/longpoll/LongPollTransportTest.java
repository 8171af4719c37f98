/*
 * Drives the long-poll transport directly with mocked servlet objects and checks its timing rules.
 * A client's first request returns the server's cached events at once. Later requests wait until a
 * new event arrives, up to the configured maximum delay, and a flush parameter makes the transport
 * answer with the whole cache again. A second test expects events that arrive within the collect
 * time to be batched into one response, and expects update not to block its caller while a request
 * is collecting.
 */
package io.lornevex.rt.transport.longpoll;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import io.lornevex.rt.api.RTServer;
import io.lornevex.rt.api.config.RTConfig;
import io.lornevex.rt.core.RTServerStore;
import io.lornevex.rt.core.server.RTServerImpl;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.WriteListener;

import org.junit.jupiter.api.Test;

class LongPollTransportTest {

    /**
     * Runs one request on the calling thread and returns everything written to the mocked output
     * stream; flush is null when the parameter is absent.
     */
    private static String poll(LongPollTransport transport, String clientId, String flush) throws Exception {
        ServletRequest req = mock(ServletRequest.class);
        when(req.getParameter("flush")).thenReturn(flush);
        ServletResponse resp = mock(ServletResponse.class);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        when(resp.getOutputStream()).thenReturn(new ServletOutputStream() {
            public boolean isReady() {
                return true;
            }

            public void setWriteListener(WriteListener writeListener) {
            }

            public void write(int b) {
                body.write(b);
            }
        });
        transport.handle(req, resp, clientId);
        return body.toString();
    }

    @Test
    void firstRequestGetsTheCacheLaterOnesWaitAndFlushStartsAfresh() throws Exception {
        RTConfig config = new RTConfig(60000L);
        config.getLongPoll().setMaxDelay(10000);
        RTServer server = RTServerStore.getInstance("longpoll", config);
        // The test expects the long-poll transport to be the first entry in this server's
        // transport list.
        LongPollTransport transport = (LongPollTransport) ((RTServerImpl) server).getTransportList().get(0);
        server.update("cached", 1);

        assertEquals("[{\"path\":\"cached\",\"data\":1}]", poll(transport, "client", null));

        long start = System.currentTimeMillis();
        // The update runs 500 ms later on another thread, so the poll below must block until then;
        // the check allows 500 to under 5000 ms, well below the 10000 ms max delay.
        CompletableFuture.runAsync(() -> server.update("new", 2), CompletableFuture.delayedExecutor(500, TimeUnit.MILLISECONDS));
        assertEquals("[{\"path\":\"new\",\"data\":2}]", poll(transport, "client", null));
        long waited = System.currentTimeMillis() - start;
        assertTrue(waited >= 500 && waited < 5000, "waited " + waited);

        // A flush value of "1" makes the same client start afresh, so both cached paths come back.
        String afresh = poll(transport, "client", "1");
        assertTrue(afresh.contains("{\"path\":\"cached\",\"data\":1}") && afresh.contains("{\"path\":\"new\",\"data\":2}"), afresh);
    }

    @Test
    void eventsSentDuringTheCollectTimeGoOutInTheSameResponse() throws Exception {
        RTConfig config = new RTConfig(60000L);
        config.getLongPoll().setCollectTime(1000);
        RTServer server = RTServerStore.getInstance("longpoll-collect", config);
        LongPollTransport transport = (LongPollTransport) ((RTServerImpl) server).getTransportList().get(0);
        server.update("cached", 1);
        poll(transport, "client", null);

        // The poll runs on another thread because it blocks; the sleep lets it start waiting
        // before the updates are made.
        CompletableFuture<String> response = CompletableFuture.supplyAsync(() -> {
            try {
                return poll(transport, "client", null);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // The two updates come about 200 and 400 ms after the poll starts, well inside the 1000 ms
        // collect time, and the test expects both in one array in send order.
        Thread.sleep(200);
        server.update("first", 1);
        Thread.sleep(200);
        long start = System.currentTimeMillis();
        server.update("second", 2);
        long blocked = System.currentTimeMillis() - start;

        assertEquals("[{\"path\":\"first\",\"data\":1},{\"path\":\"second\",\"data\":2}]", response.get(10, TimeUnit.SECONDS));
        // update is expected to hand the event to the waiting request and return; 400 ms is the
        // allowed bound.
        assertTrue(blocked < 400, "update blocked " + blocked);
    }
}
