/*
 * Saves a vacancy and a portal application and first checks that no notification row exists for
 * the application. It then sets the module's notification template and runs the timer twice. The
 * first run must record two notifications and the second run must add none.
 */
package bps.module.erm.component;

import bps.core.repository.CommonRepository;
import bps.core.repository.common.Condition;
import bps.core.repository.common.Filter;
import bps.module.admin.model.NotificationTemplate;
import bps.module.admin.model.User;
import bps.module.erm.constants.VacancyStatus;
import bps.module.erm.model.master.Settings;
import bps.module.erm.model.master.Vacancy;
import bps.module.erm.model.portal.JobApplicationForm;
import bps.module.erm.model.workflow.ApplicantInfo;
import bps.module.erm.model.workflow.JobApplication;
import bps.module.erm.model.workflow.Notification;
import bps.module.erm.service.master.SettingsService;
import bps.module.erm.service.master.VacancyService;
import bps.module.erm.service.portal.PortalService;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The timer sends the notifications that a new application did not get when it arrived.
 */
@SpringBootTest
class NotificationHandlerTest {

	@Autowired
	private NotificationHandler notificationHandler;
	@Autowired
	private PortalService portalService;
	@Autowired
	private VacancyService vacancyService;
	@Autowired
	private SettingsService settingsService;
	@Autowired
	private CommonRepository commonRepository;

	@Test
	void timerNotifiesApplicationsThatArrivedWithoutATemplate() {
		Vacancy vacancy = new Vacancy();
		vacancy.setTitles(new HashMap<>(Map.of("EN", "Driver")));
		vacancy.setStatus(VacancyStatus.ACTIVE);
		// The HR manager is looked up by the login "hr", so the test database must already hold
		// such a user.
		vacancy.setHrManager(commonRepository.find(User.class, new Filter().where(Condition.equal("login", "hr"))));
		vacancyService.saveVacancy(vacancy);

		ApplicantInfo applicant = new ApplicantInfo();
		applicant.setFirstName("Ada");
		applicant.setLastName("Lane");
		applicant.setEmail("ada@example.org");
		applicant.setLocale("EN");
		JobApplicationForm form = new JobApplicationForm();
		form.setPosition(vacancy);
		form.setApplicantInfo(applicant);
		// The zero count checked right after this save is the starting state that the later timer
		// run has to act on.
		JobApplication app = portalService.saveJobApplication(form, true);
		assertEquals(0, notifications(app));

		Settings settings = settingsService.getModuleSettings();
		// The first stored template is used, so at least one NotificationTemplate must exist;
		// otherwise get(0) throws IndexOutOfBoundsException.
		settings.setERecruitingNotificationTemplate(commonRepository.all(NotificationTemplate.class).get(0));
		settingsService.saveModuleSettings(settings);

		notificationHandler.onTimer(System.currentTimeMillis());
		// one for the applicant, one for the receiving manager
		assertEquals(2, notifications(app));
		// A second run must not record the same notifications again, so the count stays at 2.
		notificationHandler.onTimer(System.currentTimeMillis());
		assertEquals(2, notifications(app));
	}

	private int notifications(JobApplication app) {
		// All Notification rows linked to the application are loaded and counted.
		return commonRepository.all(Notification.class, new Filter().where(Condition.equal("jobApplication", app))).size();
	}
}
