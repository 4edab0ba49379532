/*
 * Persists one sent message about a job application, with its send date and full text. The
 * ManyToOne here owns the link, so only setJobApplication decides the stored application.
 */
package bps.module.erm.model.workflow;

import bps.core.model.DBEntity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * A notification sent about a job application, kept in the application's history.
 */
@Entity
@Table(name = "erm_Notifications")
public class Notification extends DBEntity {

	/**
	 * Owning side of JobApplication.notifications.
	 */
	@ManyToOne
	@JoinColumn(name = "jobApplication")
	private JobApplication jobApplication;

	/**
	 * Stored under notificationDate, which keeps the column off the SQL keyword DATE.
	 */
	@Column(name = "notificationDate")
	private Date date;

	/**
	 * Lob, so the message is not held to a short column length.
	 */
	@Lob
	private String message;

	public JobApplication getJobApplication() {
		return jobApplication;
	}

	public void setJobApplication(JobApplication jobApplication) {
		this.jobApplication = jobApplication;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
