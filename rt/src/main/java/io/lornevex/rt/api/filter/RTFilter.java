/*
 * Predicate that decides, for each named event, whether it is accepted.
 */
package io.lornevex.rt.api.filter;

public interface RTFilter {
	boolean accept(String name, Object event);
}
