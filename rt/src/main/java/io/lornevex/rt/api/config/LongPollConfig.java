/*
 * Mutable long-poll timing settings held as long values; collectTime starts at 250.
 */
package io.lornevex.rt.api.config;

public class LongPollConfig {
	private long collectTime = 250;
	/**
	 * 30 * 1000 gives 30000, computed as an int and then widened to long.
	 */
	private long maxDelay = 30 * 1000;
	
	public long getCollectTime() {
		return collectTime;
	}
	public void setCollectTime(long collectTime) {
		this.collectTime = collectTime;
	}
	public long getMaxDelay() {
		return maxDelay;
	}
	public void setMaxDelay(long maxDelay) {
		this.maxDelay = maxDelay;
	}
	
	
}
