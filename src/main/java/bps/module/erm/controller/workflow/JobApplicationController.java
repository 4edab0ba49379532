/*
 * Handles the live job application workflow for ERM admins and managers: a filtered table of
 * applications, editing of applicant details, a detail view that proposes the next recruiting
 * step, deletion, PDF reports and attachment downloads. As in the archive, the filter is kept in
 * the session under "applicationFilter" until reset() ends it. editJobApplication() asks
 * getLastFinishedProcess() for the newest finished step and maps its activity to the step the view
 * should offer next. File and attachment requests pass through the job application service, which
 * checks or streams the data, and the controller only sets headers or forwards.
 */
package bps.module.erm.controller.workflow;

import bps.core.annotation.DefaultOrder;
import bps.core.annotation.SessionAttribute;
import bps.core.repository.Table;
import bps.core.util.BPException;
import bps.core.util.JSONUtils;
import bps.core.util.MessageUtils;
import bps.module.admin.model.User;
import bps.module.erm.constants.RecruitingActivity;
import bps.module.erm.helpers.FileUtil;
import bps.module.erm.helpers.filter.JobApplicationFilter;
import bps.module.erm.model.master.Vacancy;
import bps.module.erm.model.portal.JobApplicationForm;
import bps.module.erm.model.workflow.ApplicantInfo;
import bps.module.erm.model.workflow.JobApplication;
import bps.module.erm.model.workflow.RecruitingProcess;
import bps.module.erm.service.master.SettingsService;
import bps.module.erm.service.portal.PortalService;
import bps.module.erm.service.workflow.JobApplicationService;

import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.BeanPropertyBindingResult;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.SessionAttributes;
import org.springframework.web.bind.support.SessionStatus;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

/**
 * Manage Incoming Job Applications
 *
 */

@Controller
@SessionAttributes("applicationFilter")
@RequestMapping(value = "/erm/workflow/applications")
@PreAuthorize("hasAnyRole('ERM_ADMIN','ERM_MANAGER')")
public class JobApplicationController {

    @Autowired
    private JobApplicationService applicationService;

    @Autowired
    private PortalService portalService;

    @Autowired
    private SettingsService settingsService;

    /**
     * Returns the application report as a PDF body with its length set. When the service throws
     * BPException, it returns the described error as JSON with status 403 instead.
     */
    @RequestMapping("/report/{id}")
    public ResponseEntity report(@PathVariable Long id) {

        // results
        BeanPropertyBindingResult result = new BeanPropertyBindingResult("", "");
        HttpHeaders responseHeaders = new HttpHeaders();

        try {

            byte[] bytes = applicationService.pdfReport(id);

            // create response
            responseHeaders.setContentLength(bytes.length);
            responseHeaders.setContentType(MediaType.parseMediaType("application/pdf"));

            return new ResponseEntity<>(bytes, responseHeaders, HttpStatus.OK);

        } catch (BPException e) {
            // Copies the exception's details into the empty binding result so JSONUtils can
            // serialize them.
            e.describeException(result);

            // The same header object is reused, so Content-Type is replaced by JSON; content
            // length was never set on this path because the failure happens before it.
            responseHeaders.setContentType(MediaType.APPLICATION_JSON);
            return new ResponseEntity<>(JSONUtils.jsonResponse(result), responseHeaders, HttpStatus.FORBIDDEN);
        }
    }

    /**
     * Created only when the session lacks "applicationFilter"; after that the stored filter is
     * reused until reset().
     */
    @ModelAttribute("applicationFilter")
    public JobApplicationFilter filter() {
        return new JobApplicationFilter();
    }

    /**
     * Display tables
     */
    @RequestMapping(value = "/list")
    public String list(@ModelAttribute("applicationFilter") JobApplicationFilter filter,
                       User user,
                       @SessionAttribute("table_application")
                       @DefaultOrder(order = "id", asc = false, name = "erm_applications") Table<JobApplication> table,
                       Model model) {

        // Passes false as the last argument, unlike the archive list, and leaves the filter's
        // onlyNew as bound from the request.
        applicationService.setJobApplicationTable(filter, table, user, false);
        model.addAttribute("openPositions", applicationService.getOpenPositionLabels());
        return "erm/workflow/applications/list";
    }

    /**
     * Reset table filter
     */
    @RequestMapping(value = "/list", params = "reset")
    public String reset(SessionStatus status) {
        // reset the filter
        status.setComplete();

        // Unlike the archive reset, this mapping has no POST restriction; it redirects so the list
        // runs with a fresh filter.
        return "redirect:/erm/workflow/applications/list";
    }

    @RequestMapping("/get/{id}")
    public String get(@PathVariable("id") Long id, Model model) {

        // Only the application's applicant info goes to the form, together with label lists for
        // the gender, locale and title choices.
        JobApplication app = applicationService.get(id);
        model.addAttribute("info", app.getApplicantInfo());
        model.addAttribute("gender", portalService.getGenderLabels());
        model.addAttribute("langs", portalService.getLocaleLabels());
        model.addAttribute("title", portalService.getTitleLabels());

        return "erm/workflow/applications/form";
    }

    @RequestMapping(value = "/save", method = RequestMethod.POST)
    public ResponseEntity<Void> save(@ModelAttribute ApplicantInfo applicantInfo) {
        // Responds with an empty 200 body, so the caller gets only the status back.
        applicationService.saveInfo(applicantInfo);
        return new ResponseEntity<>(HttpStatus.OK);
    }

    @RequestMapping(value = {"/edit/{id}"}, method = RequestMethod.GET)
    public String editJobApplication(@PathVariable Long id, Model model, User user, RedirectAttributes redirectAttributes) {

        JobApplicationForm app = applicationService.getJobApplicationForm(id);
        Vacancy vacancy = app.getPosition();

        /* Visible only with rights ERM_ADMIN or ERM_MANAGER */
        boolean manager = user.hasAtLeastRight("ERM_ADMIN", "ERM_MANAGER");

        if (manager) {

            // get activity
            RecruitingActivity activity = RecruitingActivity.EVALUATION_APPLICATION;
            // The activity to offer next comes from the newest finished process. If none has
            // finished, EVALUATION_APPLICATION stays. A finished EVALUATION_APPLICATION or
            // EVALUATION_INTERVIEW moves to CONFIRMATION_APPOINTMENT, or to EVALUATION_INTERVIEW
            // when notMakeAppointment is true. Any other finished activity, such as
            // CONFIRMATION_APPOINTMENT, leads to EVALUATION_INTERVIEW.
            RecruitingProcess process = getLastFinishedProcess(app.getProcesses());
            if (process != null) {

                switch (process.getActivity()) {
                    case EVALUATION_APPLICATION:
                    case EVALUATION_INTERVIEW:
                        // The null check keeps a missing notMakeAppointment from unboxing into an
                        // exception; null counts as false and leads to CONFIRMATION_APPOINTMENT.
                        if ((process.getNotMakeAppointment() != null) && process.getNotMakeAppointment()) {
                            activity = RecruitingActivity.EVALUATION_INTERVIEW;
                        } else {
                            activity = RecruitingActivity.CONFIRMATION_APPOINTMENT;
                        }
                        break;

                    default:
                        activity = RecruitingActivity.EVALUATION_INTERVIEW;
                        break;
                }
            }

            // Collects the finished CONFIRMATION_APPOINTMENT steps, in process order, for the
            // interviews section.
            List<RecruitingProcess> interviews = app.getProcesses().stream()
                    .filter(p -> p.getActivity() == RecruitingActivity.CONFIRMATION_APPOINTMENT && p.getFinished())
                    .collect(Collectors.toList());

            model.addAttribute("form", app);
            model.addAttribute("activity", activity);
            model.addAttribute("interviews", interviews);
            model.addAttribute("statuses", applicationService.getStatusLabels());

            // ADMIN / HR / LINE Manager
            model.addAttribute("manager", user.hasRight("ERM_ADMIN")
                    || settingsService.isHR(user)
                    || user.equals(vacancy.getLineManager())
            );

            return "erm/workflow/applications/view";

        } else {

            redirectAttributes.addFlashAttribute("flasherror", MessageUtils.getMessage("erm.errors.accessDenied"));
            return "redirect:/erm/workflow/applications/list";
        }
    }

    @RequestMapping(value = {"/delete/{id}"})
    public String deleteJobApplication(@PathVariable Long id) {

        // deletes item
        applicationService.deleteJobApplication(id);

        return "redirect:/erm/workflow/applications/list";
    }

    @RequestMapping(value = {"/{id}/file/{fileId}"})
    public String getFile(@PathVariable Long id,
                          @PathVariable String fileId,
                          HttpServletRequest request) {

        // check application file
        boolean fileAvailableForDownload = applicationService.checkApplicationFile(id, fileId);

        // if file is available
        if (fileAvailableForDownload) {
            // Marks the request as forwarded before handing it to the /files/ handler with the
            // same file id.
            request.setAttribute("forwarded", true);

            // forward file download
            return "forward:/files/" + fileId;
        }

        // When the service rejects the file, null is returned and no forward happens.
        return null;
    }

    @RequestMapping(value = "/{id}/download_attachments")
    public void downloadAttachments(@PathVariable Long id,
                                    HttpServletResponse response) throws BPException {
        // The download name is prepared from the message key, the text "Attachments" and the
        // ".zip" extension.
        String fileName = FileUtil.prepareFilename("erm.pages.attachments", "Attachments", ".zip");

        // Headers are set before the service writes to the output stream, since they must precede
        // the body once the response is committed.
        response.setContentType("application/zip");
        response.addHeader("Content-Disposition", "attachment; filename=\"" + fileName + "\"");

        try {
            applicationService.downloadAttachments(id, response.getOutputStream());
        } catch (IOException e) {
            // Wraps any stream failure in a BPException with its own code and message key, keeping
            // the IOException as cause.
            BPException ex = new BPException("DOWNLOAD_ATTACHMENTS_ERROR", "erm.errors.download_attachments_error");
            ex.initCause(e);
            throw ex;
        }
    }

    /**
     * Walks the list from the end and returns the first process whose finished flag is true, so
     * list order decides which one is newest. It returns null for an empty list or when none has
     * finished. E.g. [A finished, B finished, C open] gives B.
     */
    private RecruitingProcess getLastFinishedProcess(List<RecruitingProcess> processes) {
        RecruitingProcess lastFinishedProcess = null;

        int size = processes.size();
        if (size > 0)
            for (int i = size - 1; i >= 0; i--) {
                RecruitingProcess last = processes.get(i);
                if (last.getFinished()) {
                    lastFinishedProcess = last;
                    break;
                }
            }
        return lastFinishedProcess;
    }

}
