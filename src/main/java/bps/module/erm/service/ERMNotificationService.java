package bps.module.erm.service;

import bps.module.erm.model.workflow.JobApplication;
import bps.module.erm.model.workflow.RecruitingProcess;

public interface ERMNotificationService {

	/**
	 * Only for a portal application (portal true) is the receiving manager notified; the applicant
	 * always is.
	 */
	public void sendNewApplicationNotification(JobApplication app, boolean portal);

	public void sendProcessNotification(RecruitingProcess process);

	public void sendAppointmentNotification(RecruitingProcess process);

}
