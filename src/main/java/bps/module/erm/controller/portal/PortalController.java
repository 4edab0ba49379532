/*
 * Serves the public recruiting portal pages under /erm/portal/public with Spring MVC: the vacancy
 * list, the vacancy detail page with its application form, the form submission, and the end,
 * process, appointment and job offer pages reached by id or uuid, plus file forwards, a vacancy
 * PDF, the question list and the consent text. Each page handler fills the model and then calls
 * calculatePageStyle, which picks either the "bps" or the "erp" template folder for the view name.
 * The page locale is thread-bound through LocaleContextHolder and comes from the __lang parameter
 * or from the applicant's stored locale. The "portalFilter" attribute is kept in the HTTP session
 * across list requests until reset completes the session. A typical flow is list, then position
 * detail, then the POST that saves the application and returns a JSON redirect to the end screen.
 */
package bps.module.erm.controller.portal;

import bps.core.annotation.DefaultOrder;
import bps.core.annotation.SessionAttribute;
import bps.core.repository.CommonRepository;
import bps.core.repository.Table;
import bps.core.util.BPException;
import bps.core.util.JSONUtils;
import bps.core.util.MessageUtils;
import bps.core.util.ObjectUtils;
import bps.core.util.StringUtils;
import bps.module.admin.model.User;
import bps.module.erm.constants.CommunicationType;
import bps.module.erm.constants.Reason;
import bps.module.erm.constants.TextModuleTitle;
import bps.module.erm.helpers.filter.VacancyFilter;
import bps.module.erm.helpers.form.TextForm;
import bps.module.erm.model.master.Settings;
import bps.module.erm.model.master.SocialSetting;
import bps.module.erm.model.master.Vacancy;
import bps.module.erm.model.portal.JobApplicationForm;
import bps.module.erm.model.workflow.ApplicantInfo;
import bps.module.erm.model.workflow.JobApplication;
import bps.module.erm.model.workflow.RecruitingProcess;
import bps.module.erm.service.master.SettingsService;
import bps.module.erm.service.master.TextModuleService;
import bps.module.erm.service.master.VacancyService;
import bps.module.erm.service.portal.PortalService;
import bps.module.erm.service.workflow.JobApplicationService;
import bps.module.erm.service.workflow.RecruitingProcessService;
import bps.module.org.model.Position;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.BeanPropertyBindingResult;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.ServletRequestDataBinder;
import org.springframework.web.bind.annotation.InitBinder;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.SessionAttributes;
import org.springframework.web.bind.support.SessionStatus;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

/**
 * Portal Controller.
 */
@Controller
@SessionAttributes("portalFilter")
@RequestMapping("/erm/portal/public")
public class PortalController {

    /**
     * Services.
     */
    @Autowired
    private PortalService portalService;
    @Autowired
    private VacancyService vacancyService;
    @Autowired
    private TextModuleService textModuleService;
    @Autowired
    private JobApplicationService applicationService;
    @Autowired
    private RecruitingProcessService processService;
    @Autowired
    private SettingsService settingsService;
    /**
     * Only download uses this repository, to load a vacancy with "arrivalMap" named in the lookup.
     */
    @Autowired
    private CommonRepository commonRepository;

    /**
     * Adds vacancy filter to the session.
     *
     * @return new filter for vacancies
     */
    @ModelAttribute("portalFilter")
    public VacancyFilter filter() {
        // Spring calls this only when no "portalFilter" is already in the session; because of
        // @SessionAttributes the new instance is stored there and reused by later vacancies
        // requests, so filter criteria persist until reset calls setComplete.
        return new VacancyFilter();
    }

    /**
     * Binder.
     *
     * @param binder servlet binder
     */
    @InitBinder
    public void initBinder(ServletRequestDataBinder binder) {
        // With empty multipart parts not bound, a submission without a chosen file does not
        // overwrite an already bound file field with an empty value.
        binder.setBindEmptyMultipartFiles(false);
    }

    /**
     * Vacancies.
     *
     * @param filter filter
     * @param table  vacancies table
     * @param model  model
     * @return vacancies view
     */
    @RequestMapping(value = "/positions", method = RequestMethod.GET)
    public String vacancies(@ModelAttribute("portalFilter") VacancyFilter filter,
                            @SessionAttribute("table_portal") @DefaultOrder(order = "id", asc = false) Table<Vacancy> table,
                            @RequestParam Optional<String> style,
                            @RequestParam(name = "__lang", required = false) String lang,
                            User user, Model model) {

        /**
         * if lang is send in the request, the local language is set to it
         */
        if (lang != null && lang.length() == 2) {
            // Only two-character codes are applied, e.g. __lang=de switches this request's thread
            // to German, while "de_DE" is ignored and the current locale stays.
            LocaleContextHolder.setLocale(new Locale(lang));
        }

        // These settings supply the header selector flag; the locale list below is read through a
        // separate getModuleSettings call.
        Settings settings = settingsService.getModuleSettings();

        /**
         * Vacancies table.
         */
        vacancyService.getAvailableVacanciesTable(filter, table);

        // Departments are collected from the table's current items only, and the HashSet drops
        // duplicates by Position equality; a vacancy without a department adds a single null
        // entry.
        Set<Position> departments = new HashSet<>();
        table.getItems().forEach(v -> departments.add(v.getDepartment()));


        /**
         * View parameters.
         */
        model.addAttribute("table", table);
        model.addAttribute("filter", filter);
        model.addAttribute("locales", settingsService.getModuleSettings().getLocales());
        model.addAttribute("types", vacancyService.getVacancyTypes());
        model.addAttribute("departments", departments);
        model.addAttribute("sortItems", vacancyService.getSortItems());
        model.addAttribute("showHeaderSelectors", settings.getERecruitingShowHeaderSelectors());
        // The two style codes offered by the page's style selector; calculatePageStyle does not
        // check a requested style against this list.
        model.addAttribute("styles", new String[]{"BPS", "ERP"});

        // "BPS" selects erm/portal/bps/list; any other result, "ERP" or an unlisted style string,
        // selects the erp template.
        String pageStyle = calculatePageStyle(user, style);
        model.addAttribute("style", pageStyle);
        return pageStyle.equals("BPS") ? "erm/portal/bps/list" : "erm/portal/erp/list";
    }

    /**
     * Reset filter.
     *
     * @param status session status
     * @return vacancies view
     */
    @RequestMapping(value = "/positions", params = "reset")
    public String reset(SessionStatus status) {
        // setComplete marks this controller's session attributes, here portalFilter, for removal,
        // so the redirected GET runs filter() again and starts from an empty filter.
        status.setComplete();
        return "redirect:/erm/portal/public/positions";
    }

    /**
     * Vacancy.
     *
     * @param lang two-letter language code for the page locale
     * @param id   vacancy id
     * @param model model
     * @return vacancy view
     */
    @RequestMapping(value = "/position/{id}", method = RequestMethod.GET)
    public String vacancy(@RequestParam Optional<String> style,
            @RequestParam(name = "__lang", required = false) String lang,
                          @PathVariable Long id, User user, Model model) {
        /**
         * If lang is send in the request, the local language is set to it
         */
        if (lang != null && lang.length() == 2) {
            // Same two-character rule as the list page; the locale holds for the rest of this
            // request's thread.
            LocaleContextHolder.setLocale(new Locale(lang));
        }
        // The vacancy is put into the model as returned, without a null check here.
        Vacancy vacancy = vacancyService.getVacancy(id);
        Settings settings = settingsService.getModuleSettings();

        /**
         * View parameters.
         */
        model.addAttribute("vacancy", vacancy);
        model.addAttribute("gender", portalService.getGenderLabels());
        model.addAttribute("locales", settingsService.getModuleSettings().getLocales());
        model.addAttribute("langs", portalService.getLocaleLabels());
        model.addAttribute("yesNoAnswers", portalService.getYesNoLabels());
        model.addAttribute("title", portalService.getTitleLabels());
        // An empty form backs the application fields the view renders; the same structure is bound
        // again in saveRecruitingForm when it is posted back.
        model.addAttribute("form", new JobApplicationForm());
        model.addAttribute("styles", new String[]{"BPS", "ERP"});
        model.addAttribute("showHeaderSelectors", settings.getERecruitingShowHeaderSelectors());

        // The company name from the module settings is passed as message argument 0 of
        // "erm.pages.welcomeTo".
        model.addAttribute("welcomeTo", MessageUtils.getMessage("erm.pages.welcomeTo",
                            new Object[]{settings.getERecruitingCompanyName()}));

        String pageStyle = calculatePageStyle(user, style);
        model.addAttribute("style", pageStyle);

        /**
         * Social Settings
         */
        List<SocialSetting> socialSettingsList = settingsService.getModuleSettings().getSocialSettings();
        // The map is keyed by name() of each setting's getName value, and only settings whose
        // publish flag converts to true go in; if two settings share a name, the later one in the
        // list wins.
        Map<String, SocialSetting> socialSettings = new HashMap<String, SocialSetting>();
        for (SocialSetting ss : socialSettingsList) {
            if (ObjectUtils.toBoolean(ss.getPublish())) {
                socialSettings.put(ss.getName().name(), ss);
            }
        }

        model.addAttribute("socialSettings", socialSettings);

        return pageStyle.equals("BPS") ? "erm/portal/bps/form" : "erm/portal/erp/form";
    }

    /**
     * Saves recruiting form
     */
    @RequestMapping(value = "/position/{id}", method = RequestMethod.POST)
    @ResponseBody
    public Object saveRecruitingForm(@RequestParam Optional<String> style,
                                     @Valid @ModelAttribute("form") JobApplicationForm form,
                                     @PathVariable Long id,
                                     BindingResult bindingResult,
                                     User user) {
        // Validation
        validateApplicantInfo(form.getApplicantInfo(), bindingResult);

        // Errors from the @Valid annotation checks and from validateApplicantInfo end up in the
        // same binding result, so the application is saved only when both passes found nothing.
        if (!bindingResult.hasErrors()) {
            portalService.saveJobApplication(form, true);

            // Redirect to end screen
            String pageStyle = calculatePageStyle(user, style);
            // The client receives JSON built by JSONUtils.redirect rather than a view; e.g. id 42
            // with style BPS yields "erm/portal/public/end_screen/42?style=BPS", so the end screen
            // keeps the same template family.
            return JSONUtils.redirect("erm/portal/public/end_screen/" + id + "?style=" + pageStyle);
        } else {
            // On any error nothing is saved, and the binding result is turned into a JSON error
            // response with the "erm" argument.
            return JSONUtils.jsonResponse(bindingResult, "erm");
        }
    }

    /**
     * A requested style wins only when present and the settings service allows header selectors;
     * otherwise a non-null user gets "BPS" and an anonymous request gets "ERP". E.g. style=ERP
     * with selectors off and a logged-in user yields "BPS", and with selectors on any string is
     * returned as is.
     */
    private String calculatePageStyle(User user, Optional<String> style) {
        if (style.isPresent()) {
            boolean canChangePageStyle = settingsService.getShowHeaderSelectors();
            if (canChangePageStyle) {
                return style.get();
            }
        }
        return (user != null) ? "BPS" : "ERP";
    }

    /**
     * Opens end screen view
     */
    @RequestMapping(value = "/end_screen/{id}", method = RequestMethod.GET)
    public String endScreen(@RequestParam Optional<String> style, // optional style parameter
                         @PathVariable Long id,
                         User user,
                         Model model) {

       // The vacancy id comes from the path that saveRecruitingForm's redirect builds.
       Vacancy vacancy = vacancyService.getVacancy(id);
       Settings settings = settingsService.getModuleSettings();

       model.addAttribute("vacancy", vacancy);
       model.addAttribute("locales", settingsService.getModuleSettings().getLocales());
       // The confirmation text is chosen by title, the PORTAL channel and the current locale's
       // language in upper case, e.g. locale "de" gives "DE"; the locale is whatever the thread
       // holds, since this handler does not read __lang.
       model.addAttribute("text", textModuleService.getText(new TextForm(
            TextModuleTitle.CONFIRMATION,
            CommunicationType.PORTAL,
            LocaleContextHolder.getLocale().getLanguage().toUpperCase())));
        model.addAttribute("companyName", MessageUtils.getMessage("erm.pages.homePage",
                            new Object[]{settings.getERecruitingCompanyName()}));
        model.addAttribute("homepageUrl", settings.getERecruitingHomepage());

        model.addAttribute("styles", new String[]{"BPS", "ERP"});
        // Header selectors are hidden here regardless of the settings, while calculatePageStyle
        // still honours a style parameter when the settings allow it.
        model.addAttribute("showHeaderSelectors", false);

       String pageStyle = calculatePageStyle(user, style);
       model.addAttribute("style", pageStyle);

       return pageStyle.equals("BPS") ? "erm/portal/bps/end_screen" : "erm/portal/erp/end_screen";
   }

    /**
     * Opens process view
     */
    @RequestMapping(value = "/process/{uuid}", method = RequestMethod.GET)
    public String process(@RequestParam Optional<String> style,
                          @PathVariable String uuid,
                          User user,
                          Model model) {
        // The uuid identifies a job application form; an unknown uuid renders the plain "error"
        // view.
        JobApplicationForm app = applicationService.getJobApplicationForm(uuid);
        if (app == null) {
            return "error";
        }

        // The applicant's stored locale is applied only when it has exactly two characters, so the
        // page follows the language chosen in the application rather than the request's.
        if (app.getApplicantInfo() !=null && app.getApplicantInfo().getLocale() != null &&
                 app.getApplicantInfo().getLocale().length() == 2) {
                LocaleContextHolder.setLocale(new Locale(app.getApplicantInfo().getLocale()));
            }
        Settings settings = settingsService.getModuleSettings();
        // The application's recruiting processes are listed on the process page.
        model.addAttribute("processes", app.getProcesses());
        model.addAttribute("vacancy", app.getPosition());
        model.addAttribute("locales", settingsService.getModuleSettings().getLocales());
        model.addAttribute("companyName", MessageUtils.getMessage("erm.pages.homePage",
                            new Object[]{settings.getERecruitingCompanyName()}));
        model.addAttribute("homepageUrl", settings.getERecruitingHomepage());
        model.addAttribute("styles", new String[]{"BPS", "ERP"});
        model.addAttribute("showHeaderSelectors", false);

        String pageStyle = calculatePageStyle(user, style);
        model.addAttribute("style", pageStyle);

        return pageStyle.equals("BPS") ? "erm/portal/bps/process" : "erm/portal/erp/process";
    }

    /**
     * Opens submission appointment view.
     */
    @RequestMapping(value = "/submission_appointment/{uuid}", method = RequestMethod.GET)
    public String submissionAppointment(@RequestParam Optional<String> style, @PathVariable String uuid, User user, Model model) {
        // An unknown process uuid renders the "error" view before any model attribute is set.
        RecruitingProcess process = processService.get(uuid);
        if (process == null) {
            return "error";
        }
        JobApplication app = process.getJobApplication();
        if (app.getApplicantInfo() !=null && app.getApplicantInfo().getLocale() != null &&
                app.getApplicantInfo().getLocale().length() == 2) {
                LocaleContextHolder.setLocale(new Locale(app.getApplicantInfo().getLocale()));
            }
        Vacancy position = app.getPosition();
        model.addAttribute("vacancy", position);
        Settings settings = settingsService.getModuleSettings();
        model.addAttribute("locales", settingsService.getModuleSettings().getLocales());
        model.addAttribute("companyName", MessageUtils.getMessage("erm.pages.homePage",
                             new Object[]{settings.getERecruitingCompanyName()}));
        model.addAttribute("homepageUrl", settings.getERecruitingHomepage());
        model.addAttribute("styles", new String[]{"BPS", "ERP"});
        model.addAttribute("showHeaderSelectors", false);

        String pageStyle = calculatePageStyle(user, style);
        model.addAttribute("style", pageStyle);

        // The Boolean flag is null-checked first, so null counts as false; when true, the
        // appointment page shows the process and the appointment text, and otherwise the end
        // screen shows the confirmation text.
        if (process.getAnswerPanding() != null && process.getAnswerPanding()) {
            model.addAttribute("process", process);
            // The text is chosen by the process, the SUBMISSION_APPOINTMENT title, the WEB_LINK
            // channel and the POSITIVE reason.
            model.addAttribute("text", textModuleService.getText(
                new TextForm(process, TextModuleTitle.SUBMISSION_APPOINTMENT,
                CommunicationType.WEB_LINK, Reason.POSITIVE)));
            return pageStyle.equals("BPS") ? "erm/portal/bps/appointment" : "erm/portal/erp/appointment";
        } else {
            model.addAttribute("text", textModuleService.getText(
                    new TextForm(process, TextModuleTitle.CONFIRMATION,
                    CommunicationType.WEB_LINK, Reason.POSITIVE)));
            return pageStyle.equals("BPS") ? "erm/portal/bps/end_screen" : "erm/portal/erp/end_screen";
        }
    }

    /**
     * Confirms the appointment by applicant.
     */
    @RequestMapping(value = "/submission_appointment/{uuid}", method = RequestMethod.POST)
    public String confirmAppointment(@RequestParam Optional<String> style,
                                     @PathVariable String uuid,
                                     @ModelAttribute(value = "appointment") String appointment,
                                     @ModelAttribute(value = "applicantComment") String applicantComment,
                                     User user,
                                     Model model) {
        RecruitingProcess process = processService.get(uuid);
        if (process == null) {
            return "error";
        }
        // The posted appointment and comment are written onto the loaded process before
        // confirmAppointment receives it; user may be null, the case calculatePageStyle treats as
        // anonymous.
        process.setAppointment(appointment);
        process.setApplicantComment(applicantComment);

        processService.confirmAppointment(process, user);

        Settings settings = settingsService.getModuleSettings();
        // Unlike the GET handler, this one does not apply the applicant's stored locale, so the
        // confirmation text uses the locale the current thread holds.
        model.addAttribute("vacancy", process.getJobApplication().getPosition());
        model.addAttribute("text", textModuleService.getText(
                new TextForm(process, TextModuleTitle.CONFIRMATION,
                             CommunicationType.WEB_LINK, Reason.POSITIVE)));
        model.addAttribute("companyName", MessageUtils.getMessage("erm.pages.homePage",
                             new Object[]{settings.getERecruitingCompanyName()}));
        model.addAttribute("homepageUrl", settings.getERecruitingHomepage());
        model.addAttribute("styles", new String[]{"BPS", "ERP"});
        model.addAttribute("showHeaderSelectors", false);

        String pageStyle = calculatePageStyle(user, style);
        model.addAttribute("style", pageStyle);

        return pageStyle.equals("BPS") ? "erm/portal/bps/end_screen" : "erm/portal/erp/end_screen";
    }

    /**
     * Forwards to the arrival map file of the vacancy with the given id.
     *
     * @throws BPException if the vacancy or its arrival map is missing
     */
    @RequestMapping("/submission_appointment/{id}/download")
    public String download(@PathVariable Long id, HttpServletRequest request) throws BPException {
        // The forward happens only when the vacancy exists and has an arrival map; its guid
        // becomes the path under /files.
        Vacancy vacancy = commonRepository.getStateful(Vacancy.class, id, "arrivalMap");
        if (vacancy != null && vacancy.getArrivalMap() != null) {
            // The "forwarded" attribute is set here as the String "true", whereas getFile sets
            // Boolean true.
            request.setAttribute("forwarded", "true");
            return "forward:/files/" + vacancy.getArrivalMap().getGuid();
        }
        // A missing vacancy or missing arrival map both end in this exception with the NOT_FOUND
        // code and the "errors.not_found" message key.
        throw new BPException("NOT_FOUND", "errors.not_found");
    }

    /**
     * Open job offer process page
     */
    @RequestMapping(value = "/job_offer/{uuid}", method = RequestMethod.GET)
    public String jobOffer(@RequestParam Optional<String> style, @PathVariable String uuid, User user, Model model) {
        RecruitingProcess process = processService.get(uuid);
        if (process == null) {
            return "error";
        }
        JobApplication app = process.getJobApplication();
        if (app.getApplicantInfo() !=null && app.getApplicantInfo().getLocale() != null &&
                 app.getApplicantInfo().getLocale().length() == 2) {
                LocaleContextHolder.setLocale(new Locale(app.getApplicantInfo().getLocale()));
            }
        Settings settings = settingsService.getModuleSettings();
        model.addAttribute("vacancy", app.getPosition());
        // The process is exposed to the view along with the JOB_OFFER text, which is chosen for
        // the WEB_LINK channel and the POSITIVE reason.
        model.addAttribute("process", process);
        model.addAttribute("locales", settingsService.getModuleSettings().getLocales());
        model.addAttribute("text", textModuleService.getText(
            new TextForm(process, TextModuleTitle.JOB_OFFER,
                         CommunicationType.WEB_LINK, Reason.POSITIVE)));

        model.addAttribute("welcome", MessageUtils.getMessage("erm.pages.welcomeTo",
                            new Object[]{settings.getERecruitingCompanyName()}));
        model.addAttribute("homepageUrl", settings.getERecruitingHomepage());
        model.addAttribute("styles", new String[]{"BPS", "ERP"});
        model.addAttribute("showHeaderSelectors", false);

        String pageStyle = calculatePageStyle(user, style);
        model.addAttribute("style", pageStyle);

        return pageStyle.equals("BPS") ? "erm/portal/bps/job_offer" : "erm/portal/erp/job_offer";
    }

    /**
     * Generates PDF from the vacancy.
     */
    @RequestMapping("/print/{id}")
    public ResponseEntity print(@PathVariable Long id) {
        // The empty binding result exists only to collect the error description if PDF generation
        // throws a BPException.
        BindingResult result = new BeanPropertyBindingResult("", "");
        HttpHeaders responseHeaders = new HttpHeaders();
        try {
            byte[] bytes = vacancyService.pdf(id);
            // The content length is taken from the generated byte array and the type is set to
            // application/pdf, so the body is sent as a PDF document.
            responseHeaders.setContentLength(bytes.length);
            responseHeaders.setContentType(MediaType.parseMediaType("application/pdf"));
            return new ResponseEntity(bytes, responseHeaders, HttpStatus.OK);

        } catch (BPException e) {
            // The exception writes its description into the result, which is returned as JSON with
            // status 403; exceptions other than BPException are not caught here.
            e.describeException(result);
            responseHeaders.setContentType(MediaType.APPLICATION_JSON);
            return new ResponseEntity(JSONUtils.jsonResponse(result), responseHeaders, HttpStatus.FORBIDDEN);
        }
    }

    /**
     * Open job offer file
     */
    @RequestMapping("/job_offer/{uuid}/file/{fileId}")
    public String getFile(@PathVariable String uuid,
                          @PathVariable String fileId,
                          HttpServletRequest request,
                          RedirectAttributes ra) {
        RecruitingProcess process = processService.get(uuid);

        // The file is forwarded only when the process exists and checkProcessFile approves the
        // process id and file id, with false as the third argument.
        boolean fileAvailableForDownload = false;
        if (process != null) {
            fileAvailableForDownload = processService.checkProcessFile(process.getId(), fileId, false);
        }

        if (fileAvailableForDownload) {
            request.setAttribute("forwarded", true);
            // The file id from the path is forwarded to /files with a "download" query parameter
            // added.
            return "forward:/files/" + fileId + "?download";
        }

        // The flash attribute survives the following redirect, so the job offer page can show the
        // access error once.
        ra.addFlashAttribute("flasherror", MessageUtils.getMessage("erm.errors.access_to_file_denied"));

        return "redirect:/erm/portal/public/job_offer/" + uuid;
    }

    /**
     * Opens questions for position window.
     */
    @RequestMapping("/position/{id}/questions")
    public String getQuestionsForPosition(@PathVariable Long id,
                                          Model model) {
        // The vacancy is used without a null check, and the questions view is one common template
        // with no style selection.
        Vacancy position = vacancyService.getVacancy(id);
        model.addAttribute("questions", position.getQuestions());

        return "erm/portal/common/questions";
    }

    /**
     * Returns the agreement text from the text module
     */
    @RequestMapping("/agreement")
    @ResponseBody
    public String getDeclarationOfConsent() {
        // The consent text is returned as the raw response body, selected by the current locale's
        // language in upper case, e.g. "en" gives "EN".
        return textModuleService.getText(
                new TextForm(TextModuleTitle.DECLARATION_OF_CONSENT,
                        CommunicationType.PORTAL,
                        LocaleContextHolder.getLocale().getLanguage().toUpperCase()));
    }

    /**
     * Validates the applicantInfo.
     */
    private void validateApplicantInfo(ApplicantInfo applicantInfo,
                                       BindingResult bindingResult) {

        // Every check runs even after a failure, so one response can report all missing fields,
        // each under its nested "applicantInfo." path with its own message key.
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
        if (StringUtils.isEmpty(applicantInfo.getBirthday())) {
            bindingResult.rejectValue("applicantInfo.birthday", "erm.errors.birthday");
        }
        if (StringUtils.isEmpty(applicantInfo.getStreet())) {
            bindingResult.rejectValue("applicantInfo.street", "erm.errors.street");
        }
        if (StringUtils.isEmpty(applicantInfo.getPlace())) {
            bindingResult.rejectValue("applicantInfo.place", "erm.errors.place");
        }
        if (StringUtils.isEmpty(applicantInfo.getZipCode())) {
            bindingResult.rejectValue("applicantInfo.zipCode", "erm.errors.zipCode");
        }
        if (StringUtils.isEmpty(applicantInfo.getLand())) {
            bindingResult.rejectValue("applicantInfo.land", "erm.errors.land");
        }
        if (StringUtils.isEmpty(applicantInfo.getPhone())) {
            bindingResult.rejectValue("applicantInfo.phone", "erm.errors.phone");
        }
        if (StringUtils.isEmpty(applicantInfo.getEmail())) {
            bindingResult.rejectValue("applicantInfo.email", "erm.errors.email");
        }

        // Consent is required: a false agreement flag is rejected like an empty field.
        if (!applicantInfo.isAgreement()) {
            bindingResult.rejectValue("applicantInfo.agreement", "erm.errors.agreement");
        }
    }
}
