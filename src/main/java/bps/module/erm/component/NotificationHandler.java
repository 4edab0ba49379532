/*
 * Runs as a timer listener that retries notifications for new job applications. It sends a notice
 * for each one that has no notification yet. The two injected services supply the applications and
 * do the sending.
 */
package bps.module.erm.component;

import bps.core.module.TimerListener;
import bps.module.erm.constants.InitiatorType;
import bps.module.erm.model.workflow.JobApplication;
import bps.module.erm.service.ERMNotificationService;
import bps.module.erm.service.workflow.JobApplicationService;

import java.util.Calendar;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class NotificationHandler implements TimerListener{

	@Autowired
	private ERMNotificationService notificationService;
	@Autowired
	private JobApplicationService jobApplicationService;

	@Override
	public boolean isTime(long currentTime) {
		Calendar cal = Calendar.getInstance();
		// The currentTime argument is ignored; the check reads the system clock and is true
		// whenever the minute is 0 or 30.
		return cal.get(Calendar.MINUTE) % 30 == 0;
	}

	@Override
	public void onTimer(long currentTime) {
		// NEW applications that got no notification when they arrived (e.g. no template was set).
		for (JobApplication app : jobApplicationService.getNewJobApplications()) {
			if (app.getNotifications().isEmpty()) {
				// The second argument is true only when the application was started by the
				// applicant rather than a manager.
				notificationService.sendNewApplicationNotification(app, app.getInitiator() == InitiatorType.APPLICANT);
			}
		}
	}

	@Override
	public boolean isInterruptable() {
		return true;
	}

	@Override
	public String getListenerName() {
		return "eRecruiting Notification Handler";
	}
	
}
