/*
 * Serves the admin screens for vacancies under /erm/master/vacancies: a filtered list,
 * add/edit/copy forms, delete, a JSON save, a forward for the attached file, and JSON lookups for
 * the form fields. As with other session filters, "vacancyFilter" is created once by filter() and
 * kept in the session until reset. add() builds a new vacancy prefilled from the module settings,
 * the first department and the introduction text module for each locale. add() and edit() fill the
 * same dropdown data. edit() also removes the vacancy itself from the vacancy choices and sets a
 * notClose flag.
 */
package bps.module.erm.controller.master;

import bps.core.annotation.DefaultOrder;
import bps.core.annotation.SessionAttribute;
import bps.core.component.BPS;
import bps.core.repository.CommonRepository;
import bps.core.repository.Table;
import bps.core.util.BPException;
import bps.core.util.IdLabel;
import bps.core.util.JSONUtils;
import bps.core.util.MessageUtils;
import bps.module.erm.constants.CommunicationType;
import bps.module.erm.constants.TextModuleTitle;
import bps.module.erm.constants.VacancyStatus;
import bps.module.erm.helpers.filter.VacancyFilter;
import bps.module.erm.helpers.form.TextForm;
import bps.module.erm.model.master.Settings;
import bps.module.erm.model.master.Vacancy;
import bps.module.erm.model.workflow.JobApplication;
import bps.module.erm.service.master.QuestionService;
import bps.module.erm.service.master.SettingsService;
import bps.module.erm.service.master.TextModuleService;
import bps.module.erm.service.master.VacancyService;
import bps.module.erm.service.workflow.JobApplicationService;
import bps.module.org.model.Position;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.SessionAttributes;
import org.springframework.web.bind.support.SessionStatus;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

@Controller
@SessionAttributes(value = {"vacancyFilter"})
@RequestMapping(value = "/erm/master/vacancies")
@PreAuthorize("hasAnyRole('ERM_ADMIN')")
public class VacancyController {

	@Autowired
	private BPS bps;

	@Autowired
	private VacancyService vacancyService;

	@Autowired
	private QuestionService questionService;

	@Autowired
	private SettingsService settingsService;

	@Autowired
	private TextModuleService textModuleService;

	@Autowired
	private CommonRepository commonRepository;

	@Autowired
	private JobApplicationService applicationService;

	@ModelAttribute("vacancyFilter")
	public VacancyFilter filter() {
		return new VacancyFilter();
	}


	// setVacanciesTable fills the session table "table_vacancies" using the filter, sorted by
	// descending id by default. Status and publication lists feed the filter dropdowns.
	@RequestMapping(value = "/list")
	public String list(@ModelAttribute("vacancyFilter") VacancyFilter filter,
					   @SessionAttribute("table_vacancies")
						   @DefaultOrder(order = "id", asc = false, name = "erm_vacancies") Table<Vacancy> table,
					   Model model) {
		vacancyService.setVacanciesTable(filter, table);

		model.addAttribute("statuses", vacancyService.getVacancyStatuses());
		model.addAttribute("publications", vacancyService.getPublicationStatuses());

		return "erm/master/vacancies/list";
	}

	// This reset runs on a GET with a "reset" parameter. It clears the session filter and
	// redirects, so the next list request builds a new one.
	@RequestMapping(value = "/list", params = {"reset"}, method = RequestMethod.GET)
	public String reset(SessionStatus status) {
		status.setComplete();
		return "redirect:/erm/master/vacancies/list";
	}

	@RequestMapping(value = "/add", method = RequestMethod.GET)
	public String add(Model model) {
		// Contact and receiver fields start with the module-wide defaults, so a new vacancy needs
		// no typing when the defaults fit.
		Settings settings = settingsService.getModuleSettings();
		Vacancy vacancy = new Vacancy();
		vacancy.setReceiver(settings.getReceiver());
		vacancy.setContact(settings.getContact());
		vacancy.setContactName(settings.getContactName());
		vacancy.setContactDesc(settings.getContactDesc());
		vacancy.setContactPhone(settings.getContactPhone());
		vacancy.setContactEmail(settings.getContactEmail());

		List<Position> departments = vacancyService.getDepartments();
		// The first department is preselected only when at least one exists. With an empty list,
		// the department stays unset.
		if (departments.size() > 0) {
			vacancy.setDepartment(departments.get(0));
		}

		// For each locale, the AD-channel INTRODUCTION text module is looked up. Null or blank
		// texts are skipped. The map replaces the vacancy's introductions only if at least one
		// locale has text. For example, with locales de and en and text only for de, the result is
		// {de: text}.
		Map<String, String> introductions = new HashMap<>();
		for (String locale : bps.getLocales()) {
			String text = textModuleService.getText(new TextForm(TextModuleTitle.INTRODUCTION, CommunicationType.AD, locale));
			if (text != null && text.trim().length() > 0) {
				introductions.put(locale, text);
			}
		}
		if (introductions.size() > 0) {
			vacancy.setIntroductions(introductions);
		}

		model.addAttribute("vacancy", vacancy);
		model.addAttribute("departments", departments);
		// The language choices come from the module settings, not from the bps locales used for
		// the introductions above.
		model.addAttribute("langs", settingsService.getModuleSettings().getLocales());
		// HR users become IdLabels of their id as a string and their getNameLFA name. edit() and
		// lineManagers() use the same mapping.
		model.addAttribute("hrs", settingsService.getHRs().stream()
				.map(u -> new IdLabel(u.getId().toString(), u.getNameLFA()))
				.collect(Collectors.toList()));
		model.addAttribute("types", vacancyService.getVacancyTypes());
		model.addAttribute("receivers", vacancyService.getReceivers());
		model.addAttribute("statuses", vacancyService.getVacancyStatuses());
		model.addAttribute("contacts", vacancyService.getVacancyContacts());
		model.addAttribute("vacancies", vacancyService.getVacanciesLabels());
		model.addAttribute("questionsLabels", questionService.getQuestionsLabels());

		return "erm/master/vacancies/add";
	}

	@RequestMapping(value = "/edit/{id}", method = RequestMethod.GET)
	public String edit(@PathVariable Long id, RedirectAttributes redirectAttributes, Model model) {
		// An unknown id returns null, and the user goes back to the list with a flash error that
		// takes the id as its message argument.
		Vacancy vacancy = vacancyService.getVacancy(id);
		if (vacancy != null) {
			List<IdLabel> vacancies = vacancyService.getVacanciesLabels();
			// Removes the vacancy itself from the selectable vacancies by comparing string ids.
			// removeIf needs the list from getVacanciesLabels to be modifiable.
			vacancies.removeIf(v -> v.getId().equals(vacancy.getId().toString()));
			List<JobApplication> openApplications = applicationService.getOpenJobApplicationsByPosition(vacancy);

			model.addAttribute("vacancy", vacancy);
			// notClose is true only when the vacancy is ACTIVE and has at least one open job
			// application.
			model.addAttribute("notClose", (vacancy.getStatus() == VacancyStatus.ACTIVE && openApplications.size() > 0));
			model.addAttribute("departments", vacancyService.getDepartments());
			model.addAttribute("langs", settingsService.getModuleSettings().getLocales());
			model.addAttribute("hrs", settingsService.getHRs().stream()
					.map(u -> new IdLabel(u.getId().toString(), u.getNameLFA()))
					.collect(Collectors.toList()));
			model.addAttribute("types", vacancyService.getVacancyTypes());
			model.addAttribute("receivers", vacancyService.getReceivers());
			model.addAttribute("statuses", vacancyService.getVacancyStatuses());
			model.addAttribute("contacts", vacancyService.getVacancyContacts());
			model.addAttribute("vacancies", vacancies);
			model.addAttribute("questionsLabels", questionService.getQuestionsLabels());

			return "erm/master/vacancies/edit";
		} else {
			redirectAttributes.addFlashAttribute("flasherror",
					MessageUtils.getMessage("erm.errors.vacancy_not_found", id));
			return "redirect:/erm/master/vacancies/list";
		}
	}

	@RequestMapping(value = "/copy/{id}", method = RequestMethod.GET)
	public String copy(@PathVariable Long id, RedirectAttributes redirectAttributes) {
		Vacancy vacancy = vacancyService.getVacancy(id);
		if (vacancy != null) {
			// The redirect uses the copy's id, so the service must return a copy that already has
			// its id. The user then lands on the copy's edit form.
			Vacancy copy = vacancyService.copy(vacancy);

			return "redirect:/erm/master/vacancies/edit/" + copy.getId();
		} else {
			redirectAttributes.addFlashAttribute("flasherror",
					MessageUtils.getMessage("erm.errors.vacancy_not_found", id));
			return "redirect:/erm/master/vacancies/list";
		}
	}

	@RequestMapping(value = "/delete/{id}", method = RequestMethod.POST)
	public String delete(@PathVariable Long id, RedirectAttributes ra) {
		// A BPException message becomes a flash error. Either way the user returns to the list.
		try {
			vacancyService.delete(id);
		} catch (BPException e) {
			ra.addFlashAttribute("flasherror", e.getMessage());
		}
		return "redirect:/erm/master/vacancies/list";
	}

	// Both add and edit post here. @Valid runs bean validation. Errors come back as JSON with the
	// "erm" prefix. Otherwise the vacancy is saved and the JSON carries the list as its redirect
	// target.
	@RequestMapping(value = {"/add", "/edit/{id}"}, method = RequestMethod.POST)
	public @ResponseBody
	Object save(@Valid @ModelAttribute Vacancy vacancy, BindingResult bindingResult) {
		if (!bindingResult.hasErrors()) {
			vacancyService.saveVacancy(vacancy);
			return JSONUtils.redirect("erm/master/vacancies/list");
		} else {
			return JSONUtils.jsonResponse(bindingResult, "erm");
		}
	}

	@RequestMapping("/{id}/download")
	public String download(@PathVariable Long id, HttpServletRequest request) throws BPException {
		// The arrivalMap association is loaded with the vacancy. The request is then forwarded to
		// /files/ with the file's guid, with a "forwarded" request attribute set. A missing
		// vacancy or file throws NOT_FOUND.
		Vacancy vacancy = commonRepository.getStateful(Vacancy.class, id, new String[]{"arrivalMap"});
		if (vacancy != null && vacancy.getArrivalMap() != null) {
			request.setAttribute("forwarded", "true");
			return "forward:/files/" + vacancy.getArrivalMap().getGuid();
		} else {
			throw new BPException("NOT_FOUND", "errors.not_found");
		}
	}

	// Returns an empty list when no department is given or no position has that id. Otherwise the
	// position is loaded with its line manager and user positions, and the service narrows the
	// managers by term, which may be null.
	@RequestMapping("/lineManagers.json")
	public ResponseEntity<List<IdLabel>> lineManagers(@RequestParam(required = false) Long department, @RequestParam(required = false) String term) {
		List<IdLabel> managers;
		if (department == null) {
			managers = new ArrayList<>();
		} else {
			Position pos = commonRepository.getStateful(Position.class, department,
					new String[]{"lineManager", "userPositions"});
			if (pos == null) {
				managers = new ArrayList<>();
			} else {
				managers = vacancyService.getLineManagers(pos, term).stream()
						.map(u -> new IdLabel(u.getId().toString(), u.getNameLFA()))
						.collect(Collectors.toList());
			}
		}
		return ResponseEntity.ok(managers);
	}

	@RequestMapping("/{id}/questions.json")
	public ResponseEntity<List<IdLabel>> questions(@PathVariable Long id) {
		// Each question is labelled as its code followed by its type name in parentheses, so code
		// Q1 gives "Q1 (TYPE)".
		List<IdLabel> questions = vacancyService.getVacancy(id).getQuestions().stream()
				.map(q -> new IdLabel(q.getId().toString(), q.getCode() + " (" + q.getType().name() + ")"))
				.collect(Collectors.toList());
		return ResponseEntity.ok(questions);
	}

	@RequestMapping("/{id}/introduction.json")
	public ResponseEntity<List<IdLabel>> introduction(@PathVariable Long id) {
		// Each map entry becomes an IdLabel of key and text. add() fills this map keyed by locale.
		// responsibility() and qualification() below follow the same shape.
		List<IdLabel> introductions = vacancyService.getVacancy(id).getIntroductions().entrySet().stream()
				.map(q -> new IdLabel(q.getKey(), q.getValue()))
				.collect(Collectors.toList());
		return ResponseEntity.ok(introductions);
	}

	@RequestMapping("/{id}/responsibility.json")
	public ResponseEntity<List<IdLabel>> responsibility(@PathVariable Long id) {
		List<IdLabel> responsibilities = vacancyService.getVacancy(id).getResponsibilities().entrySet().stream()
				.map(q -> new IdLabel(q.getKey(), q.getValue()))
				.collect(Collectors.toList());
		return ResponseEntity.ok(responsibilities);
	}

	@RequestMapping("/{id}/qualification.json")
	public ResponseEntity<List<IdLabel>> qualification(@PathVariable Long id) {
		List<IdLabel> qualifications = vacancyService.getVacancy(id).getQualifications().entrySet().stream()
				.map(q -> new IdLabel(q.getKey(), q.getValue()))
				.collect(Collectors.toList());
		return ResponseEntity.ok(qualifications);
	}
}
