/*
 * Serves RTServer instances to service-provider lookup by passing both the id-based and the
 * no-argument lookups straight to RTServerStore.
 */
package io.lornevex.rt.core.spi;

import io.lornevex.rt.api.RTServer;
import io.lornevex.rt.core.RTServerStore;
import io.lornevex.rt.spi.RTServerProvider;

public class RTServerProviderImpl implements RTServerProvider {
    @Override
    public RTServer getInstance(String id) {
        return RTServerStore.getInstance(id);
    }

    @Override
    public RTServer getInstance() {
        return RTServerStore.getInstance();
    }
}
