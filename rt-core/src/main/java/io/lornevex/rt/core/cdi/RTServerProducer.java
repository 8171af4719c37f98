/*
 * Supplies RTServer injection points from RTServerStore, so all injections naming one id share a
 * single cached server.
 */
package io.lornevex.rt.core.cdi;

import io.lornevex.rt.api.RTServer;
import io.lornevex.rt.api.annotations.RTInstance;
import io.lornevex.rt.core.RTServerStore;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.inject.Produces;
import javax.enterprise.inject.spi.InjectionPoint;

@ApplicationScoped
public class RTServerProducer {

    @Produces
    public RTServer produceInstanceHandler(InjectionPoint p) {
        RTInstance instanceAnnotation = p.getAnnotated().getAnnotation(RTInstance.class);
        // Without @RTInstance the default id is used, and the server for any id is created with
        // default config on its first request.
        if (instanceAnnotation == null) {
            return RTServerStore.getInstance();
        }
        else {
            return RTServerStore.getInstance(instanceAnnotation.value());
        }
    }
}
