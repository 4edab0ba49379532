/*
 * Plain criteria holder for job application searches: vacancy, applicant name, status, a new-only
 * flag and a creation date range. Unlike the DBEntityFilter subclasses it has no base type, and
 * every field starts null.
 */
package bps.module.erm.helpers.filter;

import bps.module.erm.constants.JobApplicationStatus;
import bps.module.erm.model.master.Vacancy;

import java.util.Date;

/**
 * 	Filter for job applications
 **/
public class JobApplicationFilter {
	private Vacancy position;
	private String applicantName;
	private JobApplicationStatus status;
	/**
	 * A boxed Boolean, so it can hold null as well as true or false.
	 */
	private Boolean onlyNew;
	/**
	 * The two ends of the creation date range are set independently, and each stays null until
	 * set.
	 */
	private Date createdFromDate;
	private Date createdDueDate;


	public Boolean getOnlyNew() {
		return this.onlyNew;
	}

	public void setOnlyNew(Boolean onlyNew) {
		this.onlyNew = onlyNew;
	}

	public Vacancy getPosition() {
		return position;
	}

	public void setPosition(Vacancy position) {
		this.position = position;
	}

	public String getApplicantName() {
		return applicantName;
	}

	public void setApplicantName(String applicantName) {
		this.applicantName = applicantName;
	}

	public JobApplicationStatus getStatus() {
		return status;
	}

	public void setStatus(JobApplicationStatus status) {
		this.status = status;
	}

	public Date getCreatedFromDate() {
		return createdFromDate;
	}

	public void setCreatedFromDate(Date createdFromDate) {
		this.createdFromDate = createdFromDate;
	}

	public Date getCreatedDueDate() {
		return createdDueDate;
	}

	public void setCreatedDueDate(Date createdDueDate) {
		this.createdDueDate = createdDueDate;
	}
}
