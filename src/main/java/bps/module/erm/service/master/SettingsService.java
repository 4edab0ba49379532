/*
 * Declares reading and saving the module Settings, HR lookups, a header-selector flag, and
 * property editors that convert templates and users to and from id text.
 */
package bps.module.erm.service.master;

import bps.module.admin.model.User;
import bps.module.erm.model.master.Settings;

import java.beans.PropertyEditor;
import java.util.Set;

public interface SettingsService {

	Settings getModuleSettings();

	void saveModuleSettings(Settings settings);

	boolean getShowHeaderSelectors();

	Set<User> getHRs();

	boolean isHR(User user);

	PropertyEditor getProcessTemplatePropertyEditor();

	PropertyEditor getNotificationTemplatePropertyEditor();

	PropertyEditor getUserPropertyEditor();

}
