// Stand-in for the host platform (bps.core): one logged change of an entity field.
package bps.core.repository.log;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import bps.core.model.DBEntity;
import bps.module.admin.model.User;

/**
 * Who changed which field (a message key) of which entity, from what to what, and when.
 */
@Entity
@Table(name = "bps_change_log")
public class ChangeLog extends DBEntity {

	private String entityName;
	private Long entityId;
	private String fieldName;

	@Column(length = 1000)
	private String oldValue;

	@Column(length = 1000)
	private String newValue;

	@ManyToOne
	private User user;

	private Date date;

	public ChangeLog() {
	}

	public ChangeLog(String entityName, Long entityId, String fieldName, String oldValue, String newValue, User user) {
		this.entityName = entityName;
		this.entityId = entityId;
		this.fieldName = fieldName;
		this.oldValue = oldValue;
		this.newValue = newValue;
		this.user = user;
		this.date = new Date();
	}

	public String getEntityName() {
		return entityName;
	}

	public Long getEntityId() {
		return entityId;
	}

	public String getFieldName() {
		return fieldName;
	}

	public String getOldValue() {
		return oldValue;
	}

	public String getNewValue() {
		return newValue;
	}

	public User getUser() {
		return user;
	}

	public Date getDate() {
		return date;
	}
}
