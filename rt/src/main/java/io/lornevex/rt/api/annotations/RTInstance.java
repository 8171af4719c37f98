package io.lornevex.rt.api.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the server that an injection point gets. The producers read it from the injection point;
 * it is no qualifier, so the same producers serve injection points with and without it.
 */
@Target({ ElementType.FIELD, ElementType.PARAMETER })
@Retention(RetentionPolicy.RUNTIME)
public @interface RTInstance {
	/**
	 * The id of the server.
	 *
	 * @return the id of the server
	 */
	String value();
}
