/*
 * Admin pages for contract master records: a filtered list, an add form, a view page, file
 * download by forwarding, deletion and an AJAX save. Listing and the form pages add the module's
 * configured locales as langs for the views. Reads and deletes go straight through
 * CommonRepository, while listing and saving go through ContractService. Each change redirects
 * back to the list. A missing record in view gives a flash error, while a missing record in
 * download throws a BPException.
 */
package bps.module.erm.controller.master;

import bps.core.annotation.DefaultOrder;
import bps.core.annotation.SessionAttribute;
import bps.core.repository.CommonRepository;
import bps.core.repository.Table;
import bps.core.util.BPException;
import bps.core.util.JSONUtils;
import bps.core.util.MessageUtils;
import bps.module.admin.model.User;
import bps.module.erm.helpers.filter.ContractFilter;
import bps.module.erm.model.master.Contract;
import bps.module.erm.service.master.ContractService;
import bps.module.erm.service.master.SettingsService;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.SessionAttributes;
import org.springframework.web.bind.support.SessionStatus;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

/**
 * Only users with role ERM_ADMIN reach any handler. contractFilter is kept in the HTTP session, so
 * the list keeps its filter across requests until reset clears it.
 */
@Controller
@PreAuthorize("hasAnyRole('ERM_ADMIN')")
@RequestMapping("/erm/master/contracts")
@SessionAttributes({"contractFilter"})
public class ContractController {

    @Autowired
    private CommonRepository commonRepository;

    @Autowired
    private ContractService contractService;

    @Autowired
    private SettingsService settingsService;

    // Spring calls this only when no contractFilter is already held in the session, so a first
    // visit starts with an empty filter and later filter values persist.
    @ModelAttribute("contractFilter")
    public ContractFilter filter() {
        return new ContractFilter();
    }

    @RequestMapping("/list")
    public String list(@ModelAttribute("contractFilter") ContractFilter filter,
                       @SessionAttribute("table_contracts") @DefaultOrder(order = "name", asc = false, name = "erm_contracts") Table<Contract> table,
                       Model model) {
        // The service fills the session-held table with the rows matching the filter. The table is
        // declared with a default order of name and asc false.
        contractService.list(table, filter);
        model.addAttribute("langs", settingsService.getModuleSettings().getLocales());
        return "erm/master/contracts/list";
    }

    @RequestMapping(value = "/list", params = "reset")
    public String reset(SessionStatus status) {
        // Completing the session status drops contractFilter, so the redirected list request gets
        // a fresh filter from filter().
        status.setComplete();
        return "redirect:/erm/master/contracts/list";
    }

    @RequestMapping("/add")
    public String add(Model model) {
        model.addAttribute("langs", settingsService.getModuleSettings().getLocales());
        model.addAttribute("form", new Contract());
        return "erm/master/contracts/add";
    }

    // A cancel parameter on the add or view URL selects this more specific mapping, which returns
    // to the list without saving.
    @RequestMapping(value = {"/add", "/{id}"}, params = "cancel")
    public String back() {
        return "redirect:/erm/master/contracts/list";
    }

    @RequestMapping("/{id}/delete")
    public String delete(@PathVariable Long id, User user) {
        // The acting user is handed to the repository together with the entity class and id.
        commonRepository.delete(Contract.class, id, user);
        return "redirect:/erm/master/contracts/list";
    }

    @RequestMapping("/{id}")
    public String view(@PathVariable Long id, Model model, RedirectAttributes ra) {
        // Loads the contract with its files association fetched so the view can show attachments.
        // A null result means no contract has this id.
        Contract d = commonRepository.getStateful(Contract.class, id, "files");
        if (d != null) {
            model.addAttribute("langs", settingsService.getModuleSettings().getLocales());
            model.addAttribute("form", d);
            return "erm/master/contracts/view";
        } else {
            // The not-found text is built from the errors.not_found pattern, with the localised
            // contract document label as its argument.
            ra.addFlashAttribute("flasherror", MessageUtils.getMessage("errors.not_found", MessageUtils.getMessage("erm.pages.master.contracts.document"), null));
            return "redirect:/erm/master/contracts/list";
        }
    }

    @RequestMapping("/{id}/download/{guid}")
    public String download(@PathVariable Long id, @PathVariable String guid, HttpServletRequest request) throws BPException {
        // This load names the file association, and the forward happens only when the contract
        // exists and its files collection is not null.
        Contract d = commonRepository.getStateful(Contract.class, id, "file");
        if (d != null && d.getFiles() != null) {
            // The forwarded attribute is set on the request before forwarding, so the
            // /files/{guid} handler receives it.
            request.setAttribute("forwarded", "true");
            return "forward:/files/" + guid;
        } else {
            // Every other case becomes a NOT_FOUND BPException carrying the errors.not_found
            // message key.
            throw new BPException("NOT_FOUND", "errors.not_found");
        }
    }

    @RequestMapping(value = {"/{id}.ajax", "/add.ajax"}, params = "save")
    public ResponseEntity<Object> save(@ModelAttribute Contract document, User user) throws BPException {
        contractService.save(document, user);
        // Responds with a body built by JSONUtils.redirect pointing at the list, rather than with
        // a view name.
        return ResponseEntity.ok(JSONUtils.redirect("/erm/master/contracts/list"));
    }
}
