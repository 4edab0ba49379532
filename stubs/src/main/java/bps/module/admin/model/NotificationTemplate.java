// Stand-in for the host platform (bps.module.admin): a notification template with translations.
package bps.module.admin.model;

import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import bps.core.model.DBEntity;

/**
 * A named template whose texts are kept per locale and notification type.
 */
@Entity
@Table(name = "bps_notification_templates")
public class NotificationTemplate extends DBEntity {

	private String name;

	@OneToMany(cascade = CascadeType.ALL)
	@JoinColumn(name = "template")
	private List<NotificationTemplateTranslation> translations;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<NotificationTemplateTranslation> getTranslations() {
		return translations;
	}

	public void setTranslations(List<NotificationTemplateTranslation> translations) {
		this.translations = translations;
	}
}
