// Stand-in for the host platform (bps.core): one changed value of a logged field.
package bps.core.repository.log;

/**
 * The old and the new value as text.
 */
public class FieldDiff {

	private final String oldValue;
	private final String newValue;

	public FieldDiff(String oldValue, String newValue) {
		this.oldValue = oldValue;
		this.newValue = newValue;
	}

	public String getOldValue() {
		return oldValue;
	}

	public String getNewValue() {
		return newValue;
	}
}
