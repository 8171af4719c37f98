/*
 * Interceptor bound by RTInterceptor that, before the intercepted call proceeds, sends the sole
 * argument of a JAX-RS POST method to the RT server under the joined class and method paths. Any
 * exception while building or sending that update is logged and swallowed.
 */
package io.lornevex.rt.core.cdi;

import io.lornevex.rt.api.RTServer;
import io.lornevex.rt.api.annotations.RTInterceptor;

import java.lang.reflect.Method;

import javax.inject.Inject;
import javax.interceptor.AroundInvoke;
import javax.interceptor.Interceptor;
import javax.interceptor.InvocationContext;
import javax.ws.rs.POST;
import javax.ws.rs.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Interceptor
@RTInterceptor
public class RTInterceptorImpl {

    private static final Logger logger = LoggerFactory.getLogger(RTInterceptorImpl.class);

    @Inject
    RTServer rt;

    @AroundInvoke
    Object aroundInvoke(InvocationContext ctx) throws Exception {

        try {
            Method method = ctx.getMethod();
            Class<?> type = method.getDeclaringClass();
            boolean isPost = method.getAnnotation(POST.class) != null;
            Path typePath = type.getAnnotation(Path.class);
            Path methodPath = method.getAnnotation(Path.class);

            if (isPost && typePath != null && methodPath != null && method.getParameterCount() == 1) {
                String path = typePath.value() + "/" + methodPath.value();
                // For example, class path "/items/" and method path "/add" join to "/items///add",
                // which this loop collapses to "/items/add".
                while (path.contains("//"))
                    path = path.replace("//", "/");
                rt.update(path, ctx.getParameters()[0]);
            }
        } catch (Exception e) {
            logger.error("error in RT-update interceptor", e);
        }

        // Runs outside the try, so exceptions thrown by the target method still reach the caller.
        return ctx.proceed();

    }

}
