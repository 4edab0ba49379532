// Stand-in for the host platform (bps.core): string helpers.
package bps.core.util;

public class StringUtils {

	public static boolean isEmpty(String value) {
		return value == null || value.isEmpty();
	}
}
