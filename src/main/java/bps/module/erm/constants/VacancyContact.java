/*
 * Enumerates who a vacancy's contact is: HR manager, line manager or custom.
 */
package bps.module.erm.constants;

public enum VacancyContact {
	HR_MANAGER, LINE_MANAGER, CUSTOM
}
