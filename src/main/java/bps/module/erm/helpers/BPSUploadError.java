package bps.module.erm.helpers;

/**
 * The error part of an editor upload answer.
 */
public class BPSUploadError {
    private final String message;

    /**
     * Sent as {"message": ..} in the error field of a failed upload answer.
     */
    public BPSUploadError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
