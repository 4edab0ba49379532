/*
 * Enumerates the five kinds of vacancy, from permanent to freelance.
 */
package bps.module.erm.constants;

public enum VacancyType {
	PERMANENT, TEMPORARY, INTERNSHIP, APPRENTICESHIP, FREELANCE
}
