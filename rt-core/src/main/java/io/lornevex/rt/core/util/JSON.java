package io.lornevex.rt.core.util;

import com.google.gson.Gson;

/**
 * Writes what is sent to clients (events, lists of events, the status) as JSON.
 */
public class JSON {
    private static final Gson gson = new Gson();

    public static String toJson(Object object) {
        return gson.toJson(object);
    }
}
