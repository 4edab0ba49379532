/*
 * Shows and saves the ERM module settings, and serves the configured locations as JSON. The
 * settings page gathers reference data next to the current Settings: sorted positions, available
 * locales, vacancy receivers and contacts, and all templates, users and notification templates. On
 * save, the editors registered in initBinder turn submitted Template, NotificationTemplate and
 * User values into objects. The bound Settings is then saved, followed by a redirect back to the
 * page.
 */
package bps.module.erm.controller.master;

import bps.core.component.BPS;
import bps.core.component.UniversalFieldTransformer;
import bps.core.repository.CommonRepository;
import bps.core.util.IdLabel;
import bps.core.util.MessageUtils;
import bps.module.admin.model.NotificationTemplate;
import bps.module.admin.model.User;
import bps.module.bp.model.Template;
import bps.module.erm.model.master.Settings;
import bps.module.erm.model.master.SocialSetting;
import bps.module.erm.service.master.SettingsService;
import bps.module.erm.service.master.VacancyService;
import bps.module.org.model.Position;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.ServletRequestDataBinder;
import org.springframework.web.bind.annotation.InitBinder;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

/**
 * Only holders of ERM_ADMIN reach these handlers. No session attributes are declared, so each save
 * binds into a newly created Settings object.
 */
@Controller
@RequestMapping("erm/master/settings")
@PreAuthorize("hasRole('ERM_ADMIN')")
public class SettingsController {

    @Autowired
    private BPS bps;

    @Autowired
    private SettingsService settingsService;

    @Autowired
    private CommonRepository commonRepository;

    @Autowired
    private VacancyService vacancyService;
    @Autowired
    private UniversalFieldTransformer transformer;

    @InitBinder
    public void initBinder(ServletRequestDataBinder binder) {
        // These editors come from SettingsService and are registered per request, so they apply to
        // every Template, NotificationTemplate or User property bound into Settings on save.
        binder.registerCustomEditor(Template.class, settingsService.getProcessTemplatePropertyEditor());
        binder.registerCustomEditor(NotificationTemplate.class, settingsService.getNotificationTemplatePropertyEditor());
        binder.registerCustomEditor(User.class, settingsService.getUserPropertyEditor());
    }

    @RequestMapping(value = "", method = RequestMethod.GET)
    public String showSettings(Model model) {
        List<Position> positions = transformer.getLabels(Position.class);
        // Sorts the transformer's list in place by title, so that list must be mutable and every
        // title must be non-null.
        positions.sort(Comparator.comparing(Position::getTitle));

        model.addAttribute("positions", positions);
        model.addAttribute("availableLocales", getLocaleLabels());
        model.addAttribute("receivers", vacancyService.getReceivers());
        model.addAttribute("contacts", vacancyService.getVacancyContacts());
        model.addAttribute("templates", commonRepository.all(Template.class));
        model.addAttribute("users", commonRepository.all(User.class));
        model.addAttribute("notificationTemplates", commonRepository.all(NotificationTemplate.class));
        model.addAttribute("settings", settingsService.getModuleSettings());
        model.addAttribute("socialSettingOptions", SocialSetting.Option.values());
        return "erm/master/settings/settings";
    }

    @RequestMapping(value = "", method = RequestMethod.POST)
    public String saveSettings(@ModelAttribute Settings settings, RedirectAttributes redirectAttributes) {
        // After saving, the flash message survives the redirect and is available to the next
        // request for the settings page.
        settingsService.saveModuleSettings(settings);
        redirectAttributes.addFlashAttribute("flashmessage", MessageUtils.getMessage("erm.pages.settings.message.settings_saved"));
        return "redirect:/erm/master/settings";
    }

    @RequestMapping("/locations.json")
    public ResponseEntity<List<IdLabel>> locations() {
        List<String> locations = settingsService.getModuleSettings().getLocations();
        // Sorts the list returned by getLocations in place with String.compareTo, which is
        // case-sensitive, so "Zurich" comes before "amsterdam".
        locations.sort(String::compareTo);
        // Each location string serves as both id and label; for example, Berlin becomes
        // IdLabel(Berlin, Berlin).
        List<IdLabel> result = locations.stream().map(l -> new IdLabel(l, l)).collect(Collectors.toList());
        return ResponseEntity.ok(result);
    }

    private List<IdLabel> getLocaleLabels() {
        // Each locale code from bps becomes the id, and its label is the message looked up by the
        // upper-cased code, so en is labelled by the message for key EN.
        return Arrays.stream(bps.getLocales()).map(el -> new IdLabel(el, MessageUtils.getMessage(el.toUpperCase()))).collect(Collectors.toList());
    }
}
