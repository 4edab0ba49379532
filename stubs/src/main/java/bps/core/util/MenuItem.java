// Stand-in for the host platform (bps.core): an entry of a module's menu; parentId names the group item.
package bps.core.util;

public class MenuItem {

	private final String id;
	private final String labelKey;
	private final String url;
	private final String[] activeUrlPrefixes;
	private final String parentId;
	private final String iconCss;

	public MenuItem(String id, String labelKey, String url, String[] activeUrlPrefixes, String parentId, String iconCss) {
		this.id = id;
		this.labelKey = labelKey;
		this.url = url;
		this.activeUrlPrefixes = activeUrlPrefixes;
		this.parentId = parentId;
		this.iconCss = iconCss;
	}

	public String getId() {
		return id;
	}

	public String getLabelKey() {
		return labelKey;
	}

	public String getUrl() {
		return url;
	}

	public String[] getActiveUrlPrefixes() {
		return activeUrlPrefixes;
	}

	public String getParentId() {
		return parentId;
	}

	public String getIconCss() {
		return iconCss;
	}
}
