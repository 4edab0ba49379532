/*
 * Serves the job application screens of the recruiting module. It lists and filters applications
 * into a paged table, loads single applications or copies them into portal forms, checks and zips
 * their attached files, and renders a PDF report. All reads and writes go through the injected
 * CommonRepository, and settingsService is consulted only to decide whether a user's table is
 * limited to positions they line-manage. pdfReport builds one HTML string from the application,
 * its position and its questions, taking row fragments from interviewReport and questionAnswers,
 * and then hands it to openhtmltopdf. Both getJobApplicationForm variants load the same
 * association paths as get and share convertToJobApplicationForm.
 */
package bps.module.erm.service.workflow;

import bps.core.repository.CommonRepository;
import bps.core.repository.Table;
import bps.core.repository.common.Condition;
import bps.core.repository.common.ConditionValue;
import bps.core.repository.common.Filter;
import bps.core.repository.common.Join;
import bps.core.taglib.BPSTags;
import bps.core.util.BPException;
import bps.core.util.IdLabel;
import bps.core.util.MessageUtils;
import bps.module.admin.model.BPSFile;
import bps.module.admin.model.User;
import bps.module.erm.constants.JobApplicationStatus;
import bps.module.erm.constants.RecruitingActivity;
import bps.module.erm.helpers.FileUtil;
import bps.module.erm.helpers.PDFUtil;
import bps.module.erm.helpers.filter.JobApplicationFilter;
import bps.module.erm.model.master.Answer;
import bps.module.erm.model.master.Question;
import bps.module.erm.model.master.Vacancy;
import bps.module.erm.model.portal.JobApplicationForm;
import bps.module.erm.model.workflow.ApplicantInfo;
import bps.module.erm.model.workflow.JobApplication;
import bps.module.erm.model.workflow.RecruitingProcess;
import bps.module.erm.service.master.SettingsService;

import com.openhtmltopdf.pdfboxout.PdfRendererBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipOutputStream;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class JobApplicationServiceImpl implements JobApplicationService {

    /**
     * Every lookup, save, delete and table listing in this class goes through this repository.
     */
    @Autowired
    private CommonRepository commonRepository;

    /**
     * Used only by setJobApplicationTable, to tell whether a user counts as HR and may therefore
     * see applications for every position.
     */
    @Autowired
    private SettingsService settingsService;

    /**
     * Passed into FileUtil.addFilesToZip so per-file problems can be logged, and also used for
     * failures when the zip stream is closed.
     */
    private final Logger LOG = LoggerFactory.getLogger(JobApplicationServiceImpl.class);

    /**
     * Turns every Vacancy returned by commonRepository.all into an IdLabel, with the numeric id
     * converted to a string as the id and the title as the label; if no vacancies exist, the list
     * is empty.
     */
    @Override
    public List<IdLabel> getOpenPositionLabels() {
        List<IdLabel> labels = new ArrayList<>();
        List<Vacancy> openPositions =  commonRepository.all(Vacancy.class);
        openPositions.forEach(position -> {
            labels.add(new IdLabel(position.getId().toString(), position.getTitle()));
        });
        return labels;
    }

    /**
     * Keeps applications for the given position whose status is neither RECRUITED nor CLOSED, so
     * NEW, IN_PROGRESS and ANSWER_PENDING ones are all returned.
     */
    @Override
    public List<JobApplication> getOpenJobApplicationsByPosition(Vacancy position) {
        return commonRepository.all(JobApplication.class, new Filter().where(
                Condition.equal("position", position),
                Condition.notEqual("status", JobApplicationStatus.RECRUITED),
                Condition.notEqual("status", JobApplicationStatus.CLOSED)
        ));
    }

    /**
     * Produces one entry per JobApplicationStatus constant, in declaration order, keyed by the
     * enum name; the label is looked up under "erm.pages.status." plus that name, e.g. NEW reads
     * the key erm.pages.status.NEW.
     */
    @Override
    public List<IdLabel> getStatusLabels() {
        List<IdLabel> statuses = new ArrayList<>();
        for(JobApplicationStatus status : JobApplicationStatus.values()) {
            statuses.add(new IdLabel(status.name(), MessageUtils.getMessage("erm.pages.status." + status.name())));
        }
        return statuses;
    }

    /**
     * Selects only applications in status NEW and passes the "notifications" path to the
     * repository together with the filter, in the same way get passes its association paths.
     */
    @Override
    public List<JobApplication> getNewJobApplications() {
        return commonRepository.all(JobApplication.class,
                new Filter().where(Condition.equal("status", JobApplicationStatus.NEW)),
                "notifications");
    }

    /**
     * Fills the given table in place and returns nothing; the filter fields are optional, while
     * the access, onlyNew and archive constraints in additionalConditions are always ANDed
     * together with them.
     */
    @Override
    public void setJobApplicationTable(JobApplicationFilter filter, Table<JobApplication> table, User user, boolean archive) {
        List<ConditionValue> additionalConditions = new ArrayList<>();
        // A user who has neither the ERM_ADMIN right nor HR status sees only applications whose
        // position names them as line manager.
        if (!user.hasRight("ERM_ADMIN") && !settingsService.isHR(user)) {
            additionalConditions.add(Condition.equal("position.lineManager", user));
        }
        // onlyNew has three states: null adds no constraint, true keeps only NEW, false drops NEW.
        if (filter.getOnlyNew() != null) {
            if (filter.getOnlyNew()) {
                additionalConditions.add(Condition.equal("status", JobApplicationStatus.NEW));
            } else {
                additionalConditions.add(Condition.notEqual("status", JobApplicationStatus.NEW));
            }
        }
        // archive switches between finished applications (RECRUITED or CLOSED) and active ones
        // (NEW, IN_PROGRESS or ANSWER_PENDING). Combined with onlyNew this can select nothing: for
        // example, archive=true with onlyNew=true requires status NEW AND (RECRUITED OR CLOSED),
        // which no row matches.
        if (archive) {
            additionalConditions.add(Filter.or(
                Condition.equal("status", JobApplicationStatus.RECRUITED),
                Condition.equal("status", JobApplicationStatus.CLOSED)
            ));
        } else {
            additionalConditions.add(Filter.or(
                Condition.equal("status", JobApplicationStatus.NEW),
                Condition.equal("status", JobApplicationStatus.IN_PROGRESS),
                Condition.equal("status", JobApplicationStatus.ANSWER_PENDING)
            ));
        }
        // The root is aliased "jaf" and applicantInfo is left-joined as "ai" so that the name
        // search can reach ai.fullName. The created-date bounds are inclusive at both ends,
        // through greaterOrEqual and lessOrEqual.
        commonRepository.list(JobApplication.class, table,
                new Filter().alias("jaf").join(Join.joinLeft("jaf.applicantInfo", "ai"))
                        .where(
                                Condition.anywhere("ai.fullName", filter.getApplicantName()).ifNotEmpty(),
                                Condition.equal("status", filter.getStatus()).ifNotEmpty(),
                                Condition.equal("position", filter.getPosition()).ifNotEmpty(),
                                Condition.greaterOrEqual("createdAt", filter.getCreatedFromDate()).ifNotEmpty(),
                                Condition.lessOrEqual("createdAt", filter.getCreatedDueDate()).ifNotEmpty(),
                                Filter.and(additionalConditions)
                        ));
    }

    /**
     * Removes the application by primary key through the repository.
     */
    @Override
    public void deleteJobApplication(Long id) {
        commonRepository.delete(JobApplication.class, id);
    }

    /**
     * Loads the application by id together with the listed association paths. pdfReport reads
     * questions, their answers, processes and position from this result.
     */
    @Override
    public JobApplication get(Long id) {
        return commonRepository.getStateful(JobApplication.class, id,
                "cv", "jobCredentials", "certificates", "jobs", "education",
                "questions", "questions.answers", "motivation",
                "processes", "position");
    }

    /**
     * Persists the applicant's personal data on its own, without going through a JobApplication.
     */
    @Override
    public void saveInfo(ApplicantInfo applicantInfo) {
        commonRepository.save(applicantInfo);
    }

    /**
     * Loads the same association paths as get. It returns null rather than throwing when no
     * application has this id.
     */
    @Override
    public JobApplicationForm getJobApplicationForm(Long id) {
        JobApplication jobApplication = commonRepository.getStateful(JobApplication.class, id,
                "cv", "jobCredentials", "certificates", "jobs", "education",
                "questions", "questions.answers", "motivation",
                "processes", "position");

        if (jobApplication != null) {
            return convertToJobApplicationForm(jobApplication);
        }

        return null;
    }

    /**
     * Looks the application up by its uuid with a filtered find instead of by id. It loads the
     * same paths as the id variant and returns null when nothing matches.
     */
    @Override
    public JobApplicationForm getJobApplicationForm(String uuid) {
        JobApplication jobApplication = commonRepository.find(JobApplication.class,
                new Filter().where(Condition.equal("uuid", uuid)),
                "cv", "jobCredentials", "certificates", "jobs", "education",
                "questions", "questions.answers", "motivation",
                "processes", "position");

        if (jobApplication != null) {
            return convertToJobApplicationForm(jobApplication);
        }

        return null;
    }

    /**
     * Answers whether fileId is the guid of one of the application's cv, jobCredentials,
     * certificates or motivation files; no other collection is searched. It returns false when the
     * application is missing or has none of these files.
     */
    @Override
    public boolean checkApplicationFile(Long id, String fileId) {
        JobApplication applicationForm = commonRepository.getStateful(JobApplication.class, id,
                "cv", "jobCredentials", "certificates", "motivation");

        if (applicationForm != null) {
            List<BPSFile> allAttachments = new ArrayList<>();
            // Each group is added only when non-empty, so null collections are skipped instead of
            // being passed to addAll.
            if (!CollectionUtils.isEmpty(applicationForm.getCv())) {
                allAttachments.addAll(applicationForm.getCv());
            }
            if (!CollectionUtils.isEmpty(applicationForm.getJobCredentials())) {
                allAttachments.addAll(applicationForm.getJobCredentials());
            }
            if (!CollectionUtils.isEmpty(applicationForm.getCertificates())) {
                allAttachments.addAll(applicationForm.getCertificates());
            }
            if (!CollectionUtils.isEmpty(applicationForm.getMotivation())) {
                allAttachments.addAll(applicationForm.getMotivation());
            }

            if (!CollectionUtils.isEmpty(allAttachments)) {
                // findFirst followed by a non-null check amounts to "any match". For example, a
                // certificate with guid "abc" and fileId "abc" gives true.
                return allAttachments.stream().filter(file -> file.getGuid().equals(fileId)).findFirst().orElse(null) != null;
            }
        }

        return false;
    }

    /**
     * The read-only transaction is kept open for the whole method, so the file collections of the
     * plainly loaded application can still be read while the zip is being written.
     */
    @Transactional(readOnly = true)
    @Override
    public void downloadAttachments(Long id, OutputStream stream) throws BPException {
        JobApplication jobApplication = commonRepository.get(JobApplication.class, id);

        // Throws NOT_FOUND before the zip is created, so nothing is written to the caller's stream
        // for an unknown id.
        if (jobApplication == null) {
            throw new BPException("NOT_FOUND", "erm.errors.job_application_not_found",
                    new BPException.WEP("id", id));
        }

        // The zip wraps the caller's stream. Closing the zip in the finally block also closes that
        // stream, so callers must not write to it afterwards.
        ZipOutputStream zip = new ZipOutputStream(stream);
        try {
            // Each file group goes into its own folder, named by FileUtil.prepareFilename from the
            // localized label and the given English name. The groups are added in the order CV,
            // job credentials, certificates, motivation.
            String folderName = FileUtil.prepareFilename(MessageUtils.getMessage("erm.pages.cv"),"CV");
            FileUtil.addFilesToZip(jobApplication.getCv(), zip, folderName, LOG);

            folderName = FileUtil.prepareFilename(MessageUtils.getMessage("erm.pages.jobCredentials"),"Job_Credentials");
            FileUtil.addFilesToZip(jobApplication.getJobCredentials(), zip, folderName, LOG);

            folderName = FileUtil.prepareFilename(MessageUtils.getMessage("erm.pages.certificates"),"Certificates");
            FileUtil.addFilesToZip(jobApplication.getCertificates(), zip,folderName,LOG);

            folderName = FileUtil.prepareFilename(MessageUtils.getMessage("erm.pages.motivation"),"Motivation");
            FileUtil.addFilesToZip(jobApplication.getMotivation(), zip, folderName, LOG);
        } finally {
            try {
                zip.close();
            } catch (IOException e) {
                LOG.error("", e);
            }
        }
    }

    /**
     * Builds an XHTML document as one string and renders it to PDF bytes in memory with
     * openhtmltopdf. Every interpolated value except interview times is passed through PDFUtil.u
     * first.
     */
    @Override
    public byte[] pdfReport(Long id) throws BPException {
        JobApplication app = this.get(id);
        try {
            // When no application is found, the body stays empty and only the document skeleton
            // reaches the renderer.
            String html = "<!DOCTYPE HTML><html>";
            if (app != null) {
                html += "<head>";
                html += "<title>" + PDFUtil.u(app.getApplicantInfo().getFullNameWithTitle()) + "</title>";
                html += "<style>";
                // The CSS paged-media rule draws a coloured bottom border on each page, with a
                // fixed footer text at the left, the applicant's name in the centre and
                // "page/pages" at the right, built from the page and pages counters.
                html += "@page {\n" +
                        "border-bottom: 12px solid #cdd500;\n" +
                        "  @bottom-left {\n" +
                        "         content : \"Sample Recruiting Ltd, 1000 Exampletown\";\n" +
                        "    }" +
                        "   @bottom-center {\n" +
                        "         content : \"" + PDFUtil.u(app.getApplicantInfo().getFullNameWithTitle()) +"\";\n" +
                        "    }" +
                        "   @bottom-right {\n" +
                        "    content: counter(page) \"/\" counter(pages);\n" +
                        "  }\n" +
                        "}";
                html += "</style>";
                html += "</head>";
                html += "<body>";
                html += "<h1>" + PDFUtil.u(MessageUtils.getMessage("erm.pages.applicationReport")) + "</h1>";
                // The personal data table uses two label/value pairs per row, with name and birth
                // data on the left and address and contact data on the right; agreement is shown
                // as the localized yes or no.
                ApplicantInfo applicantInfo = app.getApplicantInfo();
                Vacancy position = app.getPosition();
                html += "<table style=\"width: 100%\">\n" +
                        "        <tr>\n" +
                        "            <td><b>" + PDFUtil.u(MessageUtils.getMessage("erm.pages.title")) + ":</b></td>\n" +
                        "            <td>" + PDFUtil.u(applicantInfo.getTitle()) + "</td>\n" +
                        "            <td><b>" + PDFUtil.u(MessageUtils.getMessage("erm.pages.street")) + ":</b></td>\n" +
                        "            <td>" + PDFUtil.u(applicantInfo.getStreet()) + "</td>\n" +
                        "        </tr>\n" +
                        "        <tr>\n" +
                        "            <td><b>" + PDFUtil.u(MessageUtils.getMessage("erm.pages.firstName")) + ":</b></td>\n" +
                        "            <td>" + PDFUtil.u(applicantInfo.getFirstName()) + "</td>\n" +
                        "            <td><b>" + PDFUtil.u(MessageUtils.getMessage("erm.pages.place")) + ":</b></td>\n" +
                        "            <td>" + PDFUtil.u(applicantInfo.getPlace()) + "</td>\n" +
                        "        </tr>\n" +
                        "        <tr>\n" +
                        "            <td><b>" + PDFUtil.u(MessageUtils.getMessage("erm.pages.secondName")) + ":</b></td>\n" +
                        "            <td>" + PDFUtil.u(applicantInfo.getSecondName()) + "</td>\n" +
                        "            <td><b>" + PDFUtil.u(MessageUtils.getMessage("erm.pages.zipCode")) + ":</b></td>\n" +
                        "            <td>" + PDFUtil.u(applicantInfo.getZipCode()) + "</td>\n" +
                        "        </tr>\n" +
                        "        <tr>\n" +
                        "            <td><b>" + PDFUtil.u(MessageUtils.getMessage("erm.pages.lastName")) + ":</b></td>\n" +
                        "            <td>" + PDFUtil.u(applicantInfo.getLastName()) + "</td>\n" +
                        "            <td><b>" + PDFUtil.u(MessageUtils.getMessage("erm.pages.land")) + ":</b></td>\n" +
                        "            <td>" + PDFUtil.u(applicantInfo.getLand()) + "</td>\n" +
                        "        </tr>\n" +
                        "        <tr>\n" +
                        "            <td><b>" + PDFUtil.u(MessageUtils.getMessage("erm.pages.gender")) + ":</b></td>\n" +
                        "            <td>" + PDFUtil.u(applicantInfo.getGender()) + "</td>\n" +
                        "            <td><b>" + PDFUtil.u(MessageUtils.getMessage("erm.pages.phone")) + ":</b></td>\n" +
                        "            <td>" + PDFUtil.u(applicantInfo.getPhone()) + "</td>\n" +
                        "        </tr>\n" +
                        "        <tr>\n" +
                        "            <td><b>" + PDFUtil.u(MessageUtils.getMessage("erm.pages.birthday")) + ":</b></td>\n" +
                        "            <td>" + PDFUtil.u(applicantInfo.getBirthday()) + "</td>\n" +
                        "            <td><b>" + PDFUtil.u(MessageUtils.getMessage("erm.pages.email")) + ":</b></td>\n" +
                        "            <td>" + PDFUtil.u(applicantInfo.getEmail()) + "</td>\n" +
                        "        </tr>\n" +
                        "        <tr>\n" +
                        "            <td><b>" + PDFUtil.u(MessageUtils.getMessage("erm.pages.birthPlace")) + ":</b></td>\n" +
                        "            <td>" + PDFUtil.u(applicantInfo.getBirthPlace()) + "</td>\n" +
                        "            <td><b>" + PDFUtil.u(MessageUtils.getMessage("erm.pages.agreement")) + ":</b></td>\n" +
                        "            <td>" + PDFUtil.u(applicantInfo.isAgreement() ? MessageUtils.getMessage("yes") : MessageUtils.getMessage("no")) + "</td>\n" +
                        "        </tr>\n" +
                        "    </table>";
                // The start date shows the by-agreement text instead of a date when isByAgreement
                // is set. The workload range is appended right after the type label only when both
                // bounds exist, e.g. min 80 and max 100 give "(80% - 100%)".
                html += "<h2>" + PDFUtil.u(position.getTitle()) + "</h2>";
                html += "<table style=\"width: 100%\">\n" +
                        "        <tr>\n" +
                        "            <td><b>" + PDFUtil.u(MessageUtils.getMessage("erm.pages.master.vacancies.start")) + ":</b></td>\n" +
                        "            <td>" + PDFUtil.u(position.isByAgreement() ?
                                        MessageUtils.getMessage("erm.pages.master.vacancies.byAgreement") :
                                        BPSTags.formatDate(position.getStart(), false)) + "</td>\n" +
                        "        </tr>\n" +
                        "        <tr>\n" +
                        "            <td><b>" + PDFUtil.u(MessageUtils.getMessage("erm.pages.master.vacancies.place")) + ":</b></td>\n" +
                        "            <td>" + PDFUtil.u(position.getPlace()) + "</td>\n" +
                        "        </tr>\n" +
                        "        <tr>\n" +
                        "            <td><b>" + PDFUtil.u(MessageUtils.getMessage("erm.pages.master.vacancies.type")) + ":</b></td>\n" +
                        "            <td>" + PDFUtil.u(MessageUtils.getMessage("erm.pages.master.vacancies.type." + position.getType())) +
                                        (position.getWorkloadMin() != null && position.getWorkloadMax() != null ?
                                                "(" + position.getWorkloadMin() + "% - " + position.getWorkloadMax() + "%)" : "") + "</td>\n" +
                        "        </tr>\n" +
                        "    </table>";
                html += "<br/>";
                // The status label is looked up under "erm.pages.status." plus the status. A
                // missing HR or line manager passes null to PDFUtil.u, and the interview rows from
                // interviewReport are placed just before this table closes.
                html += "<table style=\"width: 100%\">\n" +
                        "        <tr>\n" +
                        "            <td><b>" + PDFUtil.u(MessageUtils.getMessage("erm.pages.status")) + ":</b></td>\n" +
                        "            <td>" + PDFUtil.u(MessageUtils.getMessage("erm.pages.status." + app.getStatus())) + "</td>\n" +
                        "        </tr>\n" +
                        "        <tr>\n" +
                        "            <td><b>" + PDFUtil.u(MessageUtils.getMessage("erm.pages.master.vacancies.hrManager")) + ":</b></td>\n" +
                        "            <td>" + PDFUtil.u(position.getHrManager() != null ? position.getHrManager().getNameLF() : null)+ "</td>\n" +
                        "        </tr>\n" +
                        "        <tr>\n" +
                        "            <td><b>" + PDFUtil.u(MessageUtils.getMessage("erm.pages.master.vacancies.lineManager")) + ":</b></td>\n" +
                        "            <td>" + PDFUtil.u(position.getLineManager() != null ? position.getLineManager().getNameLF() : null)+ "</td>\n" +
                        "        </tr>\n" +
                        "        <tr>\n" +
                        "            <td><b>" + PDFUtil.u(MessageUtils.getMessage("erm.pages.submissionApplication")) + ":</b></td>\n" +
                        "            <td>" + PDFUtil.u(BPSTags.formatDate(app.getCreatedAt(), true)) + "</td>\n" +
                        "        </tr>\n" +
                        interviewReport(app) +
                        "</table>";
                // The questions section appears only when at least one question exists, and
                // questions are numbered from 1 in list order.
                if (app.getQuestions() != null && app.getQuestions().size() > 0) {
                    html += "<h2>" + PDFUtil.u(MessageUtils.getMessage("erm.pages.questions"))+"</h2>";
                    html += "<table style=\"width: 100%\">\n";
                    StringBuilder result = new StringBuilder();
                    for (int i = 0; i < app.getQuestions().size(); i++) {
                        Question question = app.getQuestions().get(i);
                        result.append("<tr>\n").
                                append("<td><b>").append(i+1).append(". ").
                                append(PDFUtil.u(question.getText())).append("</b></td>\n").
                                append("<td>").append(PDFUtil.u(questionAnswers(question))).append("</td>\n").
                                append("</tr>\n");
                    }
                    html += result.toString();
                    html += "</table>";
                }
            }
            html += "</body></html>";

            // The byte buffer is local to this call, so each report is rendered independently.
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            try {
                PdfRendererBuilder builder = new PdfRendererBuilder();
                // The second argument is the base URI openhtmltopdf uses to resolve relative
                // resources. It ends with the application id, or with just the trailing slash when
                // there is no application.
                builder.withHtmlContent(html, "/erm/workflow/applications/report/" + (app != null ? app.getId() : ""));
                builder.toStream(outputStream);
                builder.run();
            } finally {
                // Closing a ByteArrayOutputStream has no effect on its contents, so toByteArray
                // below still returns the full PDF.
                outputStream.close();
            }
            return outputStream.toByteArray();
        } catch (Exception ex) {
            // Only a missing application is reported as not found; any other failure is passed on.
            if (app != null) {
                throw new IllegalStateException(ex);
            }
        }

        // Reached only when the try block threw while no application was loaded. A successful
        // render returns earlier, and a failure with an application present is rethrown inside the
        // catch.
        throw new BPException("NOT_FOUND", "erm.errors.position_not_found",
                new BPException.WEP("id", id));

    }

    /**
     * Keeps only finished CONFIRMATION_APPOINTMENT processes, in their list order, and emits one
     * table row for each, numbered from 1, with the formatted interview date followed by the
     * interview time. If there are no such processes, it returns an empty string and the table
     * gets no extra rows.
     */
    private String interviewReport(JobApplication app) {
        List<RecruitingProcess> interviews = app.getProcesses().stream().
                filter(p -> p.getActivity() == RecruitingActivity.CONFIRMATION_APPOINTMENT && p.getFinished()).
                collect(Collectors.toList());
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < interviews.size(); i++) {
            RecruitingProcess interview = interviews.get(i);
            result.append("<tr>\n").
                    append("<td><b>").append(PDFUtil.u(MessageUtils.getMessage("erm.pages.interview"))).append(" ").
                    append(i + 1).append(":</b></td>\n").
                    append("<td>").
                    append(PDFUtil.u(BPSTags.formatDate(interview.getInterviewDate(), false))).
                    append(" ").
                    append(interview.getInterviewTime()).
                    append("</td>\n").
                    append("</tr>\n");
        }
        return result.toString();
    }

    /**
     * For each answer it appends the translation and then the text, each followed by "<br/>",
     * skipping null or empty ones. For example, translation "Ja" and text "Yes" give
     * "Ja<br/>Yes<br/>".
     */
    private String questionAnswers(Question question) {
        StringBuilder result = new StringBuilder();
        for(Answer answer : question.getAnswers()) {
            if (answer.getTranslation() != null && answer.getTranslation().length() > 0) {
                result.append(answer.getTranslation()).append("<br/>");
            }
            if (answer.getText() != null && answer.getText().length() > 0) {
                result.append(answer.getText()).append("<br/>");
            }
        }
        return result.toString();
    }

    /**
     * Fills a new form field by field from the entity; the entity's education is stored as
     * educationRecords. Both public form getters rely on this so that they return the same shape.
     */
    private JobApplicationForm convertToJobApplicationForm(JobApplication src) {
        JobApplicationForm target = new JobApplicationForm();
        target.setId(src.getId());
        target.setInitiator(src.getInitiator());
        target.setPosition(src.getPosition());
        target.setCv(src.getCv());
        target.setJobCredentials(src.getJobCredentials());
        target.setCertificates(src.getCertificates());
        target.setApplicantInfo(src.getApplicantInfo());
        target.setCreatedAt(src.getCreatedAt());
        target.setUpdatedAt(src.getUpdatedAt());
        target.setCreator(src.getCreator());
        target.setStatus(src.getStatus());
        target.setMotivation(src.getMotivation());
        target.setJobs(src.getJobs());
        target.setEducationRecords(src.getEducation());
        target.setQuestions(src.getQuestions());
        target.setDocuments(src.getDocuments());
        target.setProcesses(src.getProcesses());
        target.setJobOffered(src.getJobOffered());

        return target;
    }

}
