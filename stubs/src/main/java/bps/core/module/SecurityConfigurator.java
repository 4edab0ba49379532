// Stand-in for the host platform (bps.core): lets a module add rules to the host's HTTP security.
package bps.core.module;

import org.springframework.security.config.annotation.web.builders.HttpSecurity;

public interface SecurityConfigurator {

	void configure(HttpSecurity http) throws Exception;
}
