/*
 * Finds ResourceMapping implementations through ServiceLoader once, when the class is first
 * initialized, logs each one's mode name and content type at debug level, and keeps them in a
 * static list.
 */
package io.lornevex.rt.core.spi;

import io.lornevex.rt.spi.resource.ResourceMapping;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResourceMappingLoader {
    private static final Logger logger = LoggerFactory.getLogger(ResourceMappingLoader.class);

    private static final List<ResourceMapping> list = new ArrayList<>();
    static
    {
        Iterator<ResourceMapping> iterator = ServiceLoader.load(ResourceMapping.class).iterator();
        logger.debug("Loading resource mappings");
        while (iterator.hasNext()) {
            ResourceMapping mapping = iterator.next();
            logger.debug("\tMapping: '{}' contentType: '{}'", mapping.getModeName(), mapping.getContentType());
            list.add(mapping);
        }
    }

    /**
     * Returns the shared static list itself, in discovery order, rather than a copy.
     */
    public static List<ResourceMapping> getResources() {
        return list;
    }
}
