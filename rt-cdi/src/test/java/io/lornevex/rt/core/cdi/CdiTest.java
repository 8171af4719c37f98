/*
 * Runs the CDI integration in one Weld SE container that all tests share. It checks three paths:
 * injection of servers, config and bound observables; the event bridge that forwards fired CDI
 * events carrying a change id; and the interceptor that forwards POST arguments. Each check reads
 * the default server's cached events after acting, so a test only passes when the expected value
 * lands under the expected key. The container is built once before all tests and shut down after
 * them.
 */
package io.lornevex.rt.core.cdi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

import io.lornevex.rt.api.RTServer;
import io.lornevex.rt.api.annotations.ChangeId;
import io.lornevex.rt.api.annotations.RTInstance;
import io.lornevex.rt.api.annotations.RTInterceptor;
import io.lornevex.rt.api.annotations.RTObservable;
import io.lornevex.rt.api.config.RTConfig;
import io.lornevex.rt.api.observable.Observable;
import io.lornevex.rt.api.observable.list.ObservableList;
import io.lornevex.rt.core.RTServerStore;
import io.lornevex.rt.core.server.dispatcher.RTListChangeDispatcher.ListChange;
import io.lornevex.rt.core.server.dispatcher.RTListChangeDispatcher.ListOp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.enterprise.context.Dependent;
import javax.inject.Inject;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;

import org.jboss.weld.environment.se.Weld;
import org.jboss.weld.environment.se.WeldContainer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The CDI glue in a Weld container, as a web app's beans use it.
 */
class CdiTest {

    /**
     * Shared by every test; built in start and closed in stop.
     */
    private static WeldContainer container;

    /** The default server's cached events. */
    private static final Map<String, Object> cached = RTServerStore.getInstance().getCachedEvents();

    @BeforeAll
    static void start() {
        // rt-cdi's classes are found by the web container's implicit scan, which Weld SE leaves out
        container = new Weld().addBeanClasses(RTConfigProducer.class, EventObserver.class, RTInterceptorImpl.class)
                .initialize();
    }

    @AfterAll
    static void stop() {
        container.shutdown();
    }

    /**
     * Dependent scope gives each select its own instance, and the qualifiers on each field pick
     * which server or observable Weld supplies.
     */
    @Dependent
    static class Injected {
        @Inject
        RTServer server;

        /**
         * Qualified with an id, so the test expects the server stored under "other" rather than
         * the default one.
         */
        @Inject
        @RTInstance("other")
        RTServer other;

        @Inject
        RTConfig config;

        /**
         * The test expects this observable to be bound to the default server under the given
         * change id, because a value set on it shows up cached under "cdi-value".
         */
        @Inject
        @RTObservable
        @ChangeId("cdi-value")
        Observable<String> value;

        @Inject
        @RTObservable
        @ChangeId("cdi-list")
        ObservableList<String> list;
    }

    @Test
    void injectsServersConfigAndBoundObservables() {
        // Getting the bean from the container is what fills its fields; a plain new would leave
        // every injected field null.
        Injected injected = container.select(Injected.class).get();

        assertSame(RTServerStore.getInstance(), injected.server);
        assertSame(RTServerStore.getInstance("other"), injected.other);
        assertSame(injected.server.getConfig(), injected.config);

        injected.value.set("v");
        injected.list.add("a");
        assertEquals("v", cached.get("cdi-value"));
        // A list update is cached as a ListChange rather than as the raw item; add on a fresh list
        // is expected as APPEND carrying the added item.
        ListChange change = (ListChange) cached.get("cdi-list");
        assertEquals(ListOp.APPEND, change.op);
        assertEquals("a", change.item);
    }

    /**
     * The class-level change id is what lets the bridge forward instances; the plain string fired
     * in the test has none and must be ignored.
     */
    @ChangeId("bridged")
    static class Bridged {
        final String name;

        Bridged(String name) {
            this.name = name;
        }
    }

    @Test
    void eventBridgeSendsChangeIdEventsOnlyWhenEnabled() {
        Bridged off = new Bridged("off");
        container.event().fire(off);
        // The bridge is off at this point, so firing must cache nothing; containsValue is used
        // because no key is known for an ignored event.
        assertFalse(cached.containsValue(off));

        // The flag sits on the default server's shared config, so the finally block turns it off
        // again and later tests start from the same state.
        RTServerStore.getInstance().getConfig().getCdiConfig().setEnableEventBridge(true);
        try {
            Bridged on = new Bridged("on");
            container.event().fire(on);
            container.event().fire("no change id");
            // The fired object itself is expected under its annotation's id, hence assertSame.
            assertSame(on, cached.get("bridged"));
            assertFalse(cached.containsValue("no change id"));
        } finally {
            RTServerStore.getInstance().getConfig().getCdiConfig().setEnableEventBridge(false);
        }
    }

    /**
     * The class path joins each method path: "add" is expected under "/items/add" and "/remove"
     * under "/items/remove", so one slash separates them whether or not the method path starts
     * with one.
     */
    @Path("/items")
    @RTInterceptor
    @Dependent
    static class Items {
        final List<String> calls = new ArrayList<>();

        @POST
        @Path("add")
        public void add(String item) {
            calls.add(item);
        }

        @POST
        @Path("/remove")
        public void remove(String item) {
            calls.add(item);
        }

        /**
         * GET methods are expected to pass through without forwarding their argument; only the
         * POST methods reach the cache.
         */
        @GET
        @Path("find")
        public void find(String item) {
            calls.add(item);
        }
    }

    @Test
    void interceptorSendsPostArgumentUnderJoinedPath() {
        Items items = container.select(Items.class).get();

        items.add("added");
        items.remove("removed");
        items.find("found");

        // All three calls still reach the bean, so the interceptor forwards the argument and then
        // lets the method run.
        assertEquals(List.of("added", "removed", "found"), items.calls);
        assertEquals("added", cached.get("/items/add"));
        assertEquals("removed", cached.get("/items/remove"));
        assertFalse(cached.containsValue("found"));
    }
}
