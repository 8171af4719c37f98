/*
 * Exposes the RT server's own configuration as an injectable RTConfig bean, which EventObserver
 * uses to read its bridge switch.
 */
package io.lornevex.rt.core.cdi;

import io.lornevex.rt.api.RTServer;
import io.lornevex.rt.api.config.RTConfig;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.inject.Produces;
import javax.inject.Inject;

@ApplicationScoped
public class RTConfigProducer {

    @Inject
    RTServer server;

    @Produces
    public RTConfig produceRTConfig() {
        return server.getConfig();
    }
}
