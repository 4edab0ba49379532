// Stand-in for the host platform (bps.core): marks an entity whose changes are logged.
package bps.core.annotation.loggable;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import bps.core.repository.log.FieldDiffCalculator;

/**
 * The entity name written to the change log and the calculator asked first for field diffs.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Loggable {

	String name();

	Class<? extends FieldDiffCalculator> diffProcessor();
}
