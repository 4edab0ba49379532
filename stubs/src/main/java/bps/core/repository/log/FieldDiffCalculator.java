// Stand-in for the host platform (bps.core): computes the diffs of a logged field.
package bps.core.repository.log;

import java.util.List;

/**
 * Returns the diffs of a field given by its Java name, or null to leave it to a plain comparison.
 */
public interface FieldDiffCalculator {

	<T> List<? extends FieldDiff> diff(String fieldName, T oldValue, T newValue);
}
