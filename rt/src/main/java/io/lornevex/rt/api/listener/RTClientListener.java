/*
 * Callback pair that receives the RTClient involved when a client opens or closes.
 */
package io.lornevex.rt.api.listener;

import io.lornevex.rt.api.RTClient;

public interface RTClientListener {
	void onOpen(RTClient client);

	void onClose(RTClient client);
}
