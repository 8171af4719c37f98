/*
 * Contract for sending an event, either alone or paired with a name.
 */
package io.lornevex.rt.api;

public interface RTUpdater {
	void update(Object event);

	void update(String name, Object event);
}
