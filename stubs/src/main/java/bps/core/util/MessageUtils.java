// Stand-in for the host platform (bps.core): message lookup in the current request's locale.
package bps.core.util;

import java.util.Locale;

import org.springframework.context.MessageSource;
import org.springframework.context.MessageSourceResolvable;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Component;

/**
 * Static access to the host's MessageSource (the host's and the modules' bundles); an unknown key
 * is answered with the key itself.
 */
@Component
public class MessageUtils {

	private static MessageSource messageSource;

	public MessageUtils(MessageSource messageSource) {
		MessageUtils.messageSource = messageSource;
	}

	public static String getMessage(String key) {
		return getMessage(LocaleContextHolder.getLocale(), key);
	}

	public static String getMessage(Locale locale, String key) {
		return messageSource.getMessage(key, null, key, locale);
	}

	public static String getMessage(String key, Object... args) {
		return messageSource.getMessage(key, args, key, LocaleContextHolder.getLocale());
	}

	static String getMessage(MessageSourceResolvable resolvable) {
		return messageSource.getMessage(resolvable, LocaleContextHolder.getLocale());
	}
}
