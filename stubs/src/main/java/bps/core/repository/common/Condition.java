// Stand-in for the host platform (bps.core): one comparison of a property path with a value.
package bps.core.repository.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A comparison; paths are root properties, join aliases, dotted paths or functions such as
 * "index(title)". Values always become query parameters.
 */
public class Condition extends ConditionValue {

	private final Object path;
	private final String operator;
	private final Object value;
	private boolean ifNotEmpty;

	private Condition(Object path, String operator, Object value) {
		this.path = path;
		this.operator = operator;
		this.value = value;
	}

	public static Condition equal(String path, Object value) {
		return new Condition(path, "=", value);
	}

	public static Condition notEqual(String path, Object value) {
		return new Condition(path, "<>", value);
	}

	/** Case-insensitive match of the term anywhere in the value. */
	public static Condition anywhere(String path, String term) {
		return new Condition(path, "like", term);
	}

	public static Condition anywhere(Concat concat, String term) {
		return new Condition(concat, "like", term);
	}

	public static Condition isNull(String path) {
		return new Condition(path, "is null", null);
	}

	public static Condition isNotNull(String path) {
		return new Condition(path, "is not null", null);
	}

	public static Condition less(String path, Object value) {
		return new Condition(path, "<", value);
	}

	public static Condition lessOrEqual(String path, Object value) {
		return new Condition(path, "<=", value);
	}

	public static Condition greater(String path, Object value) {
		return new Condition(path, ">", value);
	}

	public static Condition greaterOrEqual(String path, Object value) {
		return new Condition(path, ">=", value);
	}

	public static Condition in(String path, Collection<?> values) {
		return new Condition(path, "in", values);
	}

	public static Concat concat(String... paths) {
		return new Concat(paths);
	}

	/** Drops this condition when its value is null, blank or an empty collection. */
	public Condition ifNotEmpty() {
		ifNotEmpty = true;
		return this;
	}

	@Override
	String toJpql(Filter.Context context) {
		if (ifNotEmpty && (value == null || value instanceof String && ((String) value).trim().isEmpty()
				|| value instanceof Collection && ((Collection<?>) value).isEmpty())) {
			return null;
		}
		String x = path instanceof Concat ? ((Concat) path).toJpql(context) : context.path((String) path);
		switch (operator) {
			case "is null":
			case "is not null":
				return x + " " + operator;
			case "like":
				String term = value == null ? "" : value.toString().toLowerCase();
				return "lower(" + x + ") like " + context.param("%" + term + "%");
			case "in":
				return ((Collection<?>) value).isEmpty() ? "1 = 0" : x + " in (" + context.param(value) + ")";
			default:
				if (value == null && (operator.equals("=") || operator.equals("<>"))) {
					return x + (operator.equals("=") ? " is null" : " is not null");
				}
				return x + " " + operator + " " + context.param(value);
		}
	}

	/** Property values joined with an optional delimiter. */
	public static class Concat {

		private final String[] paths;
		private String delimiter;

		private Concat(String[] paths) {
			this.paths = paths;
		}

		public Concat delimiter(String delimiter) {
			this.delimiter = delimiter;
			return this;
		}

		String toJpql(Filter.Context context) {
			List<String> parts = new ArrayList<>();
			for (String p : paths) {
				if (!parts.isEmpty() && delimiter != null) {
					parts.add(context.param(delimiter));
				}
				parts.add(context.path(p));
			}
			return "concat(" + String.join(", ", parts) + ")";
		}
	}
}
