/*
 * Admin pages for decision master records: a filterable list, add and edit forms, deletion and
 * saving, all routed through DecisionService. The DecisionFilter lives in the session between
 * requests, while the table state comes from the table_decisions session attribute. The add and
 * edit forms receive the same model entries: the decision, the decision types, the configured
 * locales and a default language taken from the request locale. Save and back are both posted from
 * those forms, are told apart by their parameter, and both end on the list.
 */
package bps.module.erm.controller.master;

import bps.core.annotation.DefaultOrder;
import bps.core.annotation.SessionAttribute;
import bps.core.repository.Table;
import bps.core.util.MessageUtils;
import bps.module.erm.helpers.filter.DecisionFilter;
import bps.module.erm.model.master.Decision;
import bps.module.erm.service.master.DecisionService;
import bps.module.erm.service.master.SettingsService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.i18n.LocaleContextHolder;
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
 * Restricted to ERM_ADMIN. decisionFilter stays in the session until a reset or back request
 * completes the session status.
 */
@Controller
@PreAuthorize("hasAnyRole('ERM_ADMIN')")
@RequestMapping("/erm/master/decisions")
@SessionAttributes(value = {"decisionFilter"})
public class DecisionController {

    @Autowired
    private DecisionService decisionService;

    @Autowired
    private SettingsService settingsService;

    // Called only when no decisionFilter is in the session yet, so a first visit gets an empty
    // filter.
    @ModelAttribute(value = "decisionFilter")
    public DecisionFilter filter() {
        return new DecisionFilter();
    }

    @RequestMapping(value = "/list")
    public String list(@SessionAttribute(value = "table_decisions") @DefaultOrder(order = "id", asc = false, name = "erm_decisions") Table<Decision> table,
                       @ModelAttribute(value = "decisionFilter") DecisionFilter filter,
                       Model model) {
        // Populates the table with the decisions matching the filter. The table is declared with a
        // default order of id and asc false.
        decisionService.setDecisionsTable(table, filter);
        model.addAttribute("types", decisionService.getDecisionTypes());
        return "erm/master/decisions/list";
    }

    @RequestMapping(value = "/list", params = "reset")
    public String list_reset(SessionStatus status) {
        status.setComplete();
        return "redirect:/erm/master/decisions/list";
    }

    @RequestMapping(value = {"/add"})
    public String add(Model model) {
        model.addAttribute("decision", new Decision());
        model.addAttribute("types", decisionService.getDecisionTypes());
        model.addAttribute("langs", settingsService.getModuleSettings().getLocales());
        // The default language is the request locale's string form upper-cased; for example, en_US
        // gives EN_US and de gives DE.
        model.addAttribute("defaultLang", LocaleContextHolder.getLocale().toString().toUpperCase());
        return "erm/master/decisions/add";
    }

    // Only GET reaches this form. POSTs to the same path carrying save or back go to the mappings
    // further down.
    @RequestMapping(value = "/edit/{id}", method = RequestMethod.GET)
    public String edit(@PathVariable Long id, RedirectAttributes redirectAttributes, Model model) {

        // A null decision means the id was not found, which becomes a flash error and a redirect
        // instead of an error page.
        Decision decision = decisionService.getDecision(id);
        if (decision != null) {
            model.addAttribute("decision", decision);
            model.addAttribute("types", decisionService.getDecisionTypes());
            model.addAttribute("langs", settingsService.getModuleSettings().getLocales());
            model.addAttribute("defaultLang", LocaleContextHolder.getLocale().toString().toUpperCase());
            return "erm/master/decisions/edit";
        } else {
            redirectAttributes.addFlashAttribute("flasherror", MessageUtils.getMessage("erm.errors.decision_not_found"));
            return "redirect:/erm/master/decisions/list";
        }
    }

    @RequestMapping(value = "/delete/{id}", method = RequestMethod.POST)
    public String delete(@PathVariable Long id, RedirectAttributes redirectAttributes) {
        // The decision is looked up first, so a missing id ends in a flash error rather than
        // reaching delete.
        Decision decision = decisionService.getDecision(id);
        if (decision != null) {
            decisionService.delete(id);
            return "redirect:/erm/master/decisions/list";
        } else {
            redirectAttributes.addFlashAttribute("flasherror", MessageUtils.getMessage("erm.errors.decision_not_found"));
            return "redirect:/erm/master/decisions/list";
        }
    }

    @RequestMapping(value = {"/add", "/edit/{id}"}, params = "save", method = RequestMethod.POST)
    public String save(@ModelAttribute Decision decision) {
        // The form-bound decision is saved the same way whether it came from add or edit. The
        // session filter is left in place, unlike back.
        decisionService.saveDecision(decision);
        return "redirect:/erm/master/decisions/list";
    }

    @RequestMapping(value = {"/add", "/edit/{id}"}, params = "back", method = RequestMethod.POST)
    public String back(SessionStatus status) {
        // Completing the session status also drops the list filter, so the list opens unfiltered
        // after leaving a form this way.
        status.setComplete();
        return "redirect:/erm/master/decisions/list";
    }
}
