/*
 * Exposes the version string read once, at class load, from the rt.properties classpath resource;
 * a load failure is logged rather than thrown, so getVersion can then return null.
 */
package io.lornevex.rt.core;

import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RTVersion {
    private static final Logger logger = LoggerFactory.getLogger(RTVersion.class);
    private static final Properties properties = new Properties();
    static {
        try {
            properties.load(RTVersion.class.getResourceAsStream("/rt.properties"));
        }
        catch (Exception e) {
            logger.error("clinit", e);
        }
    }

    public static String getVersion() {
        return properties.getProperty("version");
    }
}
