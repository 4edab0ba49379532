// Stand-in for the host platform (bps.core): platform-wide settings.
package bps.core.component;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class BPS {

	@Value("${bps.locales}")
	private String[] locales;

	/** The configured language codes, e.g. EN, DE. */
	public String[] getLocales() {
		return locales;
	}
}
