// Stand-in for the host platform (bps.core): conditions joined by "and" or "or".
package bps.core.repository.common;

import java.util.ArrayList;
import java.util.List;

/**
 * Restrictions joined by one operator; a group without restrictions restricts nothing.
 */
public class ConditionGroup extends ConditionValue {

	private final String operator;
	private final List<ConditionValue> items;

	ConditionGroup(String operator, List<ConditionValue> items) {
		this.operator = operator;
		this.items = items;
	}

	@Override
	String toJpql(Filter.Context context) {
		List<String> parts = new ArrayList<>();
		for (ConditionValue item : items) {
			String part = item.toJpql(context);
			if (part != null) {
				parts.add(part);
			}
		}
		if (parts.isEmpty()) {
			return null;
		}
		return parts.size() == 1 ? parts.get(0) : "(" + String.join(" " + operator + " ", parts) + ")";
	}
}
