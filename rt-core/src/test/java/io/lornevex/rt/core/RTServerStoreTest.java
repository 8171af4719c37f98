/*
 * Checks server lookup by id, how a change id is picked for an object, and that a null update
 * reaches transports without replacing the cached value. Lookup is expected to return the same
 * instance for a repeated id and a distinct one for another id. Both a no-argument lookup and a
 * null id are expected to give the server with the default id.
 */
package io.lornevex.rt.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import io.lornevex.rt.api.RT;
import io.lornevex.rt.api.RTServer;
import io.lornevex.rt.api.annotations.ChangeId;
import io.lornevex.rt.api.container.ObjectContainer;
import io.lornevex.rt.api.generator.ChangeIdGenerator;
import io.lornevex.rt.core.server.RTServerImpl;
import io.lornevex.rt.core.util.ChangeIdExtractor;
import io.lornevex.rt.spi.transport.Transport;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.junit.jupiter.api.Test;

class RTServerStoreTest {

    @Test
    void providerGivesOneServerPerIdAndDefaultForNone() {
        RTServer a = RT.getProvider().getInstance("store-a");

        assertSame(a, RT.getProvider().getInstance("store-a"));
        assertNotSame(a, RT.getProvider().getInstance("store-b"));
        assertEquals("store-a", a.getId());
        assertEquals(RT.DEFAULT_ID, RT.getProvider().getInstance().getId());
        assertSame(RT.getProvider().getInstance(), RTServerStore.getInstance(null));
    }

    @ChangeId("base")
    static class Base {
    }

    @ChangeId("nearest")
    static class Nearest extends Base {
    }

    static class Generated extends Base implements ChangeIdGenerator {
        public String generateChangeId() {
            return "generated";
        }
    }

    @Test
    void changeIdComesFromTheNearestAnnotatedClassBeforeTheGenerator() {
        // The anonymous subclass of Nearest has no annotation of its own, so the lookup must walk
        // up to Nearest and stop there before reaching Base.
        assertEquals("nearest", ChangeIdExtractor.getChangeId(new Nearest() {
        }));
        // Generated inherits Base's annotation and also implements the generator; the annotation
        // is expected to win.
        assertEquals("base", ChangeIdExtractor.getChangeId(new Generated()));
        // With no annotation anywhere in the hierarchy, the generator's value is used.
        assertEquals("generated", ChangeIdExtractor.getChangeId((ChangeIdGenerator) () -> "generated"));
    }

    @Test
    void nullUpdateIsBroadcastButNotCached() {
        RTServerImpl server = (RTServerImpl) RTServerStore.getInstance("store-null");
        List<ObjectContainer> sent = new ArrayList<>();
        // A recording transport added to the server's list captures every broadcast object, so the
        // test can count them afterwards.
        server.getTransportList().add(new Transport() {
            public void handle(ServletRequest req, ServletResponse res, String clientId) {
            }

            public void broadcast(ObjectContainer object) {
                sent.add(object);
            }

            public String getModeName() {
                return "recording";
            }

            public void destroy() {
            }
        });

        server.update("x", "first");
        server.update("x", null);

        // The cache keeps "first" after the null update, yet both updates are broadcast and the
        // second one carries null data.
        assertEquals("first", server.getCachedEvents().get("x"));
        assertEquals(2, sent.size());
        assertEquals(null, sent.get(1).getData());
    }
}
