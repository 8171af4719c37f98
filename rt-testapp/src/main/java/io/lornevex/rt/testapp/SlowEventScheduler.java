/*
 * Once per second, a container timer creates a TimeBean holding the current epoch milliseconds and
 * passes it to the injected RTServer through update.
 */
package io.lornevex.rt.testapp;

import io.lornevex.rt.api.RTServer;
import io.lornevex.rt.testapp.beans.TimeBean;

import javax.ejb.Schedule;
import javax.ejb.Singleton;
import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;

@Singleton
@ApplicationScoped
public class SlowEventScheduler {

    @Inject
    RTServer rt;

    /**
     * Wildcards in hour, minute and second make the timer fire every second.
     */
    @Schedule(hour = "*", minute = "*", second = "*")
    public void execute() {
        final TimeBean bean = new TimeBean();
        bean.setMillis(System.currentTimeMillis());
        rt.update(bean);
    }
}
