/*
 * Plugs in the long-poll transport by building one LongPollTransport for each server it is given.
 */
package io.lornevex.rt.transport.longpoll;

import io.lornevex.rt.api.RTServer;
import io.lornevex.rt.spi.transport.Transport;
import io.lornevex.rt.spi.transport.TransportProvider;

public class LongPollTransportProvider implements TransportProvider {

	@Override
	public Transport create(RTServer server) {
		return new LongPollTransport(server);
	}

}
