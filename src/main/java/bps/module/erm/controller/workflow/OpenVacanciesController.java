/*
 * Lets ERM admins and managers browse available vacancies, print one as PDF, and enter a job
 * application for a vacancy on an applicant's behalf. The vacancy filter is held in the session
 * under "overviewFilter"; filter() creates it and reset() discards it. view() loads one vacancy
 * and an empty application form with label lists. The form posts to saveRecruitingForm(), which
 * combines bean validation with validateApplicantInfo(). On success it saves through the portal
 * service and answers with a JSON redirect to the new application's edit page in the applications
 * workflow.
 */
package bps.module.erm.controller.workflow;

import bps.core.annotation.DefaultOrder;
import bps.core.annotation.SessionAttribute;
import bps.core.repository.Table;
import bps.core.util.BPException;
import bps.core.util.JSONUtils;
import bps.core.util.MessageUtils;
import bps.core.util.StringUtils;
import bps.module.admin.model.User;
import bps.module.erm.helpers.filter.VacancyFilter;
import bps.module.erm.model.master.Vacancy;
import bps.module.erm.model.portal.JobApplicationForm;
import bps.module.erm.model.workflow.ApplicantInfo;
import bps.module.erm.model.workflow.JobApplication;
import bps.module.erm.service.master.VacancyService;
import bps.module.erm.service.portal.PortalService;

import javax.validation.Valid;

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
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.SessionAttributes;
import org.springframework.web.bind.support.SessionStatus;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

/**
 * Manage Open Vacancies
 *
 */
@Controller
@SessionAttributes(value = "overviewFilter")
@RequestMapping(value = "/erm/workflow/vacancies")
@PreAuthorize("hasAnyRole('ERM_ADMIN','ERM_MANAGER')")
public class OpenVacanciesController {

    @Autowired
    private VacancyService vacancyService;

    @Autowired
    private PortalService portalService;

    /**
     * Runs only while the session has no "overviewFilter", giving a fresh VacancyFilter that then
     * persists across requests.
     */
    @ModelAttribute("overviewFilter")
    public VacancyFilter filter() {
        return new VacancyFilter();
    }

    /**
     * Same pattern as the application report: PDF bytes with length and content type, or a JSON
     * description of a BPException with status 403.
     */
    @RequestMapping("/print/{id}")
    public ResponseEntity print(@PathVariable Long id) {

        // results
        BeanPropertyBindingResult result = new BeanPropertyBindingResult("", "");
        HttpHeaders responseHeaders = new HttpHeaders();

        try {

            byte[] bytes = vacancyService.pdf(id);

            // create response
            responseHeaders.setContentLength(bytes.length);
            responseHeaders.setContentType(MediaType.parseMediaType("application/pdf"));

            return new ResponseEntity<>(bytes, responseHeaders, HttpStatus.OK);

        } catch (BPException e) {
            e.describeException(result);

            // Content type switches to JSON on the reused header object; the PDF length was never
            // set on this path.
            responseHeaders.setContentType(MediaType.APPLICATION_JSON);
            return new ResponseEntity<>(JSONUtils.jsonResponse(result), responseHeaders, HttpStatus.FORBIDDEN);
        }
    }

    /**
     * Display tables
     */
    @RequestMapping(value = "/list")
    public String list(@ModelAttribute("overviewFilter") VacancyFilter filter,
                       @SessionAttribute("table_overview") @DefaultOrder(order = "id", asc = false) Table<Vacancy> overview,
                       Model model) {

        // Fills the session table with vacancies matching the filter; the @DefaultOrder annotation
        // gives id descending as the default sort.
        vacancyService.getAvailableVacanciesTable(filter, overview);

        // Option lists for the filter and sorting controls of the overview page.
        model.addAttribute("types", vacancyService.getVacancyTypes());
        model.addAttribute("departments", vacancyService.getDepartments());
        model.addAttribute("sortItems", vacancyService.getSortItems());
        return "erm/workflow/vacancies/overview";
    }

    /**
     * Reset table filter
     */
    @RequestMapping(value = "/list", params = "reset")
    public String reset(SessionStatus status) {
        // reset the filter
        status.setComplete();

        // Redirects so the list is rebuilt with a new filter after setComplete removed the old
        // one.
        return "redirect:/erm/workflow/vacancies/list";
    }

    @RequestMapping("/view/{id}")
    public String view(@PathVariable Long id, RedirectAttributes redirectAttributes, Model model) {

        Vacancy vacancy = vacancyService.getVacancy(id);
        if (vacancy != null) {

            model.addAttribute("vacancy", vacancy);
            model.addAttribute("gender", portalService.getGenderLabels());
            model.addAttribute("langs", portalService.getLocaleLabels());
            model.addAttribute("yesNoAnswers", portalService.getYesNoLabels());
            model.addAttribute("title", portalService.getTitleLabels());
            // An empty form is placed under "form", the same name saveRecruitingForm binds, so the
            // page posts into it.
            model.addAttribute("form", new JobApplicationForm());

            return "erm/workflow/vacancies/view";
        }

        // A missing vacancy sends the user back to the list with a flash error that carries the
        // requested id as its message argument.
        redirectAttributes.addFlashAttribute("flasherror", MessageUtils.getMessage("erm.pages.master.vacancies.errors.vacancy_not_found", id));
        return "redirect:/erm/workflow/vacancies/list";
    }

    @RequestMapping(value = "/save", method = RequestMethod.POST)
    @ResponseBody
    public Object saveRecruitingForm(@Valid @ModelAttribute("form") JobApplicationForm form,
                                     BindingResult bindingResult,
                                     User user) {

        // Runs after @Valid binding and adds its rejections to the same BindingResult, so both
        // kinds of error are checked together below.
        validateApplicantInfo(form.getApplicantInfo(), bindingResult);

        if (!bindingResult.hasErrors()) {

            // The logged-in user is recorded as creator only on the valid path, just before the
            // portal service saves with false as its second argument.
            form.setCreator(user);
            JobApplication app = portalService.saveJobApplication(form, false);

            // The JSON redirect points to JobApplicationController's edit page for the id the
            // saved application received.
            return JSONUtils.redirect("erm/workflow/applications/edit/" + app.getId());

        } else {

            // Invalid input returns the collected field errors as JSON, using the "erm" argument,
            // and nothing is saved.
            return JSONUtils.jsonResponse(bindingResult, "erm");
        }
    }


    /**
     * Rejects each of title, first name, last name, gender, locale and email when StringUtils
     * reports it empty. The field paths carry the applicantInfo prefix because errors are recorded
     * against the whole form. All six checks run, so several errors can come back at once.
     */
    private void validateApplicantInfo(ApplicantInfo applicantInfo, BindingResult bindingResult) {
        if (StringUtils.isEmpty(applicantInfo.getTitle())) {
            bindingResult.rejectValue("applicantInfo.title", "erm.errors.emptyTitle");
        }

        if (StringUtils.isEmpty(applicantInfo.getFirstName())) {
            bindingResult.rejectValue("applicantInfo.firstName", "erm.errors.firstName");
        }

        if (StringUtils.isEmpty(applicantInfo.getLastName())) {
            bindingResult.rejectValue("applicantInfo.lastName", "erm.errors.lastName");

        }

        if (StringUtils.isEmpty(applicantInfo.getGender())) {
            bindingResult.rejectValue("applicantInfo.gender", "erm.errors.gender");

        }

        if (StringUtils.isEmpty(applicantInfo.getLocale())) {
            bindingResult.rejectValue("applicantInfo.locale", "erm.errors.locale");
        }

        if (StringUtils.isEmpty(applicantInfo.getEmail())) {
            bindingResult.rejectValue("applicantInfo.email", "erm.errors.email");
        }
    }
}
