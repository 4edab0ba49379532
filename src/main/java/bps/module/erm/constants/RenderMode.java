/*
 * Deprecated layout options whose display names come from message keys built as prefix plus
 * postfix, so NEW_LINE reads "erm.enum.renderMode.new-line".
 */
package bps.module.erm.constants;

import bps.core.util.MessageUtils;

import java.util.Arrays;
import java.util.List;

@Deprecated
public enum RenderMode {
	
	IMMEDIATELY("immediately"),
	NEW_LINE("new-line"),
	NEW_SECTION("new-section"),
	NONE("none");
	
	private static final String RESOURCE_PREFIX = "erm.enum.renderMode.";
	
	private final String postfix;

	private RenderMode(String postfix) {
		this.postfix = postfix;
	}
	
	public RenderMode getSelf() {
		return this;
	}

	public String getTranslatedName() {
		return MessageUtils.getMessage(RESOURCE_PREFIX + postfix);
	}
	
	/**
	 * Returns the three selectable modes; NONE is left out, so it never shows in this list.
	 */
	public static List<RenderMode> list() {
		return Arrays.asList(IMMEDIATELY, NEW_LINE, NEW_SECTION);
	}
	
}
