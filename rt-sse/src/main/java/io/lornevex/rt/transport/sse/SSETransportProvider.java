/*
 * Creates a new SSETransport bound to the given server for the transport SPI.
 */
package io.lornevex.rt.transport.sse;

import io.lornevex.rt.api.RTServer;
import io.lornevex.rt.spi.transport.Transport;
import io.lornevex.rt.spi.transport.TransportProvider;

public class SSETransportProvider implements TransportProvider {

	@Override
	public Transport create(RTServer server) {
		return new SSETransport(server);
	}

}
