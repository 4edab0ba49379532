/*
 * Enumerates the five states a job application can be in.
 */
package bps.module.erm.constants;

public enum JobApplicationStatus {
	NEW, IN_PROGRESS, ANSWER_PENDING, RECRUITED, CLOSED
}
