// Stand-in for the host platform (bps.module.admin): logs user notifications instead of storing them.
package bps.module.admin.service;

import bps.module.admin.model.User;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class NotificationService {

	private static final Logger log = LoggerFactory.getLogger(NotificationService.class);

	public void addNotification(User user, String text, String link) {
		log.info("Notification for {}: {} ({})", user == null ? null : user.getLogin(), text, link);
	}
}
