/*
 * Registers the eRecruiting module with the host platform under the id "erm". It declares the
 * module's two rights, starts setup through the initialization service, and hands menu building to
 * MenuGenerator. It also lists the modules it depends on and lets unauthenticated requests reach
 * the public portal paths.
 */
package bps.module.erm;

import bps.core.component.BPS;
import bps.core.module.Dependency;
import bps.core.module.Module;
import bps.core.module.SecurityConfigurator;
import bps.core.util.MenuItem;
import bps.module.admin.model.Right;
import bps.module.admin.model.User;
import bps.module.erm.component.MenuGenerator;
import bps.module.erm.constants.Permissions;
import bps.module.erm.service.master.InitializationService;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;

public class eRecruitingModule implements Module, SecurityConfigurator {
	
	public static final String id = "erm";

	/**
	 * Created directly rather than injected, because MenuGenerator has no dependencies of its own.
	 */
	private final MenuGenerator menuGenerator = new MenuGenerator();
	
	@Autowired
	private InitializationService initializationService;
	@Autowired
	private BPS bps;

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getVersion() {
		return "001.000";
	}

	@Override
	public List<Right> getRights() {
		List<Right> result = new ArrayList<>();
		result.add(new Right(Permissions.ERM_ADMIN, id));
		result.add(new Right(Permissions.ERM_MANAGER, id));
		return result;
	}

	@Override
	public void onStart() {
		// All startup work goes through initModule; onClose does nothing.
		initializationService.initModule();
	}

	@Override
	public void onClose() {
	}

	@Override
	public List<MenuItem> getMenu(User user) {
		return menuGenerator.generate(user);
	}

	@Override
	public List<Dependency> getDependencies() {
		List<Dependency> deps = new ArrayList<Dependency>();
		// Requires the "org" and "sql" modules, each at version "001.000".
		deps.add(new Dependency("org", "001.000"));
		deps.add(new Dependency("sql", "001.000"));	
		
		return deps;
	}

	@Override
	public void configure(HttpSecurity httpSecurity) throws Exception {
		// Only paths under /erm/portal/public are opened; this covers the portal menu link, and
		// access to every other path is left to the surrounding security setup.
		httpSecurity.authorizeRequests().antMatchers("/erm/portal/public/**").permitAll();		
	}

}
