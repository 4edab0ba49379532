/*
 * Models the JSON answer a rich-text editor expects after an upload. Jackson leaves out null
 * properties, so a success answer carries no error object, and a failure answer has no fileName or
 * url as long as they stay unset.
 */
package bps.module.erm.helpers;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * The editor's upload answer: {"uploaded":1,"fileName":..,"url":..} on success, or
 * {"uploaded":0,"error":{"message":..}}.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class BPSUploadResult {
    /**
     * A primitive int, so it is always written, 0 included; NON_NULL only drops null values.
     */
    private int uploaded;
    private String fileName;
    private String url;
    private BPSUploadError error;

    public int getUploaded() {
        return uploaded;
    }

    public void setUploaded(int uploaded) {
        this.uploaded = uploaded;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public BPSUploadError getError() {
        return error;
    }

    public void setError(BPSUploadError error) {
        this.error = error;
    }
}
