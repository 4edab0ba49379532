/*
 * Runs the recruiting workflow for a job application, where each step is a RecruitingProcess with
 * an activity, held in the application's process list with the newest step last.
 * saveJobApplicationStatus picks and creates the next step from the application status and the
 * last finished step. confirmRecruitingProcess applies the manager's decision, fills placeholders
 * in the mail text, moves the application status, saves documents and sends a notification.
 * confirmAppointment records the applicant's reply, which lets the next saveJobApplicationStatus
 * call move on. Module settings supply the homepage, the company name and the template for the
 * business process started when an applicant is recruited.
 */
package bps.module.erm.service.workflow;

import bps.core.repository.CommonRepository;
import bps.core.repository.common.Condition;
import bps.core.repository.common.ConditionValue;
import bps.core.repository.common.Filter;
import bps.core.util.BPException;
import bps.core.util.DateUtils;
import bps.core.util.MessageUtils;
import bps.core.util.StringUtils;
import bps.module.admin.model.BPSFile;
import bps.module.admin.model.BPSFileContent;
import bps.module.admin.model.User;
import bps.module.bp.model.Template;
import bps.module.bp.service.ProcessService;
import bps.module.erm.constants.CommunicationType;
import bps.module.erm.constants.JobApplicationStatus;
import bps.module.erm.constants.Reason;
import bps.module.erm.constants.RecruitingActivity;
import bps.module.erm.constants.TextModuleTitle;
import bps.module.erm.constants.TextModuleToken;
import bps.module.erm.helpers.FileUtil;
import bps.module.erm.helpers.UUIDUtil;
import bps.module.erm.helpers.form.TextForm;
import bps.module.erm.model.master.Contract;
import bps.module.erm.model.master.Settings;
import bps.module.erm.model.master.Vacancy;
import bps.module.erm.model.portal.JobApplicationForm;
import bps.module.erm.model.workflow.JobApplication;
import bps.module.erm.model.workflow.RecruitingDocument;
import bps.module.erm.model.workflow.RecruitingProcess;
import bps.module.erm.service.ERMNotificationService;
import bps.module.erm.service.RecruitingDocumentService;
import bps.module.erm.service.master.SettingsService;
import bps.module.erm.service.master.TextModuleService;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipOutputStream;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring service bean; its collaborators are injected by field and it keeps no state of its own
 * between calls.
 */
@Service
public class RecruitingProcessServiceImpl implements RecruitingProcessService {
    private static final Logger logger = LoggerFactory.getLogger(RecruitingProcessServiceImpl.class);

    @Autowired
    private CommonRepository commonRepository;
    @Autowired
    private ProcessService processService;
    @Autowired
    private TextModuleService textModuleService;
    @Autowired
	private SettingsService settingsService;
    @Autowired
    private ERMNotificationService notificationService;
    @Autowired
    private RecruitingDocumentService recruitingDocumentService;

    @Override
    public RecruitingProcess get(Long id) {
        // Loads the process by id and names the documents and questionRatings associations to be
        // loaded with it, so callers can read them from the result.
        return commonRepository.getStateful(RecruitingProcess.class, id, "documents", "questionRatings");
    }

    @Override
    public RecruitingProcess get(String uuid) {
        // Looks up a non-deleted process by the short uuid that confirmRecruitingProcess puts into
        // the portal links. It also loads the documents, the application and the application's
        // position, because portal pages read the vacancy through the application.
        return commonRepository.find(RecruitingProcess.class,
                new Filter().where(Condition.equal("uuid", uuid), Condition.equal("deleted", false)),
                "documents",
                "jobApplication",
                "jobApplication.position");
    }

    /**
     * Decides the next workflow step and returns it, or returns null when no step is created. It
     * throws if the application does not exist or has no status. The reject flag leads to an
     * END_APPLICATION step, and the jobOffer flag leads to a JOB_OFFER step, but only once at
     * least one earlier step has finished. Each new step is added to the application's process
     * list and saved.
     */
    @Override
    @Transactional
    public RecruitingProcess saveJobApplicationStatus(JobApplicationForm form, User user, boolean jobOffer, boolean reject) throws BPException {
        JobApplication app = commonRepository.getStateful(JobApplication.class, form.getId(), "processes");
        RecruitingProcess process = null;
        if (app != null) {
            JobApplicationStatus status = app.getStatus();
            if (status != null) {
                List<RecruitingProcess> processes = app.getProcesses();
                // The IN_PROGRESS branch reads processes.get(size - 1), so the list must be
                // non-empty and ordered oldest to newest.
                int size = processes.size();
                switch (status) {
                    case NEW:
                        if (!reject) {
                            // The first step for a new application is the application evaluation,
                            // or a direct END_APPLICATION when rejecting.
                            process = startEvaluationApplicationProcess(app, user);
                        } else {
                            process = startRecruitingProcess(app, user, RecruitingActivity.END_APPLICATION);
                        }
                        app.getProcesses().add(process);
                        // Both paths for a new application move its status to IN_PROGRESS.
                        status = JobApplicationStatus.IN_PROGRESS;
                        break;
                    case ANSWER_PENDING:
                        // A reply from the applicant was pending; the status goes back to
                        // IN_PROGRESS, and the same next-step logic then runs.
                        status = JobApplicationStatus.IN_PROGRESS;
                        // falls through to the in-progress handling
                    case IN_PROGRESS:
						RecruitingProcess lastProcess = processes.get(size - 1);
						RecruitingProcess lastFinishedProcess = null;
						// An unfinished newest step is abandoned: it is marked rejected and no
						// longer waits for an answer. The search then walks backwards for the
						// newest finished step. Example: with [EVALUATION_APPLICATION finished,
						// CONFIRMATION_APPOINTMENT open], the open step is rejected and
						// lastFinishedProcess is the evaluation.
						if (!lastProcess.getFinished()) {
							lastProcess.setRejected(true);
							if (lastProcess.getAnswerPanding() != null && lastProcess.getAnswerPanding()) {
								lastProcess.setAnswerPanding(false);
							}
							if (size > 1) {
								for (int i = size - 2; i >= 0; i--) {
									RecruitingProcess last = processes.get(i);
									if (last.getFinished()) {
										lastFinishedProcess = last;
										break;
									}
								}
							}
						} else {
							lastFinishedProcess = lastProcess;
						}
						// No step has ever finished, so the workflow restarts as if the
						// application were new.
						if (lastFinishedProcess == null) {
							if (!reject) {
								process = startEvaluationApplicationProcess(app, user);
							} else {
								process = startRecruitingProcess(app, user, RecruitingActivity.END_APPLICATION);
							}
							app.getProcesses().add(process);
						} else if (!reject) {
							if (jobOffer) {
								process = startJobOfferProcess(app, user);
								app.getProcesses().add(process);
							} else if (app.getJobOffered() != null && app.getJobOffered()) {
								process = startRecruitingProcess(app, user, RecruitingActivity.DECISION_APPLICANT);
								process.getDocuments().addAll(lastFinishedProcess.getDocuments());
								app.getProcesses().add(process);
							} else {
								// After a reactivation, an offer or a decision, the workflow goes
								// back to an interview if an application evaluation ever happened,
								// and otherwise to a fresh application evaluation.
								if ((lastFinishedProcess.getActivity() == RecruitingActivity.REACTIVATION) ||
										(lastFinishedProcess.getActivity() == RecruitingActivity.JOB_OFFER) ||
										(lastFinishedProcess.getActivity() == RecruitingActivity.DECISION_APPLICANT)) {
									if (app.getProcesses().stream().anyMatch(p -> p.getActivity() == RecruitingActivity.EVALUATION_APPLICATION)) {
										process = startEvaluationInterviewProcess(app, user);
									} else {
										process = startEvaluationApplicationProcess(app, user);
									}
									app.getProcesses().add(process);
								}
								// The activity checks below are exclusive, so at most one step is
								// created. Any activity not covered here, such as END_APPLICATION,
								// creates no step, and null is returned.
								if (lastFinishedProcess.getActivity() == RecruitingActivity.EVALUATION_APPLICATION) {
									// When no appointment is to be made, the workflow skips the
									// confirmation and goes straight to an interview evaluation.
									// Otherwise the proposed slots are carried into a confirmation
									// step.
									if (lastFinishedProcess.getNotMakeAppointment() != null && lastFinishedProcess.getNotMakeAppointment()) {
										process = startEvaluationInterviewProcess(app, user);
									} else {
										process = startConfirmationAppointmentProcess(app, lastFinishedProcess, user);
									}
									app.getProcesses().add(process);
								}
								if (lastFinishedProcess.getActivity() == RecruitingActivity.CONFIRMATION_APPOINTMENT) {
									process = startEvaluationInterviewProcess(app, user);
									app.getProcesses().add(process);
								}
								if (lastFinishedProcess.getActivity() == RecruitingActivity.EVALUATION_INTERVIEW) {
									if (lastFinishedProcess.getNotMakeAppointment() != null && lastFinishedProcess.getNotMakeAppointment()) {
										process = startEvaluationInterviewProcess(app, user);
									} else {
										process = startConfirmationAppointmentProcess(app, lastFinishedProcess, user);
									}
									app.getProcesses().add(process);
								}
							}
						} else {
							// When rejecting, an existing final END_APPLICATION step is returned
							// and saved again rather than duplicated.
							if (lastFinishedProcess.getActivity() == RecruitingActivity.END_APPLICATION) {
								process = lastFinishedProcess;
							} else {
								process = startRecruitingProcess(app, user, RecruitingActivity.END_APPLICATION);
								app.getProcesses().add(process);
							}
						}
						break;
                    case RECRUITED:
                        // A recruited application is left as it is; null is returned and only the
                        // application is saved.
                        break;
                    case CLOSED:
                        // Reopening a closed application records an already finished REACTIVATION
                        // step, which becomes the last finished step for the next call. jobOffered
                        // is reset so that the next call does not jump to the decision step. The
                        // reject and jobOffer flags are not used in this case.
                        status = JobApplicationStatus.IN_PROGRESS;
                        process = startRecruitingProcess(app, user, RecruitingActivity.REACTIVATION);
                        process.setFinished(true);
                        app.setJobOffered(false);
                        app.getProcesses().add(process);
                        break;
                    default:
                        throw new BPException("Unknown JobApplication Status");
                }
                // The new step is saved before the application, whose process list now holds it.
                app.setStatus(status);
                if (process != null) {
                    commonRepository.save(process);
                }
                commonRepository.save(app);
                return process;
            } else {
                throw new BPException("Invalid JobApplication Status");
            }
        } else {
            throw new BPException("Not Found JobApplication");
        }
    }

    /**
     * Maps the step's activity to a fixed view name, for example JOB_OFFER to "jobOffer".
     * Activities without a name, such as REACTIVATION, throw, as does a process with no
     * application.
     */
    @Override
    public String getRecruitingProcessStatus(RecruitingProcess process, User user) throws BPException {
        if (process != null && process.getJobApplication() != null) {
            String processLink;
            switch (process.getActivity()) {
                case EVALUATION_APPLICATION:
                    processLink = "evaluationApplication";
                    break;
                case CONFIRMATION_APPOINTMENT:
                    processLink = "confirmationAppointment";
                    break;
                case EVALUATION_INTERVIEW:
                    processLink = "evaluationInterview";
                    break;
                case JOB_OFFER:
                    processLink = "jobOffer";
                    break;
                case DECISION_APPLICANT:
                    processLink = "decisionApplicant";
                    break;
                case END_APPLICATION:
                    processLink = "endApplicant";
                    break;
                default:
                    throw new BPException("Unknown JobApplication Status");
            }
            return processLink;
        } else {
            throw new BPException("Not Found JobApplication");
        }
    }

    @Override
    @Transactional
    public void saveRecruitingProcess(RecruitingProcess process, User user) {
        // Stays null for a process not yet stored, so the document service works from no existing
        // documents.
        List<RecruitingDocument> originalDocuments = null;
        Long processId = process.getId();
        if (processId != null) {
            // The stored document list is reloaded rather than taken from the submitted object, so
            // that uploads and guid deletions are applied against what is persisted.
            RecruitingProcess originalProcess = commonRepository.getStateful(RecruitingProcess.class, processId, "documents");
            originalDocuments = originalProcess.getDocuments();
        }
        List<RecruitingDocument> updatedFiles = recruitingDocumentService.updateDocuments(originalDocuments, process.getUploadedFiles(), process.getFileGuidsToDelete());
        process.setDocuments(updatedFiles);
        commonRepository.save(process);
    }

    @Override
    @Transactional
    public boolean confirmRecruitingProcess(RecruitingProcess process, User user) {
        // Becomes true when the step ends the application's active handling: a negative evaluation
        // or offer, any applicant decision, or END_APPLICATION.
        boolean archive = false;
        // The stored process is the source for the application, activity, manager and start date,
        // so these values cannot be changed by the submitted object.
        RecruitingProcess current = get(process.getId());
        if (current.getUuid() == null) {
            // Gives the process a uuid if it has none, because the portal links built below depend
            // on it.
            process.setUuid(UUIDUtil.shortUUID());
        } else {
            process.setUuid(current.getUuid());
        }
        // Only status, always, validFrom and validTo of the submitted vacancy are copied onto the
        // stored position; the application itself is taken from the stored process.
        if (process.getJobApplication() != null && process.getJobApplication().getPosition() != null) {
            Vacancy vacancy = process.getJobApplication().getPosition();
            current.getJobApplication().getPosition().setStatus(vacancy.getStatus());
            current.getJobApplication().getPosition().setAlways(vacancy.isAlways());
            current.getJobApplication().getPosition().setValidFrom((vacancy.getValidFrom()));
            current.getJobApplication().getPosition().setValidTo(vacancy.getValidTo());
        }
        process.setJobApplication(current.getJobApplication());
        process.setActivity(current.getActivity());
        process.setManager(current.getManager());
        process.setStartDate(current.getStartDate());
        // For both evaluation steps, decision must be non-null here. "yes" invites the applicant,
        // and anything else closes the application and finishes the step.
        if (process.getActivity() == RecruitingActivity.EVALUATION_APPLICATION
                || process.getActivity() == RecruitingActivity.EVALUATION_INTERVIEW) {
            if (process.getDecision().equals("yes")) {
                String message = process.getMessage();
                Map<String, String> map = new HashMap<>();
                // With homepage H and uuid U, the link placeholder becomes
                // H/portal/public/submission_appointment/U; home() yields an empty string when no
                // homepage is configured.
                map.put(TextModuleToken.LINK.getPlaceholder(), home() + "/portal/public/submission_appointment/" + process.getUuid());
                message = textModuleService.replaceTokens(message, map);
                process.setMessage(message);
                process.getJobApplication().setStatus(JobApplicationStatus.ANSWER_PENDING);
                // When no email is sent or no appointment is wanted, no reply can come, so the
                // step finishes at once. Otherwise it waits for confirmAppointment.
                if ((process.getNotSendEmail() != null && process.getNotSendEmail()) ||
                        (process.getNotMakeAppointment() != null && process.getNotMakeAppointment())) {
                    process.setFinished(true);
                } else {
                    process.setAnswerPanding(true);
                }
            } else {
                process.getJobApplication().setStatus(JobApplicationStatus.CLOSED);
                process.setFinished(true);
                archive = true;
            }
        }
        if (process.getActivity() == RecruitingActivity.JOB_OFFER) {
            // A "yes" marks the job as offered, which routes the next saveJobApplicationStatus
            // call to DECISION_APPLICANT.
            if (process.getDecision().equals("yes")) {
                JobApplication app = process.getJobApplication();
                Vacancy vacancy = app.getPosition();
                String message = process.getMessage();
                Map<String, String> map = new HashMap<>();
                map.put(TextModuleToken.LINK.getPlaceholder(), home() + "/portal/public/job_offer/" + process.getUuid());
                message = textModuleService.replaceTokens(message, map);
                process.setMessage(message);
                app.setJobOffered(true);
                // Compares by identity: any vacancy object other than the one held by the
                // application counts as a change. The application then moves to the new position,
                // keeps the previous one as oldPosition, and every existing step is flagged
                // oldPosition.
                if (vacancy != process.getVacancy()) {
                    process.setVacancyChange(true);
                    process.setOldPosition(true);
                    app.setPosition(process.getVacancy());
                    app.setOldPosition(vacancy);
                    app.getProcesses().forEach(p -> p.setOldPosition(true));
                }
            } else {
                process.getJobApplication().setStatus(JobApplicationStatus.CLOSED);
                archive = true;
            }
            // An offer step always finishes here, whatever the decision.
            process.setFinished(true);
        }
        if (process.getActivity() == RecruitingActivity.CONFIRMATION_APPOINTMENT) {
            String message = process.getMessage();
            Map<String, String> map = new HashMap<>();
            // Without an interview duration the placeholder gets "1.5". Without an interview date
            // it gets an empty string. The time is passed in unchanged.
            map.put(TextModuleToken.DURATION.getPlaceholder(), (process.getInterviewDuration() != null) ? process.getInterviewDuration().toString() : "1.5");
            map.put(TextModuleToken.INTERVIEW_DATE.getPlaceholder(), (process.getInterviewDate() != null) ? DateUtils.formatDate(process.getInterviewDate(), false) : "");
            map.put(TextModuleToken.INTERVIEW_TIME.getPlaceholder(), process.getInterviewTime());

            message = textModuleService.replaceTokens(message, map);
            process.setMessage(message);
            process.setFinished(true);
        }
        if (process.getActivity() == RecruitingActivity.DECISION_APPLICANT) {
            if (process.getDecision().equals("yes")) {
                // The business process is started only once per application. A BPException is only
                // printed, and the applicant is still marked RECRUITED.
                if (process.getJobApplication().getBp() == null) {
					try {
						startBusinessProcess(process.getJobApplication());
					} catch (BPException e) {
						e.printStackTrace();
					}
                }
                process.getJobApplication().setStatus(JobApplicationStatus.RECRUITED);
            } else {
                process.getJobApplication().setStatus(JobApplicationStatus.CLOSED);
            }
            process.setFinished(true);
            archive = true;
        }
        if (process.getActivity() == RecruitingActivity.END_APPLICATION) {
            process.getJobApplication().setStatus(JobApplicationStatus.CLOSED);
            process.setFinished(true);
            archive = true;
        }
        // Documents and the process are saved before the notification goes out. A notSendEmail of
        // null counts as sending.
        saveRecruitingProcess(process, user);
        if (process.getNotSendEmail() == null || !process.getNotSendEmail()) {
            notificationService.sendProcessNotification(process);
        }
        return archive;
    }

    /**
     * Records the applicant's reply on the stored process, finishes the waiting step and sets the
     * application back to IN_PROGRESS. The next saveJobApplicationStatus call then treats this
     * step as the last finished one and, after an evaluation, creates the confirmation step.
     */
    @Override
    @Transactional
    public void confirmAppointment(RecruitingProcess process, User user) {
        RecruitingProcess current = get(process.getId());
        current.setAppointment(process.getAppointment());
        current.setApplicantComment(process.getApplicantComment());
        current.setAnswerPanding(false);
        current.setFinished(true);
        current.getJobApplication().setStatus(JobApplicationStatus.IN_PROGRESS);
        saveRecruitingProcess(current, user);
        notificationService.sendAppointmentNotification(current);
    }

    @Override
    public boolean checkProcessFile(Long id, String fileId, boolean validPositionsOnly) {
        Filter filter = new Filter();
        filter = filter.where(Filter.and(Condition.equal("id", id), Condition.equal("deleted", false)));
        List<RecruitingProcess> processes = commonRepository.all(RecruitingProcess.class, filter, "documents");
        if (!CollectionUtils.isEmpty(processes)) {
            RecruitingProcess process = processes.get(0);
            List<RecruitingDocument> documents = process.getDocuments();
            if (!CollectionUtils.isEmpty(documents)) {
                return (documents
                        .stream()
                        .filter(document -> (document.getFile() != null) && fileId.equals(document.getFile().getGuid()))
                        .findFirst()
                        .orElse(null)
                        ) != null;
            }
        }
        return false;
    }

    @Override
    @Transactional(readOnly = true)
    public void downloadDocuments(Long id, OutputStream stream) throws BPException {
        RecruitingProcess process = commonRepository.get(RecruitingProcess.class, id);
        if (process == null) {
            throw new BPException("NOT_FOUND", "erm.errors.process_not_found", new BPException.WEP("id", id));
        }
        ZipOutputStream zip = new ZipOutputStream(stream);
        try {
            FileUtil.addFilesToZip(process.getDocumentFiles(), zip, logger);
        } finally {
            try {
                // Closing the ZipOutputStream writes the archive's end and also closes the
                // caller's stream; a failure at close is logged, not thrown.
                zip.close();
            } catch (IOException e) {
                logger.error("", e);
            }
        }
    }

    /**
     * Builds an unsaved step started now by the given user, with a fresh short uuid; all specific
     * start methods build on it.
     */
    private RecruitingProcess startRecruitingProcess(JobApplication app, User user, RecruitingActivity activity) {
        RecruitingProcess process = new RecruitingProcess();
        process.setStartDate(new Date());
        process.setManager(user);
        process.setJobApplication(app);
        process.setActivity(activity);
        process.setUuid(UUIDUtil.shortUUID());
        return process;
    }

    /**
     * The application evaluation mail goes to the applicant's email; its subject includes the
     * position title and its body is the positive email text module.
     */
    private RecruitingProcess startEvaluationApplicationProcess(JobApplication app, User user) {
        RecruitingProcess process = startRecruitingProcess(app, user, RecruitingActivity.EVALUATION_APPLICATION);
        process.setMailTo(app.getApplicantInfo().getEmail());
        process.setSubject(MessageUtils.getMessage("erm.subject.evaluationApplication", app.getPosition().getTitle()));
        process.setMessage(textModuleService.getText(new TextForm(app, TextModuleTitle.EVALUATION_APPLICATION, CommunicationType.EMAIL, Reason.POSITIVE)));
        return process;
    }

    private RecruitingProcess startJobOfferProcess(JobApplication app, User user) {
        RecruitingProcess process = startRecruitingProcess(app, user, RecruitingActivity.JOB_OFFER);
		// Every non-deleted contract is attached to the offer as a new document holding a copy of
		// the contract's file.
		List<Contract> contracts = commonRepository.all(Contract.class, new Filter().where(Condition.equal("deleted", false)));
        process.setMailTo(app.getApplicantInfo().getEmail());
		// The offered vacancy starts as the current position; confirmRecruitingProcess compares
		// against it to detect a position change.
		process.setVacancy(app.getPosition());
        process.setSubject(MessageUtils.getMessage("erm.subject.jobOffer", company()));
        process.setMessage(textModuleService.getText(new TextForm(app, TextModuleTitle.JOB_OFFER, CommunicationType.EMAIL, Reason.POSITIVE)));
		contracts.forEach(c -> process.getDocuments().add(new RecruitingDocument(c.getName(), copyFile(c.getFile()))));
        return process;
    }

    private RecruitingProcess startConfirmationAppointmentProcess(JobApplication app, RecruitingProcess lastProcess, User user) {
        RecruitingProcess process = startRecruitingProcess(app, user, RecruitingActivity.CONFIRMATION_APPOINTMENT);
        // Carries the proposed slots, the applicant's choice and comment from the previous step,
        // and uses the slot duration as the interview duration.
        process.setAppointment(lastProcess.getAppointment());
        process.setDuration(lastProcess.getDuration());
        process.setAppointment1Date(lastProcess.getAppointment1Date());
        process.setAppointment1Time(lastProcess.getAppointment1Time());
        process.setAppointment2Date(lastProcess.getAppointment2Date());
        process.setAppointment2Time(lastProcess.getAppointment2Time());
        process.setAppointment3Date(lastProcess.getAppointment3Date());
        process.setAppointment3Time(lastProcess.getAppointment3Time());
        process.setNoneOfAbove(lastProcess.getNoneOfAbove());
        process.setApplicantComment(lastProcess.getApplicantComment());
        process.setInterviewDuration(lastProcess.getDuration());
        // The chosen slot's date and time become the interview date and time. Example:
        // "appointment2" takes appointment2Date and appointment2Time. Any other value leaves both
        // unset.
        if (lastProcess.getAppointment() != null) {
            if (lastProcess.getAppointment().equals("appointment1")) {
                process.setInterviewDate(lastProcess.getAppointment1Date());
                process.setInterviewTime(lastProcess.getAppointment1Time());
            }
            if (lastProcess.getAppointment().equals("appointment2")) {
                process.setInterviewDate(lastProcess.getAppointment2Date());
                process.setInterviewTime(lastProcess.getAppointment2Time());
            }
            if (lastProcess.getAppointment().equals("appointment3")) {
                process.setInterviewDate(lastProcess.getAppointment3Date());
                process.setInterviewTime(lastProcess.getAppointment3Time());
            }
        }
        process.setMailTo(app.getApplicantInfo().getEmail());
        process.setSubject(MessageUtils.getMessage("erm.subject.evaluationApplication", app.getPosition().getTitle()));
        process.setMessage(textModuleService.getText(new TextForm(app, TextModuleTitle.CONFIRMATION_APPOINTMENT, CommunicationType.EMAIL, Reason.POSITIVE)));
        return process;
    }

    private RecruitingProcess startEvaluationInterviewProcess(JobApplication app, User user) {
        // The interview evaluation mail is built like the application evaluation mail, but uses
        // the EVALUATION_INTERVIEW text module.
        RecruitingProcess process = startRecruitingProcess(app, user, RecruitingActivity.EVALUATION_INTERVIEW);
        process.setMailTo(app.getApplicantInfo().getEmail());
        process.setSubject(MessageUtils.getMessage("erm.subject.evaluationApplication", app.getPosition().getTitle()));
        process.setMessage(textModuleService.getText(new TextForm(app, TextModuleTitle.EVALUATION_INTERVIEW, CommunicationType.EMAIL, Reason.POSITIVE)));
        return process;
    }

    private void startBusinessProcess(JobApplication app) throws BPException{
    	// Builds the parameters for starting an external business process for a recruited
    	// applicant: title, variables with name and job title, a description with a link to the
    	// archive edit page, and the application's documents.
    	Map<String, Object> parameters = new HashMap<>();
		String fullName = app.getApplicantInfo() != null ? app.getApplicantInfo().getFullNameWithTitle() : "";
		String position = app.getPosition() != null ? app.getPosition().getTitle() : "";
		// A missing name or position title is replaced by the literal "epmty" in the title
		// message.
		String applicant = !StringUtils.isEmpty(fullName) ? fullName : "epmty";
		String positionName = !StringUtils.isEmpty(position) ? position : "epmty";
		String title = MessageUtils.getMessage("erm.bp.newRecruitingProcess", applicant, positionName);

		Map<String, Object> hpmVariablesMap = new HashMap<>();
		hpmVariablesMap.put("firstname", app.getApplicantInfo().getFirstName());
		hpmVariablesMap.put("lastname", app.getApplicantInfo().getLastName());
		hpmVariablesMap.put("jobOffer", app.getPosition().getTitle());
		parameters.put("HPM_VARIABLES", hpmVariablesMap);
		parameters.put("title", title);
		parameters.put("description", "<a type=\"button\" target=\"_blank\" href=\"erm/workflow/archive"
				+ "/edit/" + app.getId() + "\" class=\"btn btn-primary btn-xs\">View</a>");
		parameters.put("files", app.getDocuments());
		bps.module.bp.model.Process process = new bps.module.bp.model.Process();
		process.setProcessEngineId("bp_hpm");
		
		Settings settings = settingsService.getModuleSettings();
		String templateCode= settings.getERecruitingProcessTemplateCode();
		// Without a configured template code nothing is started and the application's bp stays
		// null, so a later "yes" decision tries again. Otherwise the first matching non-deleted
		// template is used, or an empty Template when none matches.
		if (templateCode != null) {
			List<Template> templates = commonRepository.all(Template.class, new Filter().where(Filter.and(Condition.equal("deleted", false), Condition.equal("code", templateCode))), "version", false);
			Template t = !CollectionUtils.isEmpty(templates)  ? templates.get(0) : new Template();
			process.setTemplate(t);
			processService.startProcess(process, settings.getERecruitingProcessOwner(), parameters, 
					"Done");
			// Setting bp on the application keeps the business process from being started twice.
			app.setBp(process);
		}
    }

	/**
	 * Company name from module settings, or an empty string when it is not set; it is used in the
	 * job offer subject.
	 */
	private String company() {
		Settings settings = settingsService.getModuleSettings();
		return (settings.getERecruitingCompanyName() != null ? settings.getERecruitingCompanyName() : "");
	}

	/**
	 * Homepage from module settings, or an empty string when it is not set; it is the prefix of
	 * the portal links.
	 */
	private String home() {
		Settings settings = settingsService.getModuleSettings();
		return (settings.getERecruitingHomepage() != null ? settings.getERecruitingHomepage() : "");
	}

	/**
	 * Returns null for a null file. Otherwise it builds a new file record with the same name, MIME
	 * type, description and size, and new content set from the original's bytes, so the offer
	 * document has its own file entity.
	 */
	private BPSFile copyFile(BPSFile file) {
		if (file == null) {
			return null;
		}
		BPSFile copy = new BPSFile();
		copy.setName(file.getName());
		copy.setMimeType(file.getMimeType());
		copy.setDescription(file.getDescription());
		copy.setSize(file.getSize());
		BPSFileContent bpsFileContent = new BPSFileContent();
		bpsFileContent.setBytes(file.getContent().getBytes());
		copy.setContent(bpsFileContent);
		return copy;
	}
}
