/*
 * Carries a job application as a flat, mutable set of fields for a portal form, mirroring most
 * fields of JobApplication but with no JPA mapping. Getters and setters only read and replace
 * fields, with no checks or copying, so validation rests on a bean validator running the @NotNull
 * on position. The lists documents and processes start empty, while every other list starts null
 * until a setter fills it.
 */
package bps.module.erm.model.portal;

import bps.module.admin.model.BPSFile;
import bps.module.admin.model.User;
import bps.module.erm.constants.InitiatorType;
import bps.module.erm.constants.JobApplicationStatus;
import bps.module.erm.model.master.Question;
import bps.module.erm.model.master.Vacancy;
import bps.module.erm.model.workflow.ApplicantEducation;
import bps.module.erm.model.workflow.ApplicantInfo;
import bps.module.erm.model.workflow.ApplicantJob;
import bps.module.erm.model.workflow.RecruitingProcess;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.validation.constraints.NotNull;

public class JobApplicationForm {
	private Long id;
	private InitiatorType initiator;

	/**
	 * Only enforced when a bean validator checks this object; a form with a null position then
	 * fails validation, but setPosition(null) itself is accepted.
	 */
	@NotNull
	private Vacancy position;

	/**
	 * Plain text, kept apart from the structured lists jobs and educationRecords; nothing here
	 * derives one from the other.
	 */
	private String education;
	private String job;

	private JobApplicationStatus status;

	/**
	 * These four file lists stay null until set, so callers must check for null before iterating,
	 * unlike documents.
	 */
	private List<BPSFile> cv;
	private List<BPSFile> jobCredentials;
	private List<BPSFile> certificates;
	private List<BPSFile> motivation;

	private List<ApplicantJob> jobs;
	private List<ApplicantEducation> educationRecords;
	private ApplicantInfo applicantInfo;

	private Date createdAt;
	private Date updatedAt;
	private User creator;
	
	/**
	 * A Boolean, so it has three states: null when never set, true and false.
	 */
	private Boolean jobOffered;

	/**
	 * Held separately from questions; setting one leaves the other unchanged.
	 */
	private List<String> questionsJson;
	private List<Question> questions;

	/**
	 * Starts as an empty list, so getDocuments returns a non-null list unless setDocuments(null)
	 * was called; the same holds for processes.
	 */
	private List<BPSFile> documents = new ArrayList<>();

	private List<RecruitingProcess> processes = new ArrayList<>();

	public void setId(Long id) {
		this.id = id;
	}

	public Long getId() {
		return id;
	}

	public InitiatorType getInitiator() {
		return initiator;
	}

	public void setInitiator(InitiatorType initiator) {
		this.initiator = initiator;
	}

	public Vacancy getPosition() {
		return position;
	}

	public void setPosition(Vacancy position) {
		this.position = position;
	}

	public String getEducation() {
		return education;
	}

	public void setEducation(String education) {
		this.education = education;
	}

	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public JobApplicationStatus getStatus() {
		return status;
	}

	public void setStatus(JobApplicationStatus status) {
		this.status = status;
	}

	public List<BPSFile> getCv() {
		return cv;
	}

	public void setCv(List<BPSFile> cv) {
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

	public void setCertificates(List<BPSFile> certificates) {
		this.certificates = certificates;
	}

	public List<BPSFile> getMotivation() {
		return motivation;
	}

	public void setMotivation(List<BPSFile> motivation) {
		this.motivation = motivation;
	}

	public List<ApplicantJob> getJobs() {
		return jobs;
	}

	public void setJobs(List<ApplicantJob> jobs) {
		this.jobs = jobs;
	}

	public List<ApplicantEducation> getEducationRecords() {
		return educationRecords;
	}

	public void setEducationRecords(List<ApplicantEducation> educationRecords) {
		this.educationRecords = educationRecords;
	}

	public ApplicantInfo getApplicantInfo() {
		return applicantInfo;
	}

	public void setApplicantInfo(ApplicantInfo applicantInfo) {
		this.applicantInfo = applicantInfo;
	}


	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}

	public Date getCreatedAt() {
		return createdAt;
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
	
	public List<String> getQuestionsJson() {
		return questionsJson;
	}

	public void setQuestionsJson(List<String> questionsJson) {
		this.questionsJson = questionsJson;
	}

	public List<Question> getQuestions() {
		return questions;
	}

	public void setQuestions(List<Question> questions) {
		this.questions = questions;
	}	

	public List<BPSFile> getDocuments() {
		return documents;
	}

	/**
	 * Stores the given list reference itself, so later changes the caller makes to that list show
	 * up in this form.
	 */
	public void setDocuments(List<BPSFile> documents) {
		this.documents = documents;
	}

	public List<RecruitingProcess> getProcesses() {
		return processes;
	}

	public void setProcesses(List<RecruitingProcess> processes) {
		this.processes = processes;
	}
	
	public Boolean getJobOffered() {
		return jobOffered;
	}

	public void setJobOffered(Boolean jobOffered) {
		this.jobOffered = jobOffered;
	}
}
