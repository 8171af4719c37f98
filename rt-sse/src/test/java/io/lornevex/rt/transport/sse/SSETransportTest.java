/*
 * Runs the SSE transport on a background thread against a mocked response and reads the raw stream
 * it writes. The first test checks the stream order: a retry line, an __init__ event, the filtered
 * cache, then live broadcasts. It also checks that a failed write ends the stream and closes the
 * client. The second test checks that non-ASCII text comes out as UTF-8 and that destroying the
 * transport ends a running stream.
 */
package io.lornevex.rt.transport.sse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import io.lornevex.rt.api.RTClient;
import io.lornevex.rt.api.RTServer;
import io.lornevex.rt.api.listener.RTClientListener;
import io.lornevex.rt.core.RTServerStore;
import io.lornevex.rt.core.server.RTServerImpl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.WriteListener;

import org.junit.jupiter.api.Test;

class SSETransportTest {

	/**
	 * Runs one SSE request on another thread, writing into body; its connection fails once body
	 * holds goneOn, if that is not null.
	 */
	private static CompletableFuture<Void> handleAsync(SSETransport transport, ByteArrayOutputStream body, String goneOn) throws IOException {
		ServletResponse resp = mock(ServletResponse.class);
		// The stream is written byte by byte; once body already holds goneOn, every further write
		// throws, as a closed connection would.
		when(resp.getOutputStream()).thenReturn(new ServletOutputStream() {
			public boolean isReady() {
				return true;
			}

			public void setWriteListener(WriteListener writeListener) {
			}

			public void write(int b) throws IOException {
				if (goneOn != null && body.toString().contains(goneOn)) {
					throw new IOException("connection closed");
				}
				body.write(b);
			}
		});
		// handle blocks for as long as the stream is open, so it runs on another thread and the
		// returned future completes when handle returns.
		return CompletableFuture.runAsync(() -> {
			try {
				transport.handle(mock(ServletRequest.class), resp, "client");
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
	}

	@Test
	void streamsInitFilteredCacheThenBroadcastsAndClosesWhenTheConnectionFails() throws Exception {
		RTServer server = RTServerStore.getInstance("sse");
		SSETransport transport = (SSETransport) ((RTServerImpl) server).getTransportList().get(0);
		server.setFilter((name, event) -> !name.equals("secret"));
		server.update("secret", 1);
		server.update("open", 1);
		List<String> calls = new CopyOnWriteArrayList<>();
		server.addClientListener(new RTClientListener() {
			public void onOpen(RTClient client) {
				calls.add("open");
			}

			public void onClose(RTClient client) {
				calls.add("close");
			}
		});

		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// the client goes away once the "gone" event reaches it
		CompletableFuture<Void> stream = handleAsync(transport, body, "gone");
		// Waits until the cached "open" event has been written, so the client is registered before
		// the updates below.
		while (!body.toString().contains("\"open\"")) {
			Thread.sleep(10);
		}
		server.update("live", 2);
		// Only part of "gone" gets written: the write right after its text appears throws, which
		// ends the stream, so "after" must never appear.
		server.update("gone", 3);
		server.update("after", 4);
		stream.get(10, TimeUnit.SECONDS);

		// Events are framed with CRLF, and the body stops just after "gone" because the very next
		// byte was the failing write.
		assertEquals("retry: 10000\r\nevent: rt\r\ndata: {\"path\":\"__init__\"}\r\n\r\n"
				+ "event: rt\r\ndata: {\"path\":\"open\",\"data\":1}\r\n\r\n"
				+ "event: rt\r\ndata: {\"path\":\"live\",\"data\":2}\r\n\r\n"
				+ "event: rt\r\ndata: {\"path\":\"gone", body.toString());
		// The listener sees one open and one close, the close caused by the failed write.
		assertEquals(List.of("open", "close"), calls);
	}

	@Test
	void writesEventsAsUtf8AndEndsTheStreamWhenTheTransportIsDestroyed() throws Exception {
		RTServer server = RTServerStore.getInstance("sse-utf8");
		SSETransport transport = (SSETransport) ((RTServerImpl) server).getTransportList().get(0);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		CompletableFuture<Void> stream = handleAsync(transport, body, null);
		while (!body.toString().contains("__init__")) {
			Thread.sleep(10);
		}
		// Holds characters outside ASCII; the assertion decodes the body as UTF-8 to check that
		// they came through intact.
		server.update("text", "d\u00e9j\u00e0 \u20ac");
		// Waits up to about a second for the event, so it is written before the stream is ended.
		for (int i = 0; i < 100 && !body.toString().contains("text"); i++) {
			Thread.sleep(10);
		}
		// Destroying the transport is expected to end the blocking handle call, which completes
		// the future.
		transport.destroy();
		stream.get(5, TimeUnit.SECONDS);

		assertTrue(body.toString(StandardCharsets.UTF_8).endsWith("data: {\"path\":\"text\",\"data\":\"d\u00e9j\u00e0 \u20ac\"}\r\n\r\n"), body.toString(StandardCharsets.UTF_8));
	}
}
