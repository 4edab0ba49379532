/*
 * Maps one job application to the erm_JobApplication table as a JPA entity that links a vacancy,
 * the applicant's details, uploaded files, notifications and recruiting processes. Most
 * associations cascade all operations, so persisting or removing the application carries along its
 * files, education and job records, applicant info, notifications and processes; the question list
 * is the only collection without cascade. Notifications and processes are the inverse side of a
 * relation owned by their own jobApplication field, so that field must be set on each child for
 * the link to be stored. The only behaviour beyond accessors is the pre-update callback that
 * stamps updatedAt.
 */
package bps.module.erm.model.workflow;

import bps.core.model.DBEntity;
import bps.module.admin.model.BPSFile;
import bps.module.admin.model.User;
import bps.module.erm.constants.InitiatorType;
import bps.module.erm.constants.JobApplicationStatus;
import bps.module.erm.model.master.Question;
import bps.module.erm.model.master.Vacancy;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.JoinTable;
import javax.persistence.Lob;
import javax.persistence.ManyToMany;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.OrderBy;
import javax.persistence.PreUpdate;
import javax.persistence.Table;

@Entity
@Table(name = "erm_JobApplication")
public class JobApplication extends DBEntity {
	/**
	 * Held as a plain string with nothing here generating it; whatever assigns it decides its
	 * format and uniqueness.
	 */
	private String uuid;

	/**
	 * Stored by constant name, so renaming an InitiatorType constant makes existing rows with the
	 * old name fail to load, while reordering constants is harmless.
	 */
	@Enumerated(EnumType.STRING)
	private InitiatorType initiator;

	@OneToOne
	private Vacancy position;
	
	/**
	 * A second reference to Vacancy beside position; nothing here copies position into it, so it
	 * changes only through setOldPosition.
	 */
	@OneToOne
	private Vacancy oldPosition;

	/**
	 * Written fully qualified because a bare Process would resolve to java.lang.Process.
	 */
	@OneToOne
	private bps.module.bp.model.Process bp;

	/**
	 * Mapped as a large object, so its length is not bounded by a declared column size.
	 */
	@Lob
	private String comment;

	/**
	 * Stored by constant name like initiator, so renaming a JobApplicationStatus constant breaks
	 * rows holding the old name.
	 */
	@Enumerated(EnumType.STRING)
	private JobApplicationStatus status;

	/**
	 * No lifecycle callback sets createdAt, so it stays null unless a caller sets it.
	 */
	private Date createdAt;
	private Date updatedAt;

	@OneToOne
	private User creator;
	
	private Boolean jobOffered;

	/**
	 * Cascade ALL here and on the other file lists means persist, merge and remove on the
	 * application are applied to the linked BPSFile rows as well.
	 */
	@ManyToMany(cascade = CascadeType.ALL)
	@JoinTable(name = "erm_JobApplication_CVs")
	private List<BPSFile> cv;

	@ManyToMany(cascade = CascadeType.ALL)
	@JoinTable(name = "erm_JobApplication_Credentials")
	private List<BPSFile> jobCredentials;

	@ManyToMany(cascade = CascadeType.ALL)
	@JoinTable(name = "erm_JobApplication_Certificates")
	private List<BPSFile> certificates;

	@ManyToMany(cascade = CascadeType.ALL)
	@JoinTable(name = "erm_JobApplication_Motivation")
	private List<BPSFile> motivation;

	// список заполненных кандидатом записей о получении образования
	@ManyToMany(cascade = CascadeType.ALL)
	@JoinTable(name = "erm_JobApplication_Education")
	private List<ApplicantEducation> education;

	// список заполненных кандидатом записей о местах работы
	@ManyToMany(cascade = CascadeType.ALL)
	@JoinTable(name = "erm_JobApplication_Jobs")
	private List<ApplicantJob> jobs;

	// список вопросов по заявке
	@ManyToMany
	@JoinTable(name = "erm_JobApplication_Questions")
	private List<Question> questions;

	/**
	 * Cascades all operations, so saving the application also saves a new ApplicantInfo without a
	 * separate persist.
	 */
	@OneToOne(cascade = CascadeType.ALL)
	private ApplicantInfo applicantInfo;

	/**
	 * The ordering is applied when the list is loaded from the database; items added in memory
	 * keep insertion order until reloaded.
	 */
	@OrderBy("date desc")
	@OneToMany(mappedBy = "jobApplication", cascade = CascadeType.ALL)
	private List<Notification> notifications;

	/**
	 * Processes load oldest first by startDate; the list starts empty so new processes can be
	 * added without a null check.
	 */
	@OrderBy("startDate asc")
	@OneToMany(mappedBy = "jobApplication", cascade = CascadeType.ALL)
	private List<RecruitingProcess> processes = new ArrayList<>();

	/**
	 * Starts empty like processes and uses its own join table, separate from the cv, credentials,
	 * certificates and motivation lists.
	 */
	@ManyToMany(cascade = CascadeType.ALL)
	@JoinTable(name = "erm_JobApplication_Documents")
	private List<BPSFile> documents = new ArrayList<>();

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public InitiatorType getInitiator() {
		return initiator;
	}

	public void setInitiator(final InitiatorType initiator) {
		this.initiator = initiator;
	}

	public Vacancy getPosition() {
		return position;
	}

	public void setPosition(Vacancy position) {
		this.position = position;
	}

	public Vacancy getOldPosition() {
		return oldPosition;
	}

	public void setOldPosition(Vacancy oldPosition) {
		this.oldPosition = oldPosition;
	}

	public bps.module.bp.model.Process getBp() {
		return bp;
	}

	public void setBp(bps.module.bp.model.Process bp) {
		this.bp = bp;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(final String comment) {
		this.comment = comment;
	}

	public JobApplicationStatus getStatus() {
		return status;
	}

	public void setStatus(final JobApplicationStatus status) {
		this.status = status;
	}

	public Date getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}

	public Date getUpdatedAt() {
		return updatedAt;
	}

	public void setUpdatedAt(Date updatedAt) {
		this.updatedAt = updatedAt;
	}

	public User getCreator() {
		return creator;
	}

	public void setCreator(User creator) {
		this.creator = creator;
	}
	
	public Boolean getJobOffered() {
		return jobOffered;
	}

	public void setJobOffered(Boolean jobOffered) {
		this.jobOffered = jobOffered;
	}

	public List<BPSFile> getCv() {
		return cv;
	}

	public void setCv(final List<BPSFile> cv) {
		this.cv = cv;
	}

	public List<BPSFile> getJobCredentials() {
		return jobCredentials;
	}

	public void setJobCredentials(List<BPSFile> jobCredentials) {
		this.jobCredentials = jobCredentials;
	}

	public List<BPSFile> getCertificates() {
		return certificates;
	}

	public void setCertificates(final List<BPSFile> certificates) {
		this.certificates = certificates;
	}

	public List<BPSFile> getMotivation() {
		return motivation;
	}

	public void setMotivation(List<BPSFile> motivation) {
		this.motivation = motivation;
	}

	public List<ApplicantEducation> getEducation() {
		return education;
	}

	public void setEducation(final List<ApplicantEducation> education) {
		this.education = education;
	}

	public List<ApplicantJob> getJobs() {
		return jobs;
	}

	public void setJobs(final List<ApplicantJob> jobs) {
		this.jobs = jobs;
	}
	
	public List<Question> getQuestions() {
		return questions;
	}

	public void setQuestions( final List<Question> questions) {
		this.questions = questions;
	}

	public ApplicantInfo getApplicantInfo() {
		return applicantInfo;
	}

	public void setApplicantInfo(final ApplicantInfo applicantInfo) {
		this.applicantInfo = applicantInfo;
	}

	public List<Notification> getNotifications() {
		return notifications;
	}

	public void setNotifications(final List<Notification> notifications) {
		this.notifications = notifications;
	}

	public List<RecruitingProcess> getProcesses() {
		return processes;
	}

	public void setProcesses(List<RecruitingProcess> processes) {
		this.processes = processes;
	}

	public List<BPSFile> getDocuments() {
		return documents;
	}

	public void setDocuments(List<BPSFile> documents) {
		this.documents = documents;
	}

	/**
	 * Runs just before an update is flushed, so updatedAt tracks the last change; it does not fire
	 * on the first insert, leaving updatedAt null on a row never updated unless set by hand.
	 */
	@PreUpdate
	void updatedAt() {
		updatedAt = new Date();
	}
}
