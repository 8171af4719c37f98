/*
 * Forwards each CDI event fired in the application to the RT server when the config's event bridge
 * is enabled and the payload's class carries ChangeId or implements ChangeIdGenerator.
 */
package io.lornevex.rt.core.cdi;

import io.lornevex.rt.api.RTServer;
import io.lornevex.rt.api.annotations.ChangeId;
import io.lornevex.rt.api.config.RTConfig;
import io.lornevex.rt.api.generator.ChangeIdGenerator;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.event.Observes;
import javax.enterprise.inject.Any;
import javax.inject.Inject;

@ApplicationScoped
public class EventObserver {

    @Inject
    RTServer rt;

    @Inject
    RTConfig config;

    void observe(@Observes @Any Object data) {

        if (!config.getCdiConfig().isEnableEventBridge())
            return;

        // getAnnotation also finds a ChangeId declared on a superclass only if ChangeId is marked
        // @Inherited.
        ChangeId changeId = data.getClass().getAnnotation(ChangeId.class);
        if (changeId != null || data instanceof ChangeIdGenerator) {
            rt.update(data);
        }
    }
}
