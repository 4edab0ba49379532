// Stand-in for the host platform (bps.module.bp): a started business process.
package bps.module.bp.model;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import bps.core.model.DBEntity;
import bps.module.admin.model.User;

/**
 * A process started from a template for an owner.
 */
@Entity
@Table(name = "bps_processes")
public class Process extends DBEntity {

	private String processEngineId;

	@ManyToOne
	private Template template;

	private String title;

	@ManyToOne
	private User owner;

	private String status;

	public String getProcessEngineId() {
		return processEngineId;
	}

	public void setProcessEngineId(String processEngineId) {
		this.processEngineId = processEngineId;
	}

	public Template getTemplate() {
		return template;
	}

	public void setTemplate(Template template) {
		this.template = template;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public User getOwner() {
		return owner;
	}

	public void setOwner(User owner) {
		this.owner = owner;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
