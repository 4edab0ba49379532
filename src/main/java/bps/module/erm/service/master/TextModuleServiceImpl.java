/*
 * Stores, checks, lists and renders text-module templates through the shared CommonRepository.
 * fillTable and getPredefinedTextModules read non-deleted modules. save runs canSaveTextModule,
 * which may overwrite the reason and looks for a competing standard module, before persisting.
 * getText maps each placeholder to a value from a TextForm and picks one matching module by a
 * wrapped index. It then takes that module's male or female text for the requested language and
 * fills it in with replaceTokens.
 */
package bps.module.erm.service.master;

import bps.core.repository.CommonRepository;
import bps.core.repository.Table;
import bps.core.repository.common.Condition;
import bps.core.repository.common.ConditionValue;
import bps.core.repository.common.Filter;
import bps.core.util.BPException;
import bps.core.util.MessageUtils;
import bps.core.util.StringUtils;
import bps.module.admin.model.User;
import bps.module.erm.constants.CommunicationType;
import bps.module.erm.constants.Gender;
import bps.module.erm.constants.Reason;
import bps.module.erm.constants.TextModuleToken;
import bps.module.erm.helpers.filter.TextModuleFilter;
import bps.module.erm.helpers.form.TextForm;
import bps.module.erm.model.master.Settings;
import bps.module.erm.model.master.TextModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class TextModuleServiceImpl implements TextModuleService {

    private final Logger logger = LoggerFactory.getLogger(this.getClass());

    @Autowired
    private SettingsService settingsService;
    @Autowired
    private CommonRepository commonRepository;

    /**
     * Non-deleted is always required, while the four filter fields are wrapped with ifNotEmpty.
     * Matching rows are written into the caller's table rather than returned.
     */
    @Override
    public void fillTable(Table<TextModule> table, TextModuleFilter textModuleFilter) {
        List<ConditionValue> conditions = new ArrayList<>();
        conditions.add(Condition.equal("deleted", false));
        conditions.add(Condition.equal("communicationType",textModuleFilter.getCommunicationType()).ifNotEmpty());
        conditions.add(Condition.equal("title",textModuleFilter.getTitle()).ifNotEmpty());
        conditions.add(Condition.equal("reason",textModuleFilter.getReason()).ifNotEmpty());
        conditions.add(Condition.equal("standard",textModuleFilter.getStandard()).ifNotEmpty());
        Filter filter = new Filter().alias("tm");
        commonRepository.list(TextModule.class, table, filter.where(
                Filter.and(conditions)
        ));
    }

    /**
     * canSaveTextModule can change the module's reason before it is saved; a false result raises
     * BPException with the TEXT_MODULE_ERROR key and nothing is written.
     */
    @Override
    public void save(TextModule textModule, User user) throws BPException {
        if(canSaveTextModule(textModule)) {
            commonRepository.save(textModule, user);
        } else {
            throw new BPException("TEXT_MODULE_ERROR");
        }
    }

    /**
     * The repository delete runs only when the loaded module is not already flagged deleted, so
     * deleting the same id twice does nothing the second time.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void delete(Long id, User user) {
        TextModule textModule = commonRepository.get(TextModule.class, id);
        if(!textModule.isDeleted()) {
            commonRepository.delete(TextModule.class, id);
        }
    }

    @Override
    public TextModule get(Long id) {
        return commonRepository.getStateful(TextModule.class, id);
    }

    @Override
    public String getText(TextForm form) {
        return getText(form, 0);
    }

    /**
     * count chooses which of the matching modules supplies the text, wrapping past the end of the
     * list.
     */
    @Override
    public String getText(TextForm form, int count) {
        Map<String,String> tokensMap = new HashMap<>();

        // Gender must be set on the form, because its title is resolved as a message key here and
        // it drives the switch below.
        tokensMap.put(TextModuleToken.GENDER.getPlaceholder(), MessageUtils.getMessage(form.getGender().title()));
        tokensMap.put(TextModuleToken.FIRST_NAME.getPlaceholder(), form.getFirstName());
        tokensMap.put(TextModuleToken.LAST_NAME.getPlaceholder(), form.getLastName());
        tokensMap.put(TextModuleToken.POSITION.getPlaceholder(), form.getPosition());
        tokensMap.put(TextModuleToken.COMPANY.getPlaceholder(), company());
        tokensMap.put(TextModuleToken.DEPARTMENT.getPlaceholder(), form.getDepartment());

        // Duration, location, address and link are added only when present; when they are absent,
        // their placeholders are left in the text unchanged.
        if(form.getDuration() != null) {
            tokensMap.put(TextModuleToken.DURATION.getPlaceholder(), form.getDuration());
        }
        if(form.getLocation() != null) {
            tokensMap.put(TextModuleToken.LOCATION.getPlaceholder(), form.getLocation());
        }
        if(form.getAddress() != null) {
            tokensMap.put(TextModuleToken.INTERVIEW_ADDRESS.getPlaceholder(), form.getAddress());
        }
        tokensMap.put(TextModuleToken.JOB_START.getPlaceholder(), form.getJobStart());
        if(form.getLink() != null) {
            tokensMap.put(TextModuleToken.LINK.getPlaceholder(), form.getLink());
        }

        List<ConditionValue> conditions = new ArrayList<>();
        conditions.add(Condition.equal("communicationType", form.getType()));
        conditions.add(Condition.equal("title", form.getTitle()));
        conditions.add(Condition.equal("deleted", false));
        // Reason narrows the search only for EMAIL and WEB_LINK forms; other communication types
        // match on type and title alone.
        if(form.getType() == CommunicationType.EMAIL || form.getType() == CommunicationType.WEB_LINK) {
            conditions.add(Condition.equal("reason", form.getReason()));
        }

        Filter filter = new Filter().distinct(true);
        List<TextModule> textModules = commonRepository.all(TextModule.class,filter.where(
                Filter.and(conditions)
        ), "standard", false);

        // The language code defaults to EN and is the key into the module's per-gender text maps.
        String lang = form.getLang() != null ? form.getLang() : "EN";
        Gender gender = form.getGender();

        String text = "";
        if(textModules.size() > 0) {

            // Subtracts the list size until the index fits, i.e. count modulo size for a
            // non-negative count. With 3 modules and count 7: 7 becomes 4, then 1, so the second
            // module is used.
            int i = count;
            // if the loop is requested, start over again.
            while(i >= textModules.size()) {
                i = i - textModules.size();
            }

            TextModule textModule = textModules.get(i);
            // Only MALE and FEMALE produce text; any other gender is logged and the method returns
            // the empty string.
            switch (gender) {
                case MALE:
                    text = textModule.getMaleTexts().get(lang);
                    break;
                case FEMALE:
                    text = textModule.getFemaleTexts().get(lang);
                    break;
                default:
                    logger.error("ERM ERROR Error occurred while getting a list of text modules: Wrong Gender '" + gender +".");
            }
        }

        return replaceTokens(text, tokensMap);
    }

    /**
     * Placeholders offered to editors; the interview date and time entries are listed here but
     * getText never puts them in its map.
     */
    @Override
    public String[] getTokens() {
        return new String[]{
                TextModuleToken.GENDER.getPlaceholder(),
                TextModuleToken.FIRST_NAME.getPlaceholder(),
                TextModuleToken.LAST_NAME.getPlaceholder(),
                TextModuleToken.POSITION.getPlaceholder(),
                TextModuleToken.DURATION.getPlaceholder(),
                TextModuleToken.LOCATION.getPlaceholder(),
                TextModuleToken.COMPANY.getPlaceholder(),
                TextModuleToken.DEPARTMENT.getPlaceholder(),
                TextModuleToken.JOB_START.getPlaceholder(),
                TextModuleToken.INTERVIEW_DATE.getPlaceholder(),
                TextModuleToken.INTERVIEW_TIME.getPlaceholder(),
                TextModuleToken.INTERVIEW_ADDRESS.getPlaceholder(),
                TextModuleToken.LINK.getPlaceholder()
        };
    }

    @Override
    public TextModuleToken[] getTextModuleTokens() {
        return TextModuleToken.values();
    }

    /**
     * Replaces every occurrence of each key present in the text. Empty text is returned as given.
     * The map is iterated in HashMap order, which matters only if a value itself contains another
     * placeholder.
     */
    @Override
    public String replaceTokens(String text, Map<String, String> tokensMap) {

        if(!StringUtils.isEmpty(text)) {

            for (String token : tokensMap.keySet()) {
                if(text.contains(token)) {
                    text = text.replace(token, tokensMap.get(token));
                }
            }
        }
        return text;
    }

    @Override
    public List<TextModule> getPredefinedTextModules() {
        return commonRepository.all(TextModule.class,
                new Filter().where(Filter.and(
                        Condition.equal("deleted", false))
                ));
    }

    @Override
    public byte[] getPdf() {
        return new byte[0];
    }

    /**
     * AD and PORTAL modules always get reason POSITIVE first, so the duplicate search below uses
     * that reason. A non-standard module always passes.
     */
    private boolean canSaveTextModule(TextModule textModule) {
        if(textModule.getCommunicationType() == CommunicationType.AD ||
           textModule.getCommunicationType() == CommunicationType.PORTAL) {
            textModule.setReason(Reason.POSITIVE);
        }
        if(textModule.isStandard()) {
            // Looks for an existing non-deleted standard module with the same type, title and
            // reason.
            List<TextModule> textModules = commonRepository.all(TextModule.class,
                    new Filter()
                            .distinct(true)
                            .where(
                            Condition.equal("deleted", false),
                            Condition.equal("communicationType", textModule.getCommunicationType()),
                            Condition.equal("title", textModule.getTitle()).ifNotEmpty(),
                            Condition.equal("reason", textModule.getReason()).ifNotEmpty(),
                            Condition.equal("standard", true)
                    ));
            // If one exists, saving is allowed only when it has the same id, i.e. the existing
            // standard is being edited. A new module with no id, or a different module, is
            // rejected.
            if(!CollectionUtils.isEmpty(textModules)) {
                TextModule savedTextModule = textModules.get(0);
                return savedTextModule.getId().equals(textModule.getId());
            }
        }
        return true;
    }

    /**
     * Returns an empty string when no company name is configured, so the company placeholder is
     * replaced with nothing.
     */
    private String company() {
        Settings settings = settingsService.getModuleSettings();
        return settings.getERecruitingCompanyName() != null ? settings.getERecruitingCompanyName() : "";
    }
}
