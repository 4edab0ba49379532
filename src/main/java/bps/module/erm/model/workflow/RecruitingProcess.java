/*
 * Records one step of recruiting for a job application as a JPA entity in erm_RecruitingProcesses:
 * who handled it, the email sent, ratings and decision, attached documents and the interview slots
 * offered and agreed. Each instance points to its JobApplication through a many-to-one join
 * column, which is the side that stores the link behind JobApplication.processes. Apart from
 * accessors, setFinished stamps the finish time and getDocumentFiles unwraps documents into their
 * files. Two transient lists hold upload data that is never written to the database.
 */
package bps.module.erm.model.workflow;

import bps.core.model.DBPermanentEntity;
import bps.module.admin.model.BPSFile;
import bps.module.admin.model.User;
import bps.module.erm.constants.RecruitingActivity;
import bps.module.erm.model.master.Decision;
import bps.module.erm.model.master.Vacancy;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.Lob;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.springframework.web.multipart.commons.CommonsMultipartFile;

/**
 * Информация по рекрутингу
 */
@Entity
@Table(name = "erm_RecruitingProcesses")
public class RecruitingProcess extends DBPermanentEntity {

	/**
	 * A one-to-one link without cascade, so the User must already be persisted when this process
	 * is saved.
	 */
	@OneToOne
	private User manager;

	/**
	 * Owning side of the relation: the jobApplication column is written from this field, so adding
	 * a process to JobApplication.processes without setting it leaves the link unsaved.
	 */
	@ManyToOne
	@JoinColumn(name = "jobApplication")
	private JobApplication jobApplication;

	private Date startDate;
	/**
	 * Stored as given; nothing here derives it from startDate and finishDate.
	 */
	private Long totalTime;
	/**
	 * Filled automatically by setFinished(true) or directly through setFinishDate.
	 */
	private Date finishDate;

	/**
	 * A primitive, so it defaults to false and can never be null, unlike the Boolean flags below.
	 */
	private boolean finished;

	/**
	 * These Boolean flags are null until set, so checks on them must treat null separately from
	 * false.
	 */
	private Boolean notSendEmail;
	private Boolean oldPosition;
	private Boolean vacancyChange;
	private String mailFrom;
	private String mailTo;
	/**
	 * Declared with length 2000; comment and applicantComment below use 8000, and message is a
	 * large object with no declared length.
	 */
	@Column(length = 2000)
	private String subject;
	@Lob
	private String message;
	private Boolean answerPanding;
	private Boolean rejected;

	/**
	 * Stored by constant name, so renaming a RecruitingActivity constant breaks rows that hold the
	 * old name.
	 */
	@Enumerated(EnumType.STRING)
	private RecruitingActivity activity;
	private String uuid;
	private Integer notificationStatus;

	@Column(length = 8000)
	private String comment;

	@Column(length = 8000)
	private String applicantComment;
	
	//--------Информация об исходе рекрутинга в контексте данной заявки
	// принятие решения
	private String decision;

	/**
	 * The three ratings are nullable Integers and no range is enforced here.
	 */
	private Integer professionalQualificationRating;
	private Integer educationalQualificationRating;
	private Integer referenceHistoryRating;

    // оценки по вопросам
	@ElementCollection
	@JoinTable(name = "erm_RecruitingProcesses_QuestionRatings")
	private List<Integer> questionRatings = new ArrayList<>();

	// список документов
	@ManyToMany(cascade = CascadeType.ALL)
	@JoinTable(name = "erm_RecruitingProcesses_RecruitingDocuments")
	private List<RecruitingDocument> documents = new ArrayList<>();

	// продолжительность
	private Double duration = 1.5;

	// причина решения
	@OneToOne
	private Decision reason;

	/**
	 * Transient, so it is never saved and is null on any instance loaded from the database; it
	 * lives only as long as this object in memory.
	 */
	@Transient
	private List<String> fileGuidsToDelete;

	/**
	 * Also transient: Spring multipart files held in memory only, null unless the setter fills
	 * them.
	 */
	@Transient
	private List<CommonsMultipartFile> uploadedFiles;

	//-------Информация в контексте данной должности

	// вакансия
	@OneToOne
	private Vacancy vacancy;

	/**
	 * Defaults to false on new instances, but the setter still accepts null.
	 */
	private Boolean notMakeAppointment = false;

	// варианты собеседования
	private Date appointment1Date;
	/**
	 * Each offered slot is a Date paired with a free-form time String; nothing here checks that
	 * both halves of a pair are filled together.
	 */
	private String appointment1Time;
	private Date appointment2Date;
	private String appointment2Time;
	private Date appointment3Date;
	private String appointment3Time;
	/**
	 * Defaults to false like notMakeAppointment, and its setter also accepts null.
	 */
	private Boolean noneOfAbove = false;

	// согласованное собеседование
	private String appointment;

	// продолжительность собеседования
	private Double interviewDuration = 1.5;

	// дата собеседования
	private Date interviewDate;

	// время собеседования
	private String interviewTime;

	public User getManager() {
		return manager;
	}

	public void setManager(final User manager) {
		this.manager = manager;
	}

	public JobApplication getJobApplication() {
		return jobApplication;
	}

	public void setJobApplication(final JobApplication jobApplication) {
		this.jobApplication = jobApplication;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}


	public Long getTotalTime() {
		return totalTime;
	}

	public void setTotalTime(Long totalTime) {
		this.totalTime = totalTime;
	}

	public boolean getFinished() {
		return finished;
	}

	/**
	 * Passing true stamps finishDate with the current time on every call, even when already
	 * finished; passing false only clears the flag and keeps the old finishDate. For example,
	 * setFinishDate(d) followed by setFinished(true) replaces d with the current time.
	 */
	public void setFinished(final boolean finished) {
		if (finished) {
			this.finishDate = new Date();
		}
		this.finished = finished;
	}

	public Date getFinishDate() {
		return finishDate;
	}

	public void setFinishDate(final Date finishDate) {
		this.finishDate = finishDate;
	}

	public Boolean getNotSendEmail() {
		return notSendEmail;
	}

	public void setNotSendEmail(final Boolean notSendEmail) {
		this.notSendEmail = notSendEmail;
	}

	public Boolean getOldPosition() {
		return oldPosition;
	}

	public void setOldPosition(final Boolean oldPosition) {
		this.oldPosition = oldPosition;
	}

	public Boolean getVacancyChange() {
		return vacancyChange;
	}

	public void setVacancyChange(Boolean vacancyChange) {
		this.vacancyChange = vacancyChange;
	}

	public String getMailFrom() {
		return mailFrom;
	}

	public void setMailFrom(final String mailFrom) {
		this.mailFrom = mailFrom;
	}

	public String getMailTo() {
		return mailTo;
	}

	public void setMailTo(final String mailTo) {
		this.mailTo = mailTo;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(final String subject) {
		this.subject = subject;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(final String message) {
		this.message = message;
	}

	public Boolean getAnswerPanding() {
		return answerPanding;
	}

	public void setAnswerPanding(final Boolean answerPanding) {
		this.answerPanding = answerPanding;
	}

	public Boolean getRejected() {
		return rejected;
	}

	public void setRejected(final Boolean rejected) {
		this.rejected = rejected;
	}

	public RecruitingActivity getActivity() {
		return activity;
	}

	public void setActivity(final RecruitingActivity activity) {
		this.activity = activity;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(final String uuid) {
		this.uuid = uuid;
	}

	public Integer getNotificationStatus() {
		return notificationStatus;
	}

	public void setNotificationStatus(final Integer notificationStatus) {
		this.notificationStatus = notificationStatus;
	}

	public String getComment() {
		return comment;
	}

	public void setComment( final String comment) {
		this.comment = comment;
	}

	public String getApplicantComment() {
		return applicantComment;
	}

	public void setApplicantComment(final String applicantComment) {
		this.applicantComment = applicantComment;
	}

	public String getDecision() {
		return decision;
	}

	public void setDecision(String decision) {
		this.decision = decision;
	}

	public Integer getProfessionalQualificationRating() {
		return professionalQualificationRating;
	}

	public void setProfessionalQualificationRating(final Integer professionalQualificationRating) {
		this.professionalQualificationRating = professionalQualificationRating;
	}

	public Integer getEducationalQualificationRating() {
		return educationalQualificationRating;
	}

	public void setEducationalQualificationRating(final Integer educationalQualificationRating) {
		this.educationalQualificationRating = educationalQualificationRating;
	}

	public Integer getReferenceHistoryRating() {
		return referenceHistoryRating;
	}

	public void setReferenceHistoryRating(Integer referenceHistoryRating) {
		this.referenceHistoryRating = referenceHistoryRating;
	}

	/**
	 * Kept in a separate element table without an order column, so the list order is not stored
	 * and may differ after a reload.
	 */
	public List<Integer> getQuestionRatings() {
		return questionRatings;
	}

	public void setQuestionRatings(final List<Integer> questionRatings) {
		this.questionRatings = questionRatings;
	}

	public List<RecruitingDocument> getDocuments() {
		return documents;
	}

	/**
	 * Builds a new list on each call by taking getFile of each document in order; it throws
	 * NullPointerException if documents was set to null, and changes to the returned list do not
	 * affect documents.
	 */
	public List<BPSFile> getDocumentFiles() {
		return documents.stream().map(RecruitingDocument::getFile).collect(Collectors.toList());
	}

	public void setDocuments(List<RecruitingDocument> documents) {
		this.documents = documents;
	}

	/**
	 * Starts at 1.5 on new instances; a loaded row replaces it with its stored value, including
	 * null.
	 */
	public Double getDuration() {
		return duration;
	}

	public void setDuration(Double duration) {
		this.duration = duration;
	}

	public Decision getReason() {
		return reason;
	}

	public void setReason(Decision reason) {
		this.reason = reason;
	}

	public List<String> getFileGuidsToDelete() {
		return fileGuidsToDelete;
	}

	public void setFileGuidsToDelete(List<String> fileGuidsToDelete) {
		this.fileGuidsToDelete = fileGuidsToDelete;
	}

	public List<CommonsMultipartFile> getUploadedFiles() {
		return uploadedFiles;
	}

	public void setUploadedFiles(List<CommonsMultipartFile> uploadedFiles) {
		this.uploadedFiles = uploadedFiles;
	}

	public Vacancy getVacancy() {
		return vacancy;
	}

	public void setVacancy(final Vacancy vacancy) {
		this.vacancy = vacancy;
	}

	public Boolean getNotMakeAppointment() {
		return notMakeAppointment;
	}

	public void setNotMakeAppointment(final Boolean notMakeAppointment) {
		this.notMakeAppointment = notMakeAppointment;
	}

	public Date getAppointment1Date() {
		return appointment1Date;
	}

	public void setAppointment1Date(final Date appointment1Date) {
		this.appointment1Date = appointment1Date;
	}

	public String getAppointment1Time() {
		return appointment1Time;
	}

	public void setAppointment1Time(final String appointment1Time) {
		this.appointment1Time = appointment1Time;
	}

	public Date getAppointment2Date() {
		return appointment2Date;
	}

	public void setAppointment2Date(final Date appointment2Date) {
		this.appointment2Date = appointment2Date;
	}

	public String getAppointment2Time() {
		return appointment2Time;
	}

	public void setAppointment2Time(final String appointment2Time) {
		this.appointment2Time = appointment2Time;
	}

	public Date getAppointment3Date() {
		return appointment3Date;
	}

	public void setAppointment3Date(final Date appointment3Date) {
		this.appointment3Date = appointment3Date;
	}

	public String getAppointment3Time() {
		return appointment3Time;
	}

	public void setAppointment3Time(final String appointment3Time) {
		this.appointment3Time = appointment3Time;
	}

	public Boolean getNoneOfAbove() {
		return noneOfAbove;
	}

	public void setNoneOfAbove(final Boolean noneOfAbove) {
		this.noneOfAbove = noneOfAbove;
	}

	public String getAppointment() {
		return appointment;
	}

	public void setAppointment(final String appointment) {
		this.appointment = appointment;
	}

	/**
	 * Same 1.5 default as duration, held in a separate field that nothing here keeps in step with
	 * it.
	 */
	public Double getInterviewDuration() {
		return interviewDuration;
	}

	public void setInterviewDuration(final Double interviewDuration) {
		this.interviewDuration = interviewDuration;
	}

	public Date getInterviewDate() {
		return interviewDate;
	}

	public void setInterviewDate(final Date interviewDate) {
		this.interviewDate = interviewDate;
	}

	public String getInterviewTime() {
		return interviewTime;
	}

	public void setInterviewTime(final String interviewTime) {
		this.interviewTime = interviewTime;
	}
}
