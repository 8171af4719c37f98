/*
 * Filter that accepts every type and data pair without inspecting them.
 */
package io.lornevex.rt.core.filter;

import io.lornevex.rt.api.filter.RTFilter;

public class NoOpFilter implements RTFilter {
    @Override
    public boolean accept(String type, Object data) {
        return true;
    }
}
