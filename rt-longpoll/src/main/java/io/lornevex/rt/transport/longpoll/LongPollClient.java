/*
 * Holds one long-poll client's pending events and answers its HTTP polls with a JSON array of
 * them. Other threads call send, which appends to the queue under its lock and wakes a waiting
 * handle call. handle waits on that lock until events arrive or maxDelay passes, lingers
 * collectTime to batch more, filters them through the server's filter and writes them once. The
 * first handle call also takes the server's cached events and sets initialized, and later calls
 * rely on that flag to block instead of replying at once.
 */
package io.lornevex.rt.transport.longpoll;

import io.lornevex.rt.api.RTClient;
import io.lornevex.rt.api.RTServer;
import io.lornevex.rt.api.config.LongPollConfig;
import io.lornevex.rt.api.container.ObjectContainer;
import io.lornevex.rt.core.util.ChangeIdExtractor;
import io.lornevex.rt.core.util.JSON;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public class LongPollClient implements RTClient {

    /**
     * Set true on the first pass through the collect branch; until then handle skips both waits,
     * so the cached events go out without delay.
     */
    private boolean initialized = false;

    private final RTServer server;
    private final List<ObjectContainer> queue = new ArrayList<>();

    public LongPollClient(final RTServer server) {
        this.server = server;
    }

    public void handle(ServletRequest req, ServletResponse resp) throws Exception {
        LongPollConfig longPollConfig = this.server.getConfig().getLongPoll();
        // Deadline for this poll: maxDelay 30000 ms holds the request up to 30 s, while a maxDelay
        // of 0 or less never enters the loop and sends an empty array.
        final long END_TIME = System.currentTimeMillis() + longPollConfig.getMaxDelay();
        while (System.currentTimeMillis() < END_TIME) {
            synchronized (this.queue) {
                if (this.queue.isEmpty() && this.initialized) {
                    long remaining = END_TIME - System.currentTimeMillis();
                    if (remaining > 0)
                        this.queue.wait(remaining);
                } else {
                    // give further events a moment to arrive so they go out in one response; wait
                    // releases the lock, so send() can add them meanwhile
                    final long COLLECT_END = System.currentTimeMillis() + longPollConfig.getCollectTime();
                    while (this.initialized && System.currentTimeMillis() < COLLECT_END)
                        this.queue.wait(Math.max(1, COLLECT_END - System.currentTimeMillis()));
                    List<ObjectContainer> data = new ArrayList<>();
                    // the first request of a client also gets the cached events
                    if (!this.initialized) {
                        for(Map.Entry<String, Object> entry : server.getCachedEvents().entrySet()) {
                            if(server.getFilter().accept(entry.getKey(), entry.getValue()))
                                data.add(new ObjectContainer(entry.getKey(), entry.getValue()));
                        }
                        this.initialized = true;
                    }
                    for (ObjectContainer c : this.queue) {
                        if (this.server.getFilter().accept(c.getPath(), c.getData())) {
                            data.add(c);
                        }
                    }
                    // Events the filter rejected are dropped here as well; they are not kept for a
                    // later poll.
                    this.queue.clear();
                    // Nothing passed the filter, so keep waiting for the rest of the deadline
                    // instead of replying with an empty array.
                    if (data.size() == 0)
                        continue;
                    sendResponse(req, resp, data);
                    return;
                }
            }
        }
        sendResponse(req, resp, new ArrayList<>());
    }

    private void sendResponse(ServletRequest req, ServletResponse resp, List<ObjectContainer> data) throws Exception {
        resp.setContentType("application/json");
        resp.getOutputStream().write(JSON.toJson(data).getBytes(StandardCharsets.UTF_8));
    }

    public void send(ObjectContainer c) {
        synchronized (queue) {
            queue.add(c);
            queue.notify();
        }
    }

    public void update(Object o) {
        update(ChangeIdExtractor.getChangeId(o), o);
    }

    public void update(String path, Object o) {
        send(new ObjectContainer(path, o));
    }
}
