/*
 * Validates an uploaded image and turns it into an inline data URL instead of storing it. load
 * rejects a null file or content, files over the size limit, and types other than PNG, JPEG and
 * GIF, filling in a missing MIME type by sniffing the first content bytes. Each rejection comes
 * back as a BPSUploadResult carrying a BPSUploadError rather than an exception.
 */
package bps.module.erm.helpers;

import bps.module.admin.model.BPSFile;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.List;

import org.apache.tomcat.util.codec.binary.Base64;
import org.springframework.http.MediaType;

public class BPSFileUploader {

    /**
     * Limit in kilobytes; load compares getSize against maxFileSize * 1024, which is 1048576.
     */
    private static final int maxFileSize = 1024;

    private static final String mimePNG = MediaType.IMAGE_PNG.toString();
    private static final String mimeJPG = MediaType.IMAGE_JPEG.toString();
    private static final String mimeGIF = MediaType.IMAGE_GIF.toString();

    private static List<String> supportImageFormats =
            Arrays.asList(
                mimePNG,
                mimeJPG,
                mimeGIF
            );

    public static BPSUploadResult load(BPSFile upload) {
        BPSUploadResult result = new BPSUploadResult();

        if (upload == null || upload.getContent() == null) {
            result.setError(new BPSUploadError("Error uploading file. The file is empty or not supported."));
            return result;
        }

        if (upload.getSize() > maxFileSize * 1024) {
            result.setError(new BPSUploadError("Maximum file size exceeded. The maximum file size of " + maxFileSize + "kb."));
            return result;
        }

        // Sniffing runs only when no MIME type was supplied and the content is longer than 20
        // bytes. The first 20 bytes are read as text in the platform charset and matched against
        // PNG, then JFIF, then GIF, so a file with no match keeps a null type and is rejected
        // below.
        if (upload.getMimeType() == null && upload.getContent().getBytes().length > 20) {
            String h = new String(Arrays.copyOfRange(upload.getContent().getBytes(),0, 20));
            if (h.contains("PNG"))
                upload.setMimeType(mimePNG);
            else
            if (h.contains("JFIF"))
                upload.setMimeType(mimeJPG);
            else
            if (h.contains("GIF"))
                upload.setMimeType(mimeGIF);
        }

        // A supplied type must equal one of the three strings exactly, such as image/png; any
        // other value is rejected.
        if (upload.getMimeType() == null || !supportImageFormats.contains(upload.getMimeType())) {
            result.setError(new BPSUploadError("Unknown image format. Supported formats: jpeg, png, gif."));
            return result;
        }

        try {
            String base64 = new String(Base64.encodeBase64(upload.getBytes()), "UTF-8");

            result.setUploaded(1);
            result.setFileName("inline");
            result.setUrl("data:" + upload.getMimeType() + ";base64," + base64);
        } catch (UnsupportedEncodingException ue) {
            result.setError(new BPSUploadError("Problem uploading file. File is not supported."));
        }

        return result;
    }
}
