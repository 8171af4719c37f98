/*
 * Keeps one RTServer per id in a static map, building an RTServerImpl on first request and
 * returning that same instance afterwards; the shorter getInstance overloads all end in the
 * synchronized three-argument one.
 */
package io.lornevex.rt.core;

import io.lornevex.rt.api.RT;
import io.lornevex.rt.api.RTServer;
import io.lornevex.rt.api.config.RTConfig;
import io.lornevex.rt.core.server.RTServerImpl;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RTServerStore {
    private static final Logger logger = LoggerFactory.getLogger(RTServerStore.class);
    private static final Map<String, RTServer> map;
    static {
        logger.info("RT Version {}", RTVersion.getVersion());
        map = new HashMap<>();
    }

    public static RTServer getInstance() {
        return getInstance(RT.DEFAULT_ID);
    }

    public static RTServer getInstance(String id) {
        return getInstance(id, null);
    }



    /**
     * A null id reroutes to the default id and discards the given config; for an id already
     * present, the config is ignored.
     */
    public static synchronized RTServer getInstance(String id, RTConfig config) {
        if (id == null)
            return getInstance();
        RTServer handler = getMap().get(id);
        if (handler == null) {
            if (config == null)
                config = new RTConfig(60000L);
            handler = new RTServerImpl(id, config);
            getMap().put(id, handler);
        }
        return handler;
    }

    public static Map<String, RTServer> getMap() {
        return map;
    }
}
