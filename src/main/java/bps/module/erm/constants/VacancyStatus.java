/*
 * Enumerates the two vacancy states: active and closed.
 */
package bps.module.erm.constants;

public enum VacancyStatus {
	ACTIVE, CLOSED
}
