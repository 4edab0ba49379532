package bps.module.erm.service;

import bps.module.erm.model.workflow.JobApplication;
import bps.module.erm.model.workflow.RecruitingProcess;

public interface ERMNotificationService {

	/**
	 * The second parameter is named portal in the implementation; only when true is the receiving
	 * manager notified, the applicant always is.
	 */
	public void sendNewApplicationNotification(JobApplication app, boolean execNotif);

	public void sendProcessNotification(RecruitingProcess process);

	public void sendAppointmentNotification(RecruitingProcess process);

}
