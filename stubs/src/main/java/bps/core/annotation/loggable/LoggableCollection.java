// Stand-in for the host platform (bps.core): a collection whose changes are logged.
package bps.core.annotation.loggable;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The collection is compared by the itemNameField property of its items; the name is the message key.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface LoggableCollection {

	String name();

	String itemNameField();
}
