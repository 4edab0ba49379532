// Stand-in for the host platform (bps.core): a label/value row of a notification e-mail.
package bps.core.util;

public class EMailNotificationRow {

	private final String label;
	private final String value;

	public EMailNotificationRow(String label, String value) {
		this.label = label;
		this.value = value;
	}

	public String getLabel() {
		return label;
	}

	public String getValue() {
		return value;
	}
}
