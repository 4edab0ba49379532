/*
 * Serves the admin screens for text modules under erm/master/text-modules: a filtered list, add
 * and edit forms, a JSON save, delete, and an endpoint that returns one module's text as plain
 * text. The list filter lives in the HTTP session through @SessionAttributes. filter() creates it
 * only when the session has none, so filter values carry over between list requests until reset()
 * ends them. prepareViewInputs supplies the dropdown data for both the list and the forms. Forms
 * get title groups per channel, while the list gets every title plus standard/alternative choices.
 * The class-level @PreAuthorize limits the handlers to the ERM_ADMIN role.
 */
package bps.module.erm.controller.master;

import bps.core.annotation.DefaultOrder;
import bps.core.annotation.SessionAttribute;
import bps.core.repository.Table;
import bps.core.util.BPException;
import bps.core.util.IdLabel;
import bps.core.util.JSONUtils;
import bps.core.util.MessageUtils;
import bps.module.admin.model.User;
import bps.module.erm.constants.CommunicationType;
import bps.module.erm.constants.Reason;
import bps.module.erm.constants.TextModuleTitle;
import bps.module.erm.helpers.filter.TextModuleFilter;
import bps.module.erm.helpers.form.TextForm;
import bps.module.erm.model.master.TextModule;
import bps.module.erm.model.workflow.JobApplication;
import bps.module.erm.service.master.SettingsService;
import bps.module.erm.service.master.TextModuleService;
import bps.module.erm.service.workflow.JobApplicationService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.SessionAttributes;
import org.springframework.web.bind.support.SessionStatus;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

@Controller
@SessionAttributes(value = {"textModuleFilter"})
@PreAuthorize("hasAnyRole('ERM_ADMIN')")
@RequestMapping(value = "erm/master/text-modules")
public class TextModuleController {

	@Autowired
	private JobApplicationService applicationService;
	@Autowired
	private TextModuleService textModuleService;
	@Autowired
	private SettingsService settingsService;


	// Spring calls this only when the session has no "textModuleFilter", so the filter is built
	// once and then reused on each list request.
	@ModelAttribute("textModuleFilter")
	public TextModuleFilter filter() {
		return new TextModuleFilter();
	}


	// The table comes from the session under "table_textModules" and is sorted by descending id by
	// default. fillTable loads into it the rows that match the session filter, so paging and
	// sorting state persist with the filter.
	@RequestMapping("/list")
	public String list(@SessionAttribute("table_textModules")
						   @DefaultOrder(order = "id", asc = false, name = "erm_textModules") Table<TextModule> table,
					   @ModelAttribute("textModuleFilter") TextModuleFilter filter,
					   Model model) {
		// false selects the list variant: all titles plus the standard/alternative type choices,
		// with no per-channel groups or tokens.
		prepareViewInputs(model, false);
		textModuleService.fillTable(table, filter);
		return "/erm/master/text-module/list";
	}

	// Matches only POSTs that carry a "reset" parameter. setComplete drops this controller's
	// session attributes, so the redirected list request starts with a fresh filter from filter().
	@PostMapping(value = "/list", params = "reset")
	public String reset(SessionStatus status) {
		status.setComplete();
		return "redirect:/erm/master/text-modules/list";
	}

	@GetMapping("/add")
	public String add(Model model) {
		prepareViewInputs(model, true);
		// A new, empty TextModule backs the form as "textMod". The language choices come from the
		// module settings.
		model.addAttribute("textMod", new TextModule());
		model.addAttribute("langs", settingsService.getModuleSettings().getLocales());
		return "/erm/master/text-module/add";
	}

	@GetMapping("{id}/edit")
	public String edit(@PathVariable Long id, Model model, RedirectAttributes ra) {
		prepareViewInputs(model, true);

		// An unknown id returns null here, so the user goes back to the list with a flash error
		// instead of seeing an empty form.
		TextModule textModule = textModuleService.get(id);
		if (textModule != null) {
			model.addAttribute("textMod", textModule);
			model.addAttribute("langs", settingsService.getModuleSettings().getLocales());
			return "/erm/master/text-module/edit";
		} else {
			ra.addFlashAttribute("flasherror", MessageUtils.getMessage("erm.errors.textModule.notFound"));
			return "redirect:/erm/master/text-modules/list";
		}
	}

	// Both create and edit post here and get JSON back, carrying either the field errors or a
	// redirect target. Binding errors return before the service is called. Any BPException from
	// save is reported as the single global "text module exists" error.
	@PostMapping({"/add", "{id}/edit"})
	public @ResponseBody Object save(@ModelAttribute TextModule textModule, BindingResult br, User user) {
		if (br.hasErrors()) {
			return JSONUtils.jsonResponse(br, "erm");
		}
		try {
			textModuleService.save(textModule, user);
			return JSONUtils.redirect("erm/master/text-modules/list");
		} catch (BPException ex) {
			br.reject(MessageUtils.getMessage("erm.errors.textModule.exists"));
			return JSONUtils.jsonResponse(br, "erm");
		}
	}

	// When the form posts a "cancel" parameter, this narrower mapping wins over save, so nothing
	// is bound or stored.
	@PostMapping(value = {"/add", "{id}/edit"}, params = "cancel")
	public String cancel() {
		return "redirect:/erm/master/text-modules/list";
	}

	@PostMapping("/{id}/delete")
	public String delete(@PathVariable Long id, User user) {
		// Deletion runs as the current user, and the handler redirects to the list whatever the
		// outcome.
		textModuleService.delete(id, user);
		return "redirect:/erm/master/text-modules/list";
	}

	// Returns module text as the raw response body. Without an id, the text is found by title,
	// type and lang. With an id, the job application, title, type and reason form the lookup and
	// lang is ignored. If no application has that id, the result stays "". count is passed through
	// unchanged in both cases.
	@RequestMapping("/exchange")
	public @ResponseBody
	String exchange(@RequestParam("key") TextModuleTitle title,
						 @RequestParam("type") CommunicationType type,
						 @RequestParam(value = "reason", required = false) Reason reason,
						 @RequestParam(value = "lang", required = false) String lang,
						 @RequestParam("count") Integer count,
						 @RequestParam(value = "id", required = false) Long id) {
		String result = "";
		if (id == null) {
			result = textModuleService.getText(new TextForm(title, type, lang), count);
		} else {
			JobApplication app = applicationService.get(id);
			if (app != null) {
				result = textModuleService.getText(new TextForm(app, title, type, reason), count);
			}
		}
		return result;
	}

	// editView chooses between form data and list data. Every enum constant becomes an IdLabel of
	// its name and a message keyed by a prefix plus the constant, so CommunicationType.AD is
	// labelled from "erm.enum.communicationType.AD".
	private void prepareViewInputs(Model model, boolean editView) {
		List<IdLabel> communicationTypes = Arrays.stream(CommunicationType.values())
				.map(el -> new IdLabel(el.name(), MessageUtils.getMessage("erm.enum.communicationType." + el)))
				.collect(Collectors.toList());
		List<IdLabel> reasons = Arrays.stream(Reason.values())
				.map(el -> new IdLabel(el.name(), MessageUtils.getMessage("erm.enum.reason." + el)))
				.collect(Collectors.toList());

		model.addAttribute("communicationTypes", communicationTypes);
		model.addAttribute("reasons", reasons);

		// These lists fix which titles each channel's form offers. JOB_OFFER appears under both
		// email and weblink, and CONFIRMATION under both weblink and portal. The tokens from the
		// service are added only for forms.
		if (editView) {
            List<TextModuleTitle> emailTitles = new ArrayList<>();
            emailTitles.add(TextModuleTitle.SUBMISSION_APPLICATION);
            emailTitles.add(TextModuleTitle.EVALUATION_APPLICATION);
            emailTitles.add(TextModuleTitle.EVALUATION_APPLICATION_WITHOUT_APPOINTMENT);
            emailTitles.add(TextModuleTitle.CONFIRMATION_APPOINTMENT);
            emailTitles.add(TextModuleTitle.EVALUATION_INTERVIEW);
            emailTitles.add(TextModuleTitle.EVALUATION_INTERVIEW_WITHOUT_APPOINTMENT);
            emailTitles.add(TextModuleTitle.JOB_OFFER);

            List<TextModuleTitle> adTitles = new ArrayList<>();
            adTitles.add(TextModuleTitle.INTRODUCTION);

            List<TextModuleTitle> weblinkTitles = new ArrayList<>();
            weblinkTitles.add(TextModuleTitle.SUBMISSION_APPOINTMENT);
            weblinkTitles.add(TextModuleTitle.CONFIRMATION);
            weblinkTitles.add(TextModuleTitle.JOB_OFFER);

            List<TextModuleTitle> portalTitles = new ArrayList<>();
            portalTitles.add(TextModuleTitle.DECLARATION_OF_CONSENT);
            portalTitles.add(TextModuleTitle.CONFIRMATION);

			model.addAttribute("emailTitles", labelTitles(emailTitles));
			model.addAttribute("adTitles", labelTitles(adTitles));
			model.addAttribute("weblinkTitles", labelTitles(weblinkTitles));
			model.addAttribute("portalTitles", labelTitles(portalTitles));

			model.addAttribute("tokens", textModuleService.getTextModuleTokens());
		} else {
			model.addAttribute("titles", labelTitles(Arrays.asList(TextModuleTitle.values())));
			// The two choices use the strings "true" and "false" as ids, labelled as standard text
			// and alternative text.
			IdLabel[] types = {
					new IdLabel("true", MessageUtils.getMessage("erm.pages.master.textModule.standardText")),
					new IdLabel("false", MessageUtils.getMessage("erm.pages.master.textModule.alternativeText"))};
			model.addAttribute("types", Arrays.asList(types));
		}
	}

	// Keeps the order of the input list. Each id is the constant's name, and each label is the
	// message for "erm.enum.textModuleTitle." followed by the constant.
	private List<IdLabel> labelTitles(List<TextModuleTitle> titles) {
		return titles.stream()
                .map(el -> new IdLabel(el.name(), MessageUtils.getMessage("erm.enum.textModuleTitle." + el)))
				.collect(Collectors.toList());
	}
}
