// Stand-in for the host platform (bps.core): a query restriction, a condition or a group of them.
package bps.core.repository.common;

/**
 * Common type of Condition and ConditionGroup.
 */
public abstract class ConditionValue {

	/** The JPQL of this restriction, or null when it restricts nothing. */
	abstract String toJpql(Filter.Context context);
}
