/*
 * Enumerates whether something is published or not published.
 */
package bps.module.erm.constants;

public enum PublicationStatus {
	PUBLISHED, NOT_PUBLISHED
}
