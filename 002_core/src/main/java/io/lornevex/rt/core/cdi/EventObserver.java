package io.lornevex.rt.core.cdi;

import io.lornevex.rt.api.RTServer;
import io.lornevex.rt.api.annotations.ChangeId;
import io.lornevex.rt.api.generator.ChangeIdGenerator;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.event.Observes;
import javax.enterprise.inject.Any;
import javax.inject.Inject;

@ApplicationScoped
public class EventObserver {

    @Inject
    RTServer rt;

    void observe(@Observes @Any Object data) {
        if (!rt.getConfig().getCdiConfig().isEnableEventBridge())
            return;
        ChangeId path = data.getClass().getAnnotation(ChangeId.class);
        if (path != null || data instanceof ChangeIdGenerator)
            rt.update(data);
    }

}
