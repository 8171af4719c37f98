/*
 * Mutable SSE setting holding a retry delay that starts at 10000.
 */
package io.lornevex.rt.api.config;

public class SSEConfig {
	private long retryDelay = 10000L;

	public long getRetryDelay() {
		return retryDelay;
	}

	public void setRetryDelay(long retryDelay) {
		this.retryDelay = retryDelay;
	}
}
