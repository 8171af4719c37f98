/*
 * Serves one servlet request for the server registered under rtId, as a Runnable. The constructor
 * looks the server up in RTServerStore and fills a Status with its transport mode names, version
 * and client id. run() reads the "mode" parameter and hands the request to the first transport
 * with that mode name; failing that it streams the first matching ResourceMapping; failing both it
 * writes the Status as JSON.
 */
package li.lornevex.rt.servlet.worker;

import io.lornevex.rt.api.status.Status;
import io.lornevex.rt.core.RTServerStore;
import io.lornevex.rt.core.RTVersion;
import io.lornevex.rt.core.server.RTServerImpl;
import io.lornevex.rt.core.spi.ResourceMappingLoader;
import io.lornevex.rt.core.util.JSON;
import io.lornevex.rt.core.util.StreamUtil;
import io.lornevex.rt.spi.resource.ResourceMapping;
import io.lornevex.rt.spi.transport.Transport;

import java.io.ByteArrayInputStream;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RTWorker implements Runnable {

	private static final Logger logger = LoggerFactory
			.getLogger(RTWorker.class);

	private final Status status = new Status();
	private final RTServerImpl server;
	private final ServletRequest req;
	private final ServletResponse resp;
	private final String rtId;
	private final String clientId;

	public RTWorker(ServletRequest req, ServletResponse resp, String rtId,
			String clientId) {
		this.req = req;
		this.resp = resp;
		this.rtId = rtId;
		this.clientId = clientId;
		this.server = (RTServerImpl) RTServerStore.getInstance(rtId);
		try {
			List<String> list = new ArrayList<>();
			for (Transport t : server.getTransportList()) {
				list.add(t.getModeName());
			}
			status.setTransports(list);
			status.setVersion(RTVersion.getVersion());
			status.setClientId(clientId);
		} catch (Exception e) {
			// Any failure while building the status is rethrown unchecked, so construction fails
			// rather than leaving a partly filled Status.
			throw new IllegalArgumentException("init", e);
		}
	}

	@Override
	public void run() {
		logger.trace("Got handler: {} for RtId: {}", server, rtId);
		try {
			String mode = req.getParameter("mode");

			for (Transport transport : server.getTransportList()) {
				// A missing "mode" parameter gives null, for which equals is false, so such
				// requests fall through to the status reply.
				if (transport.getModeName().equals(mode)) {
					transport.handle(req, resp, clientId);
					return;
				}
			}

			for (ResourceMapping resource : ResourceMappingLoader
					.getResources()) {
				if (resource.getModeName().equals(mode)) {
					resp.setContentType(resource.getContentType());
					StreamUtil.copyStream(resource.getInputStream(),
							resp.getOutputStream());
					return;
				}
			}

			// No transport or resource matches the mode: answer with the status as JSON
			status.setConfig(server.getConfig());
			// getBytes() uses the platform default charset.
			byte[] jsonBytes = JSON.toJson(status).getBytes();
			resp.setContentType("application/json");
			StreamUtil.copyStream(new ByteArrayInputStream(jsonBytes), resp.getOutputStream());
		} catch (Exception e) {
			// Socket errors are ignored without logging
			if (e.getCause() instanceof SocketException) {
				// Only an exception whose direct cause is a SocketException is silenced; a
				// SocketException thrown directly is still logged as an error.
				return;
			} else {
				logger.error("run", e);
			}
		}
	}
	
}
