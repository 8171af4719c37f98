package io.lornevex.rt.spi.transport;

import io.lornevex.rt.api.container.ObjectContainer;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public interface Transport {
	/**
	 * handle declares Exception, so callers must deal with any checked exception.
	 */
	void handle(ServletRequest req, ServletResponse res, String path) throws Exception;

	void broadcast(ObjectContainer events);

	String getModeName();

	void destroy();
}
