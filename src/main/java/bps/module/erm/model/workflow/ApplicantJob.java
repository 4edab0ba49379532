/*
 * Persists one former job of an applicant, read from the portal's JSON with unknown properties
 * ignored. The dates stay the strings that were entered, and the description column holds up to
 * 4000 characters.
 */
package bps.module.erm.model.workflow;

import bps.core.model.DBEntity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A former job an applicant entered in the portal; read from the portal's JSON, dates as entered.
 */
@Entity
@Table(name = "erm_ApplicantJobs")
@JsonIgnoreProperties(ignoreUnknown = true)
public class ApplicantJob extends DBEntity {
	private String company;
	private String position;
	/**
	 * from and to are SQL keywords, so both are stored under dateFrom and dateTo.
	 */
	@Column(name = "dateFrom")
	private String from;
	@Column(name = "dateTo")
	private String to;
	/**
	 * The column allows 4000 characters; the field is not shortened here to fit.
	 */
	@Column(length = 4000)
	private String description;

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
