/*
 * Per-mode servlet transport that handles one client's request and response, broadcasts
 * containers, and can be destroyed.
 */
package io.lornevex.rt.spi.transport;

import io.lornevex.rt.api.container.ObjectContainer;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public interface Transport {
	void handle(ServletRequest req, ServletResponse res, String clientId) throws Exception;

	void broadcast(ObjectContainer object);

	String getModeName();

	void destroy();
}
