// Stand-in for the host platform (bps.core): an inner or left join of a query.
package bps.core.repository.common;

/**
 * Joins a path under an alias, optionally restricted by an "on" condition.
 */
public class Join {

	private final String type;
	private final String path;
	private final String alias;
	private ConditionValue on;

	private Join(String type, String path, String alias) {
		this.type = type;
		this.path = path;
		this.alias = alias;
	}

	public static Join joinInner(String path, String alias) {
		return new Join("join", path, alias);
	}

	public static Join joinLeft(String path, String alias) {
		return new Join("left join", path, alias);
	}

	public Join on(ConditionValue condition) {
		this.on = condition;
		return this;
	}

	String getAlias() {
		return alias;
	}

	String toJpql(Filter.Context context) {
		String jpql = " " + type + " " + context.path(path) + " " + alias;
		String condition = on == null ? null : on.toJpql(context);
		return condition == null ? jpql : jpql + " on " + condition;
	}
}
