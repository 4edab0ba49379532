package bps.module.erm.constants;

/**
 * Enumerates the two kinds of negative decision: candidate and ERP.
 */
public enum DecisionType {
	NEGATIVE_CANDIDATE,
	NEGATIVE_ERP
}
