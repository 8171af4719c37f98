package io.lornevex.rt.api;

import io.lornevex.rt.spi.RTServerProvider;

import java.util.Iterator;
import java.util.ServiceLoader;

/**
 * Holds the server provider found at class load, used by every static access to RT.
 */
public class RT {
	private static final RTServerProvider provider;

	static {
		// Only the first provider the service loader finds is used. If none is found, class
		// initialization fails, and every later use of RT fails with it.
		Iterator<RTServerProvider> it = ServiceLoader.load(RTServerProvider.class).iterator();
		if (!it.hasNext()) {
			throw new ExceptionInInitializerError("No RTServerProvider found (is rt-core in the classpath?)");
		}

		provider = it.next();
	}

	public static RTServerProvider getProvider() {
		return provider;
	}

	/**
	 * The default identifier to use in the case of only an instance of the server
	 * is needed.
	 * 
	 * @see RT#getProvider()
	 * @see RTServerProvider#getInstance()
	 * @see RTServerProvider#getInstance(String)
	 */
	public static final String DEFAULT_ID = "default";
}
