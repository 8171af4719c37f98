/*
 * Exercises the servlet end to end with mocked requests. It covers the status response, the client
 * script, picking a server by the servlet's "id" init parameter, and long-poll delivery of plain
 * updates, annotated objects, bound observables, bound lists and filtered events, plus client open
 * and close callbacks. Each test uses its own server id and session id, so cached events and
 * client state from one test do not show in another. Servers made by the helper use a zero collect
 * time and a 300 ms max delay, so an empty poll returns after at most 300 ms.
 */
package io.lornevex.rt.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import io.lornevex.rt.api.RT;
import io.lornevex.rt.api.RTClient;
import io.lornevex.rt.api.RTServer;
import io.lornevex.rt.api.annotations.ChangeId;
import io.lornevex.rt.api.config.RTConfig;
import io.lornevex.rt.api.listener.RTClientListener;
import io.lornevex.rt.api.observable.Observable;
import io.lornevex.rt.api.observable.list.ObservableList;
import io.lornevex.rt.core.RTServerStore;
import io.lornevex.rt.core.RTVersion;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.jupiter.api.Test;

class RTServletTest {

	/**
	 * Set by the mocked setContentType, so it holds the value from the most recent get call.
	 */
	private String contentType;

	/**
	 * One GET through an RTServlet whose "id" init parameter is servletId, in the HTTP session
	 * sessionId, with query parameters given as name=value pairs.
	 */
	private String get(String servletId, String sessionId, String... query) throws Exception {
		// A new servlet for each call; only the "id" init parameter is stubbed, and servletId null
		// means the default server.
		RTServlet servlet = new RTServlet();
		ServletConfig config = mock(ServletConfig.class);
		when(config.getInitParameter("id")).thenReturn(servletId);
		servlet.init(config);

		HttpServletRequest req = mock(HttpServletRequest.class);
		HttpSession session = mock(HttpSession.class);
		when(session.getId()).thenReturn(sessionId);
		when(req.getSession()).thenReturn(session);
		for (String pair : query) {
			// Each pair is split at "=" into a parameter name and value; a parameter not given
			// reads as null from the mock, which is how the status test gets the status response.
			when(req.getParameter(pair.split("=")[0])).thenReturn(pair.split("=")[1]);
		}

		HttpServletResponse resp = mock(HttpServletResponse.class);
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
		// Captures the content type the servlet sets so tests can check it.
		doAnswer(call -> contentType = call.getArgument(0)).when(resp).setContentType(anyString());

		servlet.doGet(req, resp);
		// Body bytes are decoded as UTF-8 before they are compared with the expected strings.
		return body.toString(StandardCharsets.UTF_8);
	}

	/** A server whose long-poll requests answer at once and wait at most 300 ms. */
	private static RTServer server(String id) {
		return server(id, 60000L);
	}

	private static RTServer server(String id, long clientTimeout) {
		RTConfig config = new RTConfig(clientTimeout);
		// A zero collect time sends events as soon as any are waiting, and the 300 ms max delay
		// bounds how long a poll with nothing new blocks.
		config.getLongPoll().setCollectTime(0);
		config.getLongPoll().setMaxDelay(300);
		return RTServerStore.getInstance(id, config);
	}

	@Test
	void statusListsTransportsVersionClientIdAndConfig() throws Exception {
		// With no mode the servlet answers with status JSON, in which the clientId is the session
		// id and "config" holds the default server's settings.
		String status = get(null, "status-session");

		assertEquals("application/json", contentType);
		assertEquals("{\"transports\":[\"longpoll\",\"sse\",\"websocket\"],\"version\":\"" + RTVersion.getVersion()
				+ "\",\"clientId\":\"status-session\",\"config\":{\"clientTimeout\":60000,"
				+ "\"longPoll\":{\"collectTime\":250,\"maxDelay\":30000},\"sseConfig\":{\"retryDelay\":10000},"
				+ "\"cdiConfig\":{\"enableEventBridge\":false}}}", status);
		// The version must start with three dot-separated numbers.
		assertTrue(RTVersion.getVersion().matches("\\d+\\.\\d+\\.\\d+.*"));
	}

	@Test
	void scriptIsTheFilesThatTheIndexLists() throws Exception {
		String script = get(null, "script-session", "mode=script");

		assertEquals("text/javascript", contentType);
		// The served script is expected to equal the /js/rt.js resource.
		assertEquals(new String(getClass().getResourceAsStream("/js/rt.js").readAllBytes(), StandardCharsets.UTF_8),
				script);
	}

	@Test
	void servletIdPicksTheServer() throws Exception {
		// The same key holds a different value on each server, so the reply shows which server
		// answered.
		server("other").update("who", "other");
		RT.getProvider().getInstance().update("who", "default");

		assertSame(RTServerStore.getInstance("other"), RT.getProvider().getInstance("other"));
		assertEquals("[{\"path\":\"who\",\"data\":\"other\"}]", get("other", "other-session", "mode=longpoll"));
		// The default server's reply may also hold other events cached there, so only containment
		// is checked.
		assertEquals(true, get(null, "other-session", "mode=longpoll").contains("{\"path\":\"who\",\"data\":\"default\"}"));
	}

	@ChangeId("greeting")
	static class Greeting {
		final String text = "hi";
	}

	@Test
	void updateIsCachedAndBroadcastUnderItsChangeId() throws Exception {
		RTServer server = server("updates");
		server.update(new Greeting());
		// The Greeting object goes out under its annotated id, with its fields as the JSON data.
		assertEquals("[{\"path\":\"greeting\",\"data\":{\"text\":\"hi\"}}]", get("updates", "updates-session", "mode=longpoll"));

		server.update("plain", "later");
		// A second poll from the same session gets only the new event, not the cache again.
		assertEquals("[{\"path\":\"plain\",\"data\":\"later\"}]", get("updates", "updates-session", "mode=longpoll"));
	}

	@Test
	void boundObservableSendsItsValueThenEverySet() throws Exception {
		Observable<String> observable = new Observable<>();
		observable.set("one");
		// Binding sends the observable's current value at once, and each later set sends the new
		// value.
		server("observable").bind(observable, "obs");
		assertEquals("[{\"path\":\"obs\",\"data\":\"one\"}]", get("observable", "observable-session", "mode=longpoll"));

		observable.set("two");
		assertEquals("[{\"path\":\"obs\",\"data\":\"two\"}]", get("observable", "observable-session", "mode=longpoll"));
	}

	@Test
	void boundListSendsInitThenEachOperation() throws Exception {
		ObservableList<String> list = new ObservableList<>();
		list.add("a");
		server("observable-list").bind(list, "list");
		// Binding a list sends one INIT event carrying the whole list as its item.
		assertEquals("[{\"path\":\"list\",\"data\":{\"op\":\"INIT\",\"item\":[\"a\"],\"index\":0}}]",
				get("observable-list", "list-session", "mode=longpoll"));

		// Each operation is expected as its own event, in order: add at the end is APPEND, add at
		// an index is ADD, set is REPLACE, and remove and clear carry no item.
		list.add("b");
		list.add(0, "c");
		list.set(1, "d");
		list.remove(0);
		list.clear();
		assertEquals("[{\"path\":\"list\",\"data\":{\"op\":\"APPEND\",\"item\":\"b\",\"index\":0}},"
				+ "{\"path\":\"list\",\"data\":{\"op\":\"ADD\",\"item\":\"c\",\"index\":0}},"
				+ "{\"path\":\"list\",\"data\":{\"op\":\"REPLACE\",\"item\":\"d\",\"index\":1}},"
				+ "{\"path\":\"list\",\"data\":{\"op\":\"REMOVE\",\"index\":0}},"
				+ "{\"path\":\"list\",\"data\":{\"op\":\"CLEAR\",\"index\":0}}]", get("observable-list", "list-session", "mode=longpoll"));
	}

	@Test
	void filterKeepsEventsFromCacheAndLongPoll() throws Exception {
		RTServer server = server("filtered");
		// The filter is expected to drop "secret" both from the cache a new client gets and from
		// events a waiting poll receives.
		server.setFilter((name, event) -> !name.equals("secret"));
		server.update("secret", 1);
		server.update("open", 1);
		assertEquals("[{\"path\":\"open\",\"data\":1}]", get("filtered", "filter-session", "mode=longpoll"));

		server.update("secret", 2);
		// The only new event is filtered out, so the poll waits out the 300 ms max delay and
		// returns an empty array.
		assertEquals("[]", get("filtered", "filter-session", "mode=longpoll"));
	}

	@Test
	void longPollClientClosesOnFlushAndOnExpiry() throws Exception {
		List<String> calls = new ArrayList<>();
		// A 1000 ms client timeout keeps the expiry step below to a short sleep.
		server("listeners", 1000L).addClientListener(new RTClientListener() {
			public void onOpen(RTClient client) {
				calls.add("open");
			}

			public void onClose(RTClient client) {
				calls.add("close");
			}
		});

		get("listeners", "listener-session", "mode=longpoll");
		get("listeners", "listener-session", "mode=longpoll");
		get("listeners", "listener-session", "mode=longpoll", "flush=1");
		// The first request opens the client, the second reuses it, and the flush closes it and
		// opens a new one.
		assertEquals(List.of("open", "close", "open"), calls);

		// Sleeping past the 1000 ms timeout makes the next request find the client expired,
		// closing it and opening another.
		Thread.sleep(1100);
		get("listeners", "listener-session", "mode=longpoll");
		assertEquals(List.of("open", "close", "open", "close", "open"), calls);
	}
}
