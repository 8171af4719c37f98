package io.lornevex.rt.api.status;

import io.lornevex.rt.api.config.RTConfig;

import java.util.List;

/**
 * The servlet's answer when a request names no mode, sent as JSON.
 */
public class Status {
	private List<String> transports;
	private String version;
	private String clientId;
	private RTConfig config;

	public void setTransports(List<String> transports) {
		this.transports = transports;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public void setConfig(RTConfig config) {
		this.config = config;
	}
}
