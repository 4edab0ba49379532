// Stand-in for the host platform (bps.core): date formatting helpers of the host's tag library.
package bps.core.taglib;

import bps.core.util.DateUtils;

import java.util.Date;

public class BPSTags {

	public static String formatDate(Date date, boolean withTime) {
		return DateUtils.formatDate(date, withTime);
	}

	public static String formatDateCommon(Date date, boolean withTime) {
		return DateUtils.formatDate(date, withTime);
	}
}
