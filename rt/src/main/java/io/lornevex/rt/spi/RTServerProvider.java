/*
 * Supplies RTServer instances, either by identifier or with no identifier given.
 */
package io.lornevex.rt.spi;

import io.lornevex.rt.api.RTServer;

public interface RTServerProvider {
	RTServer getInstance(String id);

	RTServer getInstance();
}
