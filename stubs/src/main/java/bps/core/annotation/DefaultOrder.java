// Stand-in for the host platform (bps.core): default order of a session-kept Table parameter.
package bps.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface DefaultOrder {

	String order();

	boolean asc() default false;

	String name() default "";
}
