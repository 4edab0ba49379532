/*
 * Serves the read-only archive of job applications to ERM admins and managers, with a filtered,
 * sorted table listing and a detail view of one application. The filter lives in the HTTP session
 * under "archiveFilter": filter() creates it on first use, list() reuses it on every later
 * request, and reset() discards it and redirects back to list(). The job application service fills
 * the table, while list() adds only the recruited and closed status choices for the filter. edit()
 * loads the application form and shows the same view template as the live application workflow.
 */
package bps.module.erm.controller.workflow;

import bps.core.annotation.DefaultOrder;
import bps.core.annotation.SessionAttribute;
import bps.core.repository.Table;
import bps.core.util.IdLabel;
import bps.core.util.MessageUtils;
import bps.module.admin.model.User;
import bps.module.erm.constants.JobApplicationStatus;
import bps.module.erm.constants.RecruitingActivity;
import bps.module.erm.helpers.filter.JobApplicationFilter;
import bps.module.erm.model.master.Vacancy;
import bps.module.erm.model.portal.JobApplicationForm;
import bps.module.erm.model.workflow.JobApplication;
import bps.module.erm.model.workflow.RecruitingProcess;
import bps.module.erm.service.workflow.JobApplicationService;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.SessionAttributes;
import org.springframework.web.bind.support.SessionStatus;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

/**
 * View Archive Job Applications
 *
 */

@Controller
@SessionAttributes("archiveFilter")
@RequestMapping(value = "/erm/workflow/archive")
@PreAuthorize("hasAnyRole('ERM_ADMIN','ERM_MANAGER')")
public class ArchiveController {

    @Autowired
    private JobApplicationService jobApplicationService;

    @ModelAttribute("archiveFilter")
    public JobApplicationFilter filter() {
        return new JobApplicationFilter();
    }

    /**
     * Display tables
     */
    @RequestMapping(value = "/list")
    public String list(@ModelAttribute("archiveFilter") JobApplicationFilter filter,
                       User user,
                       @SessionAttribute("table_archive")
                       @DefaultOrder(order = "id", asc = false, name = "erm_archive") Table<JobApplication> table,
                       Model model) {

        // Overrides any onlyNew value bound from request parameters before the table is filled, so
        // the archive listing never applies the onlyNew restriction.
        filter.setOnlyNew(false);

        // Fills the session-held table in place; the trailing true is what separates this call
        // from the applications list, which passes false.
        jobApplicationService.setJobApplicationTable(filter, table, user, true);
        model.addAttribute("openPositions", jobApplicationService.getOpenPositionLabels());

        // Only RECRUITED and CLOSED are offered as filter choices; each label is looked up by key,
        // e.g. RECRUITED reads message "erm.pages.status.RECRUITED".
        List<IdLabel> statuses = new ArrayList<>();
        statuses.add(new IdLabel(JobApplicationStatus.RECRUITED.name(), MessageUtils.getMessage("erm.pages.status." + JobApplicationStatus.RECRUITED.name())));
        statuses.add(new IdLabel(JobApplicationStatus.CLOSED.name(), MessageUtils.getMessage("erm.pages.status." + JobApplicationStatus.CLOSED.name())));
        model.addAttribute("statuses", statuses);

        return "erm/workflow/applications/archive";
    }

    /**
     * Reset table filter
     */
    @RequestMapping(value = "/list", params = "reset", method = RequestMethod.POST)
    public String reset(SessionStatus status) {
        // reset the filter
        status.setComplete();

        // Redirects rather than rendering a view, so the list is rebuilt with a new filter after
        // setComplete dropped the old one from the session.
        return "redirect:/erm/workflow/archive/list";
    }

    @RequestMapping(value = {"/edit/{id}"}, method = RequestMethod.GET)
    public String edit(@PathVariable Long id, Model model, User user, RedirectAttributes redirectAttributes) {

        JobApplicationForm form = jobApplicationService.getJobApplicationForm(id);
        Vacancy vacancy = form.getPosition();

        /* Visible only with rights ERM_ADMIN or ERM_MANAGER */
        boolean manager = user.hasAtLeastRight("ERM_ADMIN", "ERM_MANAGER");
        if (manager) {
            // Sets "archive" for the shared view template; the applications controller's edit
            // never sets this attribute.
            model.addAttribute("archive", true);

            // Keeps only finished CONFIRMATION_APPOINTMENT steps, in the form's process order, and
            // leaves out unfinished steps and other activities.
            List<RecruitingProcess> interviews = form.getProcesses().stream()
                    .filter(p -> p.getActivity() == RecruitingActivity.CONFIRMATION_APPOINTMENT && p.getFinished())
                    .collect(Collectors.toList());

            model.addAttribute("form", form);
            model.addAttribute("interviews", interviews);
            model.addAttribute("statuses", jobApplicationService.getStatusLabels());
            // Manager identity is compared with equals (same id); a null vacancy would throw before
            // this point.
            model.addAttribute("manager", user.hasRight("ERM_ADMIN") || user.equals(vacancy.getHrManager()) || user.equals(vacancy.getLineManager()));
            return "erm/workflow/applications/view";

        } else {

            // The flash attribute survives the redirect, so the list page can show the
            // access-denied message once.
            redirectAttributes.addFlashAttribute("flasherror", MessageUtils.getMessage("erm.errors.accessDenied"));
            return "redirect:/erm/workflow/archive/list";
        }
    }

}
