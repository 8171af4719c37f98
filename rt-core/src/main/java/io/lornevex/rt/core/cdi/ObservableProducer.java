/*
 * Produces @RTObservable injection points for Observable and ObservableList by creating a fresh
 * observable and binding it, under a change id, to a server obtained from RTServerStore. The
 * change id comes from the required @ChangeId annotation on the injection point, and the server id
 * from the optional @RTInstance annotation, falling back to the default id. Each injection
 * therefore gets its own observable instance, while injections naming the same server id share one
 * server.
 */
package io.lornevex.rt.core.cdi;

import io.lornevex.rt.api.RT;
import io.lornevex.rt.api.RTServer;
import io.lornevex.rt.api.annotations.ChangeId;
import io.lornevex.rt.api.annotations.RTInstance;
import io.lornevex.rt.api.annotations.RTObservable;
import io.lornevex.rt.api.observable.Observable;
import io.lornevex.rt.api.observable.list.ObservableList;
import io.lornevex.rt.core.RTServerStore;

import java.lang.reflect.ParameterizedType;

import javax.enterprise.inject.Produces;
import javax.enterprise.inject.spi.InjectionPoint;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ObservableProducer {
    private static final Logger logger = LoggerFactory.getLogger(ObservableProducer.class);

    private static String getChangeId(InjectionPoint p) {
        ChangeId changeId = p.getAnnotated().getAnnotation(ChangeId.class);
        // A missing @ChangeId makes production fail with IllegalArgumentException, since there is
        // no key to publish changes under.
        if (changeId == null)
            throw new IllegalArgumentException("No @ChangeId annotation found on: " + p);
        return changeId.value();
    }

    private static String getRtId(InjectionPoint p) {
        RTInstance rtInstance = p.getAnnotated().getAnnotation(RTInstance.class);
        String rtId = RT.DEFAULT_ID;
        if (rtInstance != null)
            rtId = rtInstance.value();
        return rtId;
    }

    @Produces
    @RTObservable
    public static <T> Observable<T> produceObservable(InjectionPoint p) {
        // The injection point must be declared with a type argument, e.g. Observable<String>. A
        // raw Observable is not a ParameterizedType and the cast throws.
        ParameterizedType type = (ParameterizedType) p.getType();
        String changeId = getChangeId(p);
        String rtId = getRtId(p);

        logger.debug("Producing observable with type: '{}' changeId: '{}' rtId: '{}'", type.getActualTypeArguments()[0], changeId, rtId);
        // Binding publishes the current value at once and then every later change under changeId.
        return RTServerStore.getInstance(rtId).bind(new Observable<T>(), changeId);
    }

    @Produces
    @RTObservable
    public static <T> ObservableList<T> produceObservableList(InjectionPoint p) {
        String changeId = getChangeId(p);
        String rtId = getRtId(p);
        // Unlike produceObservable, this method never reads the element type, so a raw
        // ObservableList injection point does not fail here.
        RTServer rt = RTServerStore.getInstance(rtId);

        logger.debug("Producing observable list with type: " + "changeId: '{}' rtId: '{}'", changeId, rtId);
        return rt.bind(new ObservableList<T>(), changeId);
    }
}
