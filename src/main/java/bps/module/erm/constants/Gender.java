/*
 * Gives two genders, each with a salutation message key and a translated name. Each name is looked
 * up under the prefix plus its postfix, so FEMALE reads "erm.pages.gender.female".
 */
package bps.module.erm.constants;

import bps.core.util.MessageUtils;

public enum Gender {
	
	MALE("male", "erm.pages.mr"),
	FEMALE("female", "erm.pages.ms");
	
	private static final String RESOURCE_PREFIX = "erm.pages.gender.";

	private final String postfix;
	private final String title;

	private Gender(String postfix, String title) {
		this.postfix = postfix;
		this.title = title;
	}

	/**
	 * Returns the salutation key, such as "erm.pages.ms", not translated text.
	 */
	public String title() {
		return title;
	}

	public Gender getSelf() {
		return this;
	}

	public String getTranslatedName() {
		return MessageUtils.getMessage(RESOURCE_PREFIX + postfix);
	}
}
