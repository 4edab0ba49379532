// Stand-in for the host platform (bps.core): a module's dependency on another module.
package bps.core.module;

public class Dependency {

	private final String moduleId;
	private final String version;

	public Dependency(String moduleId, String version) {
		this.moduleId = moduleId;
		this.version = version;
	}

	public String getModuleId() {
		return moduleId;
	}

	public String getVersion() {
		return version;
	}
}
