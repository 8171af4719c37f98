/*
 * Starts the built war in a separate Payara Micro process on a free loopback port and waits until
 * its log reports it is ready. The tests then check the deployment log and the status and script
 * responses. They also check that long-poll, SSE and websocket clients each receive "time" events
 * with increasing millis. One HTTP client with a cookie manager is shared, so requests keep one
 * session and so one client id. The process is stopped after all tests, forcibly if it has not
 * exited 30 seconds after destroy.
 */
package io.lornevex.rt.testapp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.CookieManager;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.WebSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The built test app in Payara Micro, on a free loopback port, used over HTTP and websocket.
 */
class PayaraMicroIT {

    /**
     * The process's output and errors go to this file; start polls it for readiness and the deploy
     * test reads it.
     */
    private static final Path LOG = Path.of("target", "payara-micro.log");
    /**
     * Matches one time event as a client receives it, capturing the millis value in group 1.
     */
    private static final Pattern TIME = Pattern.compile("\\{\"path\":\"time\",\"data\":\\{\"millis\":(\\d+)\\}\\}");

    private static Process payara;
    private static String base;
    /**
     * The cookie manager keeps the session cookie, so successive long-poll requests count as the
     * same client.
     */
    private static final HttpClient http = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

    @BeforeAll
    static void start() throws Exception {
        int port;
        // Binding to port 0 lets the OS choose a free port; the socket is closed before Payara
        // starts so the port is free for it.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
        payara = new ProcessBuilder(java, "-jar", "target/payara-micro.jar", "--nocluster", "--disablephonehome",
                "--port", String.valueOf(port), "--deploy", "target/rt-testapp.war").redirectErrorStream(true)
                .redirectOutput(LOG.toFile()).start();
        base = "http://127.0.0.1:" + port + "/rt-testapp/";
        // Allows five minutes for startup, checking every 500 ms, and fails early if the process
        // dies.
        long deadline = System.currentTimeMillis() + 300_000;
        while (!Files.readString(LOG).contains("ready in")) {
            assertTrue(payara.isAlive() && System.currentTimeMillis() < deadline, "Payara Micro did not start, see " + LOG);
            Thread.sleep(500);
        }
    }

    @AfterAll
    static void stop() throws Exception {
        payara.destroy();
        // Gives the process 30 seconds to exit after a normal destroy before killing it.
        if (!payara.waitFor(30, TimeUnit.SECONDS)) {
            payara.destroyForcibly();
        }
    }

    private static HttpResponse<String> get(String path) throws Exception {
        return http.send(HttpRequest.newBuilder(URI.create(base + path)).build(), HttpResponse.BodyHandlers.ofString());
    }

    /**
     * Finds the first time event in the text and returns its millis, failing the test if there is
     * none.
     */
    private static long millis(String events) {
        Matcher matcher = TIME.matcher(events);
        assertTrue(matcher.find(), events);
        return Long.parseLong(matcher.group(1));
    }

    @Test
    void deployCreatesTheDefaultServerWithItsTransports() throws Exception {
        String log = Files.readString(LOG);
        assertTrue(log.contains("Created new RT Handler with id: default"), log);
        for (String mode : List.of("longpoll", "sse", "websocket")) {
            assertTrue(log.contains("Created Transport: mode: '" + mode + "'"), mode);
        }
    }

    @Test
    void statusListsTransportsAndVersion() throws Exception {
        HttpResponse<String> status = get("rt");
        assertEquals("application/json", status.headers().firstValue("Content-Type").get());
        for (String mode : List.of("longpoll", "sse", "websocket")) {
            assertTrue(status.body().contains("\"" + mode + "\""), status.body());
        }
        assertTrue(status.body().matches(".*\"version\":\"\\d+\\.\\d+\\.\\d+.*\",\"clientId\":\".+\",\"config\":\\{.*"),
                status.body());
    }

    @Test
    void scriptIsServed() throws Exception {
        HttpResponse<String> script = get("rt?mode=script");
        assertEquals("text/javascript", script.headers().firstValue("Content-Type").get());
        try (InputStream rt = getClass().getResourceAsStream("/js/rt.js")) {
            assertEquals(new String(rt.readAllBytes(), StandardCharsets.UTF_8), script.body());
        }
        assertTrue(get("").body().contains("<script src=\"rt?mode=script\">"));
    }

    @Test
    void longPollSendsTheCachedTimeThenANewerOne() throws Exception {
        // flush=1 starts this client afresh, so the reply is the cache holding the last time sent.
        long cached = millis(get("rt?mode=longpoll&flush=1").body());
        // The next poll waits for a newer broadcast.
        long newer = millis(get("rt?mode=longpoll").body());
        if (newer == cached) {
            // the cached time may also have been queued for this client while its first answer was made
            newer = millis(get("rt?mode=longpoll").body());
        }
        assertTrue(newer > cached, cached + " then " + newer);
    }

    @Test
    void sseStreamsRetryInitThenTimeEvents() throws Exception {
        HttpResponse<InputStream> sse = http.send(HttpRequest.newBuilder(URI.create(base + "rt?mode=sse")).build(),
                HttpResponse.BodyHandlers.ofInputStream());
        List<String> lines = new ArrayList<>();
        List<Long> times = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(sse.body(), StandardCharsets.UTF_8))) {
            // a time broadcast while the cache is replayed may come twice, so read on to a newer one
            while (times.size() < 2 || times.get(times.size() - 1) <= times.get(0)) {
                lines.add(reader.readLine());
                if (TIME.matcher(lines.get(lines.size() - 1)).find()) {
                    times.add(millis(lines.get(lines.size() - 1)));
                }
            }
        }
        // The first five lines must be the retry line, the init event with its blank separator,
        // and the start of the next event.
        assertEquals(List.of("retry: 10000", "event: rt", "data: {\"path\":\"__init__\"}", "", "event: rt"), lines.subList(0, 5));
    }

    @Test
    void websocketSendsTheCachedTimeThenNewerOnes() throws Exception {
        List<Long> times = new ArrayList<>();
        CompletableFuture<List<Long>> newer = new CompletableFuture<>();
        // Replacing "http" with "ws" in the base URI gives the websocket scheme, and the endpoint
        // path is added to it.
        WebSocket socket = http.newWebSocketBuilder()
                .buildAsync(URI.create(base.replace("http", "ws") + "rt/websocket"), new WebSocket.Listener() {
                    public CompletionStage<?> onText(WebSocket webSocket, CharSequence data, boolean last) {
                        times.add(millis(data.toString()));
                        // the endpoint registers before it replays the cache, so a broadcast may come twice
                        if (times.get(times.size() - 1) > times.get(0)) {
                            newer.complete(times);
                        }
                        // Asks for the next message; the listener gets no more messages after this
                        // one unless it requests more.
                        webSocket.request(1);
                        return null;
                    }
                }).get(10, TimeUnit.SECONDS);
        // The test passes once a newer time arrives within 10 seconds.
        newer.get(10, TimeUnit.SECONDS);
        // Closes the socket at once, without a close handshake.
        socket.abort();
    }
}
