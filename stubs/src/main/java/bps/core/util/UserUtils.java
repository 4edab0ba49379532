// Stand-in for the host platform (bps.core): facts about the current user's context.
package bps.core.util;

import org.springframework.context.i18n.LocaleContextHolder;

public class UserUtils {

	private UserUtils() {
	}

	/** The request's language as an upper-case code, e.g. "EN". */
	public static String getContextLanguage() {
		return LocaleContextHolder.getLocale().getLanguage().toUpperCase();
	}
}
