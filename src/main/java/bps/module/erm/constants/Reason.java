/*
 * Enumerates a reason's two polarities: positive and negative.
 */
package bps.module.erm.constants;

public enum Reason {
	POSITIVE, NEGATIVE;
}
