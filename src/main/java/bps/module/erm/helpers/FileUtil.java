package bps.module.erm.helpers;

import bps.core.util.MessageUtils;
import bps.core.util.StringUtils;
import bps.module.admin.model.BPSFile;

import java.io.IOException;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.slf4j.Logger;

/**
 * Util methods for files
 */

public class FileUtil {
    /**
     * Backslash, slash, colon, star, question mark, quote, angle brackets, pipe and space are each
     * replaced with an underscore.
     */
    private static final String EXCEPT_FILENAME_SYMBOLS = "[\\\\/:*?\"<>| ]";

    /**
     * Replace improper symbols in file name
     * @param filename file name
     * @return escaped file name
     */
    public static String escapeFilename(String filename) {
        // Null and empty names are returned unchanged.
        if (StringUtils.isEmpty(filename)) return filename;
        return filename.trim().replaceAll(EXCEPT_FILENAME_SYMBOLS, "_");
    }

    /**
     * Prepare escaped file name
     * @param key key with default name
     * @param defaultName default name
     * @return escaped file name
     */
    public static String prepareFilename(String key, String defaultName) {
        // The key is resolved twice, so a message whose value is itself a key gets resolved again.
        // If the result is empty, defaultName is used as given, without escaping.
        String folderName = escapeFilename(MessageUtils.getMessage(MessageUtils.getMessage(key)));
        if (StringUtils.isEmpty(folderName)) {
            folderName = defaultName;
        }
        return folderName;
    }

    /**
     * Prepare escaped file name with extension
     * @param key key with default name
     * @param defaultName default name
     * @param ext extension
     * @return escaped file name with extension
     */
    public static String prepareFilename(String key, String defaultName, String ext) {
        return prepareFilename(key, defaultName) + ext;
    }

    /**
     * Null entries, files without bytes and empty files are skipped. A file that fails to write is
     * logged, and the files after it are still added.
     */
    public static void addFilesToZip(List<BPSFile> files, ZipOutputStream zip, String folderName, Logger logger) {
        if (files == null) return;
        for (BPSFile file : files) {
            if (file == null || file.getBytes() == null || file.getBytes().length == 0) continue;
            try {
                // Entry names are folder plus "/" plus the escaped name, or the name alone without a
                // folder. Duplicate names make putNextEntry throw, so that file is logged and skipped.
                zip.putNextEntry(new ZipEntry((folderName.isEmpty() ? "" : folderName + "/") + escapeFilename(file.getName())));
                zip.write(file.getBytes());
                zip.closeEntry();
            } catch (IOException e) {
                logger.error("Failed to add file [{}] to archive.", file.getName(), e);
            }
        }
    }

    public static void addFilesToZip(List<BPSFile> files, ZipOutputStream zip, Logger logger) {
        addFilesToZip(files, zip, "", logger);
    }
}
