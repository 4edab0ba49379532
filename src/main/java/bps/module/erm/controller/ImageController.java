/*
 * Handles image uploads from the editor. Spring converts the request parameter named upload into a
 * BPSFile, the handler passes it to BPSFileUploader.load, and the returned BPSUploadResult becomes
 * the body of a 200 response.
 */
package bps.module.erm.controller;

import bps.core.util.BPException;
import bps.module.admin.model.BPSFile;
import bps.module.erm.helpers.BPSFileUploader;
import bps.module.erm.helpers.BPSUploadResult;

import javax.servlet.http.HttpServletRequest;

import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
public class ImageController {

    /**
     * Uploads an image sent from the editor.
     */
    @RequestMapping(value = "erm/editor/upload_img")
    public ResponseEntity<BPSUploadResult> uploadFile(@RequestParam("upload") BPSFile upload,
                                                      HttpServletRequest request) throws BPException {
        // A BPException from load is not caught here, so a failed load produces no result body and
        // propagates out of the handler.
        return ResponseEntity.ok(BPSFileUploader.load(upload));
    }
}
