/*
 * Declares a session-scoped CDI producer method that supplies RTClient injection points.
 */
package io.lornevex.rt.core.cdi;

import io.lornevex.rt.api.RTClient;

import javax.enterprise.context.SessionScoped;
import javax.enterprise.inject.Produces;

public class RTClientProducer {

    /**
     * Session-scoped producer for RTClient injection points.
     */
    @Produces
    @SessionScoped
    public RTClient produceClient() {
        return null;
    }
}
