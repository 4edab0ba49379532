// Stand-in for the host platform (bps.module.admin): a named right a module declares.
package bps.module.admin.model;

import javax.persistence.Entity;
import javax.persistence.Table;

import bps.core.model.DBEntity;

/**
 * A right such as ERM_ADMIN, owned by a module.
 */
@Entity
@Table(name = "bps_rights")
public class Right extends DBEntity {

	private String name;
	private String module;

	public Right() {
	}

	public Right(String name, String module) {
		this.name = name;
		this.module = module;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getModule() {
		return module;
	}

	public void setModule(String module) {
		this.module = module;
	}
}
