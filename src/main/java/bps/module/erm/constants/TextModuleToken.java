/*
 * Pairs each text-module placeholder with the message key for its label. The placeholder is
 * matched as exact text, including its braces and any inner spaces, such as "${interview date}".
 * The message code names the field the placeholder stands for, not the value substituted for it.
 * New tokens need both strings, and a new message key must exist for the label to resolve.
 */
package bps.module.erm.constants;

public enum TextModuleToken {
	
	GENDER("${gender}", "erm.pages.gender"),
	FIRST_NAME("${firstname}", "erm.pages.firstName"),
	LAST_NAME("${lastname}", "erm.pages.lastName"),
	POSITION("${position}", "erm.pages.position"),
	DURATION("${duration}", "erm.pages.duration"),
	LOCATION("${location}", "erm.pages.location"),
	COMPANY("${company}", "erm.pages.master.settings.company_name"),
	DEPARTMENT("${department}", "erm.pages.master.vacancies.department"),
	INTERVIEW_DATE("${interview date}", "erm.pages.interviewDate"),
	INTERVIEW_TIME("${interview time}", "erm.pages.interviewTime"),
	INTERVIEW_ADDRESS("${interview address}", "erm.pages.address"),
	JOB_START("${job start}", "erm.pages.jobStart"),
	LINK("${link}", "erm.pages.link")
	;
	
	/**
	 * These fields are set only in the constructor and are never reassigned.
	 */
	private String placeholder ;
	private String msgCode;
	
	private TextModuleToken(String placeholder, String msgCode){
		this.placeholder = placeholder;
		this.msgCode = msgCode;
	}

	public String getPlaceholder() {
		return placeholder;
	}

	public String getMsgCode() {
		return msgCode;
	}
}
