// Stand-in for the host platform (bps.core): object helpers.
package bps.core.util;

public class ObjectUtils {

	public static boolean toBoolean(Boolean value) {
		return value != null && value;
	}
}
