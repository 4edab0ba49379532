// Stand-in for the host platform (bps.core): entity that is marked deleted instead of removed.
package bps.core.model;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;
import javax.persistence.PrePersist;

/**
 * Deleting sets the deleted flag; the creation date is set when the entity is first saved.
 */
@MappedSuperclass
public abstract class DBPermanentEntity extends DBEntity {

	private boolean deleted;

	@Column(updatable = false)
	private Date createdDate;

	@PrePersist
	protected void onCreate() {
		if (createdDate == null) {
			createdDate = new Date();
		}
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public Date getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}
}
