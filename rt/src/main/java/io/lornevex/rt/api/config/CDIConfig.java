/*
 * Holds a single mutable flag, false by default, for enabling the event bridge.
 */
package io.lornevex.rt.api.config;

public class CDIConfig {
	private boolean enableEventBridge;
	
	public boolean isEnableEventBridge() {
		return enableEventBridge;
	}
	
	public void setEnableEventBridge(boolean enableEventBridge) {
		this.enableEventBridge = enableEventBridge;
	}
}
