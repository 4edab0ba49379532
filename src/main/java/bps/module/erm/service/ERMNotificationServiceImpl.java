/*
 * Turns recruiting events into notifications. Each public method first reads the notification
 * template from the module settings and does nothing when none is set. Manager notices are a
 * templated notification email plus a saved ERM notification record and an in-app notification.
 * Applicant notices are a plain email plus the same record and an in-app notification to the
 * vacancy's receiving manager. The receiving manager is resolved by receiverUser, and a locale
 * that cannot be built falls back to English. Mail failures are logged and not rethrown, and an
 * empty address skips only the email, not the saved notification.
 */
package bps.module.erm.service;

import bps.core.repository.CommonRepository;
import bps.core.util.EMailNotificationRow;
import bps.core.util.MessageUtils;
import bps.core.util.StringUtils;
import bps.module.admin.constants.NotificationTypes;
import bps.module.admin.model.EMail;
import bps.module.admin.model.NotificationTemplate;
import bps.module.admin.model.NotificationTemplateTranslation;
import bps.module.admin.model.User;
import bps.module.admin.service.EMailService;
import bps.module.admin.service.NotificationService;
import bps.module.erm.constants.CommunicationType;
import bps.module.erm.constants.JobApplicationStatus;
import bps.module.erm.constants.Reason;
import bps.module.erm.constants.Receiver;
import bps.module.erm.constants.TextModuleTitle;
import bps.module.erm.constants.VacancyContact;
import bps.module.erm.helpers.form.TextForm;
import bps.module.erm.model.master.Settings;
import bps.module.erm.model.master.Vacancy;
import bps.module.erm.model.workflow.JobApplication;
import bps.module.erm.model.workflow.Notification;
import bps.module.erm.model.workflow.RecruitingProcess;
import bps.module.erm.service.master.SettingsService;
import bps.module.erm.service.master.TextModuleService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ERMNotificationServiceImpl implements ERMNotificationService {

	@Autowired
	private SettingsService settingsService;
	@Autowired
	private CommonRepository commonRepository;
	@Autowired
	private TextModuleService textModuleService;
	@Autowired
	private NotificationService notificationService;
	@Autowired
	private EMailService mailService;
	
	private static Logger LOG = LoggerFactory.getLogger(ERMNotificationServiceImpl.class);

	@Override
	public void sendNewApplicationNotification(JobApplication app, boolean portal) {
		// get notification template
		NotificationTemplate template = template();
		if (template != null) {
			// The receiver is resolved here only to decide whether a manager is notified;
			// sendApplicantNotification resolves it again for its own in-app notification.
			User execUser = receiverUser(app);
			// Only portal submissions notify the manager, when the vacancy names one; the applicant
			// is notified either way.
			if (portal && execUser != null) sendManagerNotification("erm.pages.newApplication", app, execUser, template);
			sendApplicantNotification(app);
		}
	}

	@Override
	public void sendProcessNotification(RecruitingProcess process) {
		// get notification template
		NotificationTemplate template = template();
		if (template != null) {
			sendApplicantNotification(process);
		}
	}

	@Override
	public void sendAppointmentNotification(RecruitingProcess process) {
		// get notification template
		NotificationTemplate template = template();
		JobApplication app = process.getJobApplication();
		if (template != null) {
			// The recipient is the process's own manager, not the vacancy receiver that the other
			// paths use.
			sendManagerNotification("erm.pages.appointment", app, process.getManager(), template);
		}
	}

	private void sendManagerNotification(String key, JobApplication app, User execUser, NotificationTemplate template) {

		// localize
		Locale locale;
		try {
			// A null language makes the Locale constructor throw NullPointerException, which the
			// catch turns into English.
			locale = new Locale(execUser.getLang());
		} catch (Exception ex) {
			locale = Locale.ENGLISH;
		}

		// texts
		String text = MessageUtils.getMessage(locale, key);

		// emails
		String mailTo = (execUser.getEmail() == null) ? null : execUser.getEmail().trim();
		// This relative path is handed to the mail service as the email's link; the in-app link
		// built later uses the same path without the leading slash.
		String hotlink = "/erm/workflow/applications/edit/" + app.getId();

		// create & save user notification
		createAndSaveUINotification(text, execUser, locale, app);
		// create & send email notification
		createAndSendEmailNotification(text, mailTo, locale, hotlink, app, template);
	}

	private void sendApplicantNotification(JobApplication app) {
		
		// manager
		User execUser = receiverUser(app);

		// localize
		Locale locale;
		try {
			locale = new Locale(app.getApplicantInfo().getLocale());
		} catch (Exception ex) {
			locale = Locale.ENGLISH;
		}

		// texts
		String text = "";
		String subject = "";
		// Subject and body are filled only for NEW applications; for any other status the record
		// is saved with an empty subject and, if an address exists, an email with empty subject
		// and body is still sent.
		if (app.getStatus() == JobApplicationStatus.NEW) {
			subject = MessageUtils.getMessage(locale, "erm.subject.applicationAccepted");
			// With no homepage configured, home() returns an empty string and the link is just
			// /portal/public/process/ followed by the uuid.
			String link = home() + "/portal/public/process/" + app.getUuid();
			text = textModuleService.getText(new TextForm(
				app, TextModuleTitle.SUBMISSION_APPLICATION, CommunicationType.EMAIL, Reason.POSITIVE, link));
		}
		// emails
		String mailTo = (app.getApplicantInfo().getEmail() == null) ? null : app.getApplicantInfo().getEmail().trim();

		// create & save user notification
		createAndSaveUINotification(subject, execUser, locale, app);
		// create & send email
		createAndSendEmail(text, subject, mailTo);
	}

	private void sendApplicantNotification(RecruitingProcess process) {
		
		// manager
		User execUser = receiverUser(process.getJobApplication());
		JobApplication app = process.getJobApplication();

		// localize
		Locale locale;
		try {
			locale = new Locale(app.getApplicantInfo().getLocale());
		} catch (Exception ex) {
			locale = Locale.ENGLISH;
		}

		// contact
		Vacancy vacancy = app.getPosition();
		String contact;
		// Without an explicit sender the vacancy's default contact is used; otherwise the stored
		// name is parsed with valueOf, which throws IllegalArgumentException for a name that is
		// not a VacancyContact constant.
		if (process.getMailFrom() == null) {
			VacancyContact vacancyContact = vacancy.getContact();
			contact = emailContact(vacancy, vacancyContact, locale);
		} else {
			VacancyContact vacancyContact = VacancyContact.valueOf(process.getMailFrom());
			contact = emailContact(vacancy, vacancyContact, locale);
		}

		// texts
		String subject = (process.getSubject() != null) ? process.getSubject().trim() : "subject";
		// E-Mail
		String mailTo = (process.getMailTo() != null) ? process.getMailTo().trim() : app.getApplicantInfo().getEmail();
		String text = process.getMessage() != null ? process.getMessage() : "";
		// The contact block always goes after the message and begins with three line breaks, even
		// when no contact details are found.
		text+= contact;
		
		// create & save user notification
		createAndSaveUINotification(subject, execUser, locale, app);
		// create & send email
		createAndSendEmail(text, subject, mailTo);
	}

	/**
	 * Builds an HTML contact block for the chosen contact type; when the named manager is missing,
	 * only the leading breaks remain. Example: CUSTOM with name "A" and phone "1" and no
	 * description or email gives "<br/><br/><br/>A<br/>1<br/>".
	 */
	private String emailContact(Vacancy vacancy, VacancyContact vacancyContact, Locale locale) {
		String contact = "<br/><br/><br/>";
		switch (vacancyContact) {
			case HR_MANAGER:
				if (vacancy.getHrManager() != null)
					contact += managerContact(vacancy.getHrManager(), vacancyContact, locale);
				break;
			case LINE_MANAGER:
				if (vacancy.getLineManager() != null)
					contact += managerContact(vacancy.getLineManager(), vacancyContact, locale);
				break;
			case CUSTOM:
				if (vacancy.getContactName() != null && vacancy.getContactName().length() > 0)
					contact += vacancy.getContactName() + "<br/>";
				if (vacancy.getContactDesc() != null && vacancy.getContactDesc().length() > 0)
					contact += vacancy.getContactDesc() + "<br/>";
				if (vacancy.getContactPhone() != null && vacancy.getContactPhone().length() > 0)
					contact += vacancy.getContactPhone() + "<br/>";
				if (vacancy.getContactEmail() != null && vacancy.getContactEmail().length() > 0)
					contact += vacancy.getContactEmail() + "<br/>";
				break;
		}
		return contact;
	}

	/**
	 * Lists the manager's name, a localized role label whose key ends with the enum constant's
	 * name (for example "...contact.HR_MANAGER"), then phone and email only when non-empty, each
	 * followed by a break.
	 */
	private String managerContact(User manager, VacancyContact vacancyContact, Locale locale) {
		String contact = manager.getNameLF() + "<br/>";
		contact += MessageUtils.getMessage(locale, "erm.pages.master.vacancies.contact." + vacancyContact) + "<br/>";
		if (manager.getPhone() != null && manager.getPhone().length() > 0)
			contact += manager.getPhone() + "<br/>";
		if (manager.getEmail() != null && manager.getEmail().length() > 0)
			contact += manager.getEmail() + "<br/>";
		return contact;
	}

	/**
	 * The same three-line text (subject, position title, date) is stored as an ERM notification
	 * linked to the application and sent as the user's in-app notification with a link to the
	 * application edit page.
	 */
	private void createAndSaveUINotification(String subject, User user, Locale locale, JobApplication app) {
		
		// create notification text
		Date now = new Date();
		// A new formatter is made on each call because SimpleDateFormat is not thread-safe and
		// this service is a shared bean; dates print as day.month.year.
		SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy");
		String notificationText = MessageUtils.getMessage(locale, "erm.pages.subject") + ": " + subject + "\n";
		notificationText += MessageUtils.getMessage(locale, "erm.pages.position") + ": " + app.getPosition().getTitle() + "\n";
		notificationText += MessageUtils.getMessage(locale, "erm.pages.date") + ": " + formatter.format(now) + "\n";

		// save notifications to ERM
		Notification notification = new Notification();
		notification.setJobApplication(app);
		notification.setDate(now);
		notification.setMessage(notificationText);
		commonRepository.save(notification);
		
		// add user notification
		notificationService.addNotification(user, notificationText, "erm/workflow/applications/edit/" + app.getId());
	}

	/**
	 * A null or empty address skips sending silently; any exception while sending is logged with
	 * the recipient and subject and swallowed.
	 */
	private void createAndSendEmail(String text, String mailSubject, String mailTo) {
		if (!StringUtils.isEmpty(mailTo)) {
			try {
				mailService.sendMail(new EMail(mailTo, mailSubject, text));
			} catch (Exception ex) {
				LOG.error("Cannot send E-Mail to " + mailTo + " subject: " + mailSubject, ex);
			}
		}
	}

	/**
	 * The mailSubject argument receives the localized message text from sendManagerNotification.
	 * The four rows show module, notification type, position title and applicant name, and the
	 * body comes from the template translation.
	 */
	private void createAndSendEmailNotification(String mailSubject, String mailTo, Locale locale, String hotlink, JobApplication appForm, NotificationTemplate template) {
		if (!StringUtils.isEmpty(mailTo)) {
			// create
			List<EMailNotificationRow> rows = new ArrayList<>();
			rows.add(new EMailNotificationRow(MessageUtils.getMessage(locale, "erm.module"), MessageUtils.getMessage(locale, "erm.title")));
			rows.add(new EMailNotificationRow(MessageUtils.getMessage(locale, "erm.notification.type.title"), MessageUtils.getMessage(locale, "admin.pages.notification_template.notification_type.0")));
			rows.add(new EMailNotificationRow(MessageUtils.getMessage(locale, "erm.pages.position"), appForm.getPosition().getTitle()));
			rows.add(new EMailNotificationRow(MessageUtils.getMessage(locale, "erm.pages.applicantName"), appForm.getApplicantInfo().getFullNameWithTitle()));
			
			try {
				String text = getNotificationText(locale, NotificationTypes.NOTIFICATION, template);
				EMail mail = new EMail(mailTo, mailSubject, text);
				mailService.sendNotification(mail, rows, hotlink, locale.toString(), false);
			} catch (Exception ex) {
				LOG.error("Cannot send E-Mail to " + mailTo + " subject: " + mailSubject, ex);
			}
		}
	}

	private String getNotificationText(Locale locale, int notificationType, NotificationTemplate template) {
		String text = null;
		if (template != null) {
			// Loads the template by id with its translations and takes the first one whose locale
			// string matches case-insensitively and whose type equals the requested type. For
			// example, locale "de" matches a translation stored as "DE". Without a match the body
			// is null.
			List<NotificationTemplateTranslation> translations = commonRepository.getStateful(NotificationTemplate.class, template.getId(), "translations").getTranslations();
			if (translations != null) {
				for (NotificationTemplateTranslation trans: translations) {
					boolean notificationLocale = locale.toString().toLowerCase().equals(trans.getLocale().toLowerCase());
					// The null check avoids unboxing a missing notification type.
					boolean type = trans.getNotificationType() != null && notificationType == trans.getNotificationType();
					if (notificationLocale && type) {
						text = trans.getText();
						break;
					}
				}
			}
		}
		return text;
	}

	/**
	 * A null receiver or HR_MANAGER selects the vacancy's HR manager and any other receiver
	 * selects the line manager; the result is null when that manager is not set.
	 */
	private User receiverUser(JobApplication app) {
		Receiver receiver = app.getPosition().getReceiver();
		User execUser;
		if (receiver == null) {
			execUser = app.getPosition().getHrManager();
		} else if (receiver == Receiver.HR_MANAGER) {
			execUser = app.getPosition().getHrManager();
		} else {
			execUser = app.getPosition().getLineManager();
		}
		return execUser;
	}

	/**
	 * The template is read from the module settings on every call, so a change in settings takes
	 * effect on the next notification.
	 */
	private NotificationTemplate template() {
		Settings settings = settingsService.getModuleSettings();
		return settings.getERecruitingNotificationTemplate();
	}

	private String home() {
		Settings settings = settingsService.getModuleSettings();
		// An unset homepage yields an empty string, so applicant links stay relative rather than
		// containing "null".
		return (settings.getERecruitingHomepage() != null) ? settings.getERecruitingHomepage() : "";
	}

}
