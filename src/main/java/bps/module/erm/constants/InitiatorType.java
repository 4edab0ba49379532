/*
 * Enumerates who started an application: the applicant or a manager.
 */
package bps.module.erm.constants;

public enum InitiatorType {
	APPLICANT, MANAGER
}
