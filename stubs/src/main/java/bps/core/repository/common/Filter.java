// Stand-in for the host platform (bps.core): a query over one entity class, built to JPQL.
package bps.core.repository.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Root alias ("e" unless set), joins and restrictions of a query. A query with joins selects
 * distinct roots.
 */
public class Filter {

	private String alias = "e";
	private boolean distinct;
	private final List<Join> joins = new ArrayList<>();
	private final List<ConditionValue> where = new ArrayList<>();

	public Filter alias(String alias) {
		this.alias = alias;
		return this;
	}

	public Filter distinct(boolean distinct) {
		this.distinct = distinct;
		return this;
	}

	public Filter join(Join join) {
		joins.add(join);
		return this;
	}

	/** Adds restrictions, all of which must hold. */
	public Filter where(ConditionValue... conditions) {
		where.addAll(Arrays.asList(conditions));
		return this;
	}

	public static ConditionGroup and(ConditionValue... conditions) {
		return and(Arrays.asList(conditions));
	}

	public static ConditionGroup and(List<ConditionValue> conditions) {
		return new ConditionGroup("and", conditions);
	}

	public static ConditionGroup or(ConditionValue... conditions) {
		return new ConditionGroup("or", Arrays.asList(conditions));
	}

	/**
	 * JPQL counting the matching entities, or selecting them in the given order (a comma-separated
	 * list of paths). A distinct query ordered by a join alias selects the order values after the
	 * entity. The values are put into params.
	 */
	public String toJpql(Class<?> entity, boolean count, String order, boolean asc, Map<String, Object> params) {
		Context context = new Context(params);
		boolean distinctRows = distinct || !joins.isEmpty();
		StringBuilder from = new StringBuilder(" from " + entity.getName() + " " + alias);
		for (Join join : joins) {
			from.append(join.toJpql(context));
		}
		String restriction = and(where).toJpql(context);
		if (restriction != null) {
			from.append(" where ").append(restriction);
		}
		if (count) {
			return "select count(" + (distinctRows ? "distinct " : "") + alias + ")" + from;
		}
		StringBuilder select = new StringBuilder("select " + (distinctRows ? "distinct " : "") + alias);
		if (order != null && !order.trim().isEmpty()) {
			List<String> orderBy = new ArrayList<>();
			for (String name : order.split(",")) {
				String path = context.path(name.trim());
				if (distinctRows && !path.startsWith(alias + ".")) {
					select.append(", ").append(path);
				}
				orderBy.add(path + (asc ? " asc" : " desc"));
			}
			from.append(" order by ").append(String.join(", ", orderBy));
		}
		return select.append(from).toString();
	}

	/** Resolves paths against the root and join aliases and names the parameters. */
	class Context {

		private final Set<String> joinAliases = new HashSet<>();
		private final Map<String, Object> params;

		Context(Map<String, Object> params) {
			this.params = params;
			joins.forEach(j -> joinAliases.add(j.getAlias()));
		}

		/** "fn(x)" resolves x; a path starting with the root or a join alias stays, others get the root alias. */
		String path(String path) {
			int open = path.indexOf('(');
			if (open > 0 && path.endsWith(")")) {
				return path.substring(0, open + 1) + path(path.substring(open + 1, path.length() - 1).trim()) + ")";
			}
			String first = path.split("\\.")[0];
			return first.equals(alias) || joinAliases.contains(first) ? path : alias + "." + path;
		}

		String param(Object value) {
			String name = "p" + params.size();
			params.put(name, value);
			return ":" + name;
		}
	}
}
