package io.lornevex.rt.api.generator;

/**
 * Source of change id strings; each call produces one id.
 */
public interface ChangeIdGenerator {
	/**
	 * Generates a change id.
	 *
	 * @return the change id to use.
	 */
	String generateChangeId();
}
