// Stand-in for the host platform (bps.module.bp): a business-process template.
package bps.module.bp.model;

import javax.persistence.Entity;
import javax.persistence.Table;

import bps.core.model.DBPermanentEntity;

/**
 * A versioned process template, found by its code.
 */
@Entity
@Table(name = "bps_templates")
public class Template extends DBPermanentEntity {

	private String code;
	private String name;
	private int version;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}
}
