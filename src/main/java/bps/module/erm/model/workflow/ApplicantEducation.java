/*
 * Persists one education entry of an applicant, read from the portal's JSON. Properties the class
 * does not have are ignored, and all values are kept as the strings that were entered.
 */
package bps.module.erm.model.workflow;

import bps.core.model.DBEntity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * An education record an applicant entered in the portal; read from the portal's JSON, dates as
 * entered.
 */
@Entity
@Table(name = "erm_ApplicantEducation")
@JsonIgnoreProperties(ignoreUnknown = true)
public class ApplicantEducation extends DBEntity {
	private String school;
	private String degree;
	private String subject;
	/**
	 * from and to are SQL keywords, so both fields are mapped to the columns dateFrom and dateTo.
	 * They stay strings, so no date format is checked.
	 */
	@Column(name = "dateFrom")
	private String from;
	@Column(name = "dateTo")
	private String to;

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public String getDegree() {
		return degree;
	}

	public void setDegree(String degree) {
		this.degree = degree;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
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
}
