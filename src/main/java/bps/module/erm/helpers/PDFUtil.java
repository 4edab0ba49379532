/*
 * Replaces the German umlaut, sharp-s and non-breaking-space HTML entities in a string with their
 * literal characters, and returns an empty string for null.
 */
package bps.module.erm.helpers;

public class PDFUtil {
    public static String u(String t) {
        if (t == null)
            return "";
        return t
                .replaceAll("&uuml;", "ü")
                .replaceAll("&ouml;", "ö")
                .replaceAll("&auml;", "ä")
                .replaceAll("&szlig;", "ß")
                .replaceAll("&Uuml;", "Ü")
                .replaceAll("&Ouml;", "Ö")
                .replaceAll("&Auml;", "Ä")
                .replaceAll("&nbsp;", " ");
    }
}
