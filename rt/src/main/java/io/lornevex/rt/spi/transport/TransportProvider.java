/*
 * Factory that builds a Transport for a given RTServer.
 */
package io.lornevex.rt.spi.transport;

import io.lornevex.rt.api.RTServer;

public interface TransportProvider {
	Transport create(RTServer server);
}
