/*
 * Seeds the module's default data in one transaction that rolls back on any exception. It first
 * makes sure a Settings row exists. Then, if no SocialSetting rows exist, it creates one per
 * SocialSetting.Name value, each linked to the first Settings row.
 */
package bps.module.erm.service.master;

import bps.core.repository.CommonRepository;
import bps.module.erm.model.master.Settings;
import bps.module.erm.model.master.SocialSetting;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class InitializationServiceImpl implements InitializationService {

    @Autowired
    private CommonRepository commonRepository;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void initModule() {
        createDefaultSocialSettings();
    }

    private void createDefaultSettings() {
        // Creation happens only when the table is empty, so repeated initModule calls add no
        // second Settings row.
        boolean create = commonRepository.all(Settings.class).isEmpty();
        if (create) {
            commonRepository.save(new Settings());
        }
    }

    private void createDefaultSocialSettings() {

        // This must run first, because the get(0) below reads the Settings row that it ensures
        // exists.
        createDefaultSettings();

        boolean create = commonRepository.all(SocialSetting.class).isEmpty();
        if (create) {
            Settings settings = commonRepository.all(Settings.class).get(0);

            // Each default social setting uses the SHARE option, starts unpublished and points
            // back to the settings row.
            List<SocialSetting> elements = Arrays.stream(SocialSetting.Name.values())
                    .map(name -> {
                        SocialSetting setting = new SocialSetting();
                        setting.setName(name);
                        setting.setOption(SocialSetting.Option.SHARE);
                        setting.setPublish(false);
                        setting.setSettings(settings);
                        return setting;
                    }).collect(Collectors.toList());

            commonRepository.saveBulk(elements);
        }
    }

}
