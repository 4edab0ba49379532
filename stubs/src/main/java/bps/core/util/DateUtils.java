// Stand-in for the host platform (bps.core): date formatting ("dd.MM.yyyy" or "dd.MM.yyyy HH:mm", "" for null).
package bps.core.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

	public static String formatDate(Date date, boolean withTime) {
		if (date == null) {
			return "";
		}
		return new SimpleDateFormat(withTime ? "dd.MM.yyyy HH:mm" : "dd.MM.yyyy").format(date);
	}
}
