// Stand-in for the host platform (bps.module.admin): logs e-mails instead of sending them.
package bps.module.admin.service;

import bps.core.util.EMailNotificationRow;
import bps.module.admin.model.EMail;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class EMailService {

	private static final Logger log = LoggerFactory.getLogger(EMailService.class);

	public void sendMail(EMail mail) {
		log.info("E-mail to {}, subject: {}\n{}", mail.getTo(), mail.getSubject(), mail.getText());
	}

	public void sendNotification(EMail mail, List<EMailNotificationRow> rows, String hotlink, String locale, boolean attach) {
		sendMail(mail);
	}
}
