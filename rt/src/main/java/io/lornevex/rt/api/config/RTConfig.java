package io.lornevex.rt.api.config;

public class RTConfig {
	private final long clientTimeout;

	public RTConfig(long clientTimeout) {
		this.clientTimeout = clientTimeout;
	}
	
	/**
	 * Each sub-configuration is created once per RTConfig, and the same mutable instance is always
	 * returned. Changes made through its setters therefore apply here.
	 */
	private final LongPollConfig longPoll = new LongPollConfig();
	private final SSEConfig sseConfig = new SSEConfig();
	private final CDIConfig cdiConfig = new CDIConfig();

	public LongPollConfig getLongPoll() {
		return longPoll;
	}
	
	/**
	 * Get the client timeout this configuration was created with.
	 * @return the client timeout
	 */
	public long getClientTimeout() {
		return clientTimeout;
	}
	
	public SSEConfig getSseConfig() {
		return sseConfig;
	}
	
	public CDIConfig getCdiConfig() {
		return cdiConfig;
	}
}
