package io.lornevex.rt.api.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Assigns a change id to a class or field. Retained at runtime so it can be
 * read through reflection.
 */
@Target({
		// Allowed on types and fields only. Placing it on a method or parameter fails to compile.
		ElementType.TYPE,
		ElementType.FIELD
})
@Retention(RetentionPolicy.RUNTIME)
public @interface ChangeId {
	/**
	 * The name of the ID to use in order to identify a class or field.
	 *
	 * @return the name of the ID to use in order to identify a class or field
	 */
	String value();
}
