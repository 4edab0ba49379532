// Stand-in for the host platform (bps.core): an id/label pair for select lists and JSON answers.
package bps.core.util;

public class IdLabel {

	private final String id;
	private final String label;

	public IdLabel(String id, String label) {
		this.id = id;
		this.label = label;
	}

	public String getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}
}
