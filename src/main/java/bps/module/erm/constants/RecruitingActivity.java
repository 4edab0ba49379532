/*
 * Enumerates the eight recruiting activities, from application evaluation to vacancy change.
 */
package bps.module.erm.constants;

public enum RecruitingActivity {
	EVALUATION_APPLICATION, CONFIRMATION_APPOINTMENT, EVALUATION_INTERVIEW, JOB_OFFER, DECISION_APPLICANT, END_APPLICATION, REACTIVATION, VACANCY_CHANGE;
}
