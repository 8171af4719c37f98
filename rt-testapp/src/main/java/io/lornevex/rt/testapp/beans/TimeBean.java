package io.lornevex.rt.testapp.beans;

import io.lornevex.rt.api.annotations.ChangeId;

/**
 * The server's time, pushed under "time".
 */
@ChangeId("time")
public class TimeBean {

    private long millis;

    public void setMillis(long millis) {
        this.millis = millis;
    }
}
