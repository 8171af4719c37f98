/*
 * Resolves a change id for an object: a ChangeIdGenerator supplies one, but a ChangeId annotation
 * on the class or a superclass overrides it, and the result is null when neither applies.
 */
package io.lornevex.rt.core.util;

import io.lornevex.rt.api.annotations.ChangeId;
import io.lornevex.rt.api.generator.ChangeIdGenerator;

public class ChangeIdExtractor {

    public static String getChangeId(Object object) {
        String changeId = null;
        if (object instanceof ChangeIdGenerator) {
            changeId = ((ChangeIdGenerator)object).generateChangeId();
        }

        // A @ChangeId on the class or a superclass takes precedence over the generated id
        ChangeId annotation = null;
        Class<?> type = object.getClass();

        // Stops at the nearest annotated class walking up the superclass chain.
        while (type != null && annotation == null) {
            annotation = type.getAnnotation(ChangeId.class);
            type = type.getSuperclass();
        }
        if (annotation != null) {
            changeId = annotation.value();
        }
        return changeId;
    }
}
