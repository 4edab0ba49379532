// Stand-in for the host platform (bps.module.admin): one text of a notification template.
package bps.module.admin.model;

import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.persistence.Table;

import bps.core.model.DBEntity;

/**
 * The text of a template for one locale (e.g. "EN") and notification type.
 */
@Entity
@Table(name = "bps_notification_template_translations")
public class NotificationTemplateTranslation extends DBEntity {

	private String locale;
	private Integer notificationType;

	@Lob
	private String text;

	public String getLocale() {
		return locale;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	public Integer getNotificationType() {
		return notificationType;
	}

	public void setNotificationType(Integer notificationType) {
		this.notificationType = notificationType;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
