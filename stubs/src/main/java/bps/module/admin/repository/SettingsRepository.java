// Stand-in for the host platform (bps.module.admin): host settings, read from "bps.settings.<key>" properties.
package bps.module.admin.repository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

@Component
public class SettingsRepository {

	@Autowired
	private Environment environment;

	public String getString(String key) {
		return environment.getProperty("bps.settings." + key);
	}
}
