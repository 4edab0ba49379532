/*
 * Reads and writes the module's Settings as a single row. Reads take the first stored row, or a
 * new empty Settings when there is none, and saves reuse the stored row's id. HR users come from
 * the positions listed in hrRoles; isHR also requires an ERM admin or manager right and an account
 * that is neither deleted nor disabled. The property editors map entities to their id text and
 * back.
 */
package bps.module.erm.service.master;

import static bps.core.repository.common.Condition.equal;

import bps.core.repository.CommonRepository;
import bps.core.repository.common.Filter;
import bps.module.admin.model.NotificationTemplate;
import bps.module.admin.model.Right;
import bps.module.admin.model.User;
import bps.module.bp.model.Template;
import bps.module.erm.model.master.Settings;
import bps.module.org.model.Position;
import bps.module.org.model.UserPosition;

import java.beans.PropertyEditor;
import java.beans.PropertyEditorSupport;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Isolation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class SettingsServiceImpl implements SettingsService {

	@Autowired
	private CommonRepository commonRepository;

	@Override
	public Settings getModuleSettings() {
		// Passes these field names to the Settings query; hrRoles, one of them, is the list that
		// getHRs and isHR walk.
		return getSettings("eRecruitingProcessTemplate",
				"eRecruitingNotificationTemplate",
				"eRecruitingProcessOwner",
				"hrRoles",
				"socialSettings");
	}

	@Override
	@Transactional(isolation = Isolation.READ_UNCOMMITTED, readOnly = true)
	public Set<User> getHRs() {
		// Collects the users of every HR position into a set, so a user in two positions appears
		// once; unlike isHR, it applies no right or account-state check.
		Set<User> result = new HashSet<>();
		Settings settings = getModuleSettings();
		if (!CollectionUtils.isEmpty(settings.getHrRoles())) {
			for (Position position : settings.getHrRoles()) {
				List<User> users = position.getUserPositions()
						.stream()
						.map(UserPosition::getUser)
						.collect(Collectors.toList());
				if (!CollectionUtils.isEmpty(users)) {
					result.addAll(users);
				}
			}
		}
		return result;
	}

	@Override
	@Transactional(isolation = Isolation.READ_UNCOMMITTED, readOnly = true)
	public boolean isHR(User user) {
		boolean result = false;
		Settings settings = getModuleSettings();
		if (!CollectionUtils.isEmpty(settings.getHrRoles())) {
			// Both rights are looked up once, before the loop, and then compared with each user's
			// rights.
			Right admin = ermRight("ERM_ADMIN");
			Right manager = ermRight("ERM_MANAGER");
			for (Position position : settings.getHrRoles()) {
				List<User> users = position.getUserPositions()
						.stream()
						.map(UserPosition::getUser)
						.collect(Collectors.toList());
				if (!CollectionUtils.isEmpty(users)) {
					// A user is dropped when he holds neither right, or is deleted, or is disabled.
					users.removeIf(u -> {
						return (!u.getRights().contains(admin)
								&& !u.getRights().contains(manager))
								|| u.isDeleted()
								|| u.isDisabled();
					});
					// Stops at the first position whose remaining users include the given user.
					// For example, an enabled user holding ERM_MANAGER in any HR position yields
					// true, and the same user when disabled yields false.
					if (!CollectionUtils.isEmpty(users)
							&& users.contains(user)) {
						result = true;
						break;
					}
				}
			}
		}
		return result;
	}

	@Override
	@Transactional
	public void saveModuleSettings(Settings settings) {
		List<Settings> savedSettings = commonRepository.all(Settings.class);
		if (!CollectionUtils.isEmpty(savedSettings)) {
			// Copying the stored row's id makes the save target that row, which keeps a single
			// Settings row; when no row is stored, the given settings are saved as they are.
			settings.setId(savedSettings.get(0).getId());
		}
		commonRepository.save(settings);
		if (!CollectionUtils.isEmpty(settings.getSocialSettings())) {
			settings.getSocialSettings().forEach(socialSetting -> {
				// Each social setting gets its back-reference to the saved settings and is then
				// saved on its own.
				socialSetting.setSettings(settings);
				commonRepository.save(socialSetting);
			});
		}
	}

	@Override
	public boolean getShowHeaderSelectors() {
		// Calls getSettings with no field names; when no row is stored, the flag is read from a
		// new Settings.
		return getSettings().getERecruitingShowHeaderSelectors();
	}

	private Right ermRight(String permission) {
		return commonRepository.find(Right.class,
				new Filter()
					.alias("r")
					.where(equal("name", permission)));
	}

	private Settings getSettings(String... fields) {
		List<Settings> savedSettings = commonRepository.all(Settings.class,
				new Filter(),
				fields);
		// Never returns null: an empty table yields a new Settings that is not saved.
		return !CollectionUtils.isEmpty(savedSettings) ? savedSettings.get(0)
				: new Settings();
	}

	@Override
	public PropertyEditor getProcessTemplatePropertyEditor() {
		// Converts a Template to its id text and back. Null or empty text clears the value, and
		// non-numeric text makes Long.parseLong throw NumberFormatException, which is an
		// IllegalArgumentException.
		return new PropertyEditorSupport() {

			@Override
			public String getAsText() {
				Template template = (Template)getValue();
				return template != null ? template.getId().toString() : null;
			}

			@Override
			public void setAsText(String text) throws IllegalArgumentException {
				if (text == null || text.isEmpty()) {
					setValue(null);
				} else {
					setValue(commonRepository.get(Template.class, Long.parseLong(text)));
				}
			}
		};
	}

	@Override
	public PropertyEditor getNotificationTemplatePropertyEditor() {
		return new PropertyEditorSupport() {

			@Override
			public String getAsText() {
				NotificationTemplate template = (NotificationTemplate)getValue();
				return template != null ? template.getId().toString() : null;
			}

			@Override
			public void setAsText(String text) throws IllegalArgumentException {
				if (text == null || text.isEmpty()) {
					setValue(null);
				} else {
					setValue(commonRepository.get(NotificationTemplate.class, Long.parseLong(text)));
				}
			}
		};
	}

	@Override
	public PropertyEditor getUserPropertyEditor() {
		// Uses the same id-text conversion for User, e.g. the text 42 sets the value to the User
		// loaded with id 42.
		return new PropertyEditorSupport() {

			@Override
			public String getAsText() {
				User user = (User)getValue();
				return user != null ? user.getId().toString() : null;
			}

			@Override
			public void setAsText(String text) throws IllegalArgumentException {
				if (text == null || text.isEmpty()) {
					setValue(null);
				} else {
					setValue(commonRepository.get(User.class, Long.parseLong(text)));
				}
			}
		};
	}
}
