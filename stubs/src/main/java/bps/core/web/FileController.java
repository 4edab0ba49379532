// Stand-in for the host platform (bps.core): streams stored files.
package bps.core.web;

import bps.module.admin.model.BPSFile;

import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.http.ContentDisposition;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * {@code /files/{guid}} answers the file's bytes with its mime type and name, inline or, with
 * {@code ?download}, as an attachment. Modules reach it by {@code forward:} after their own checks.
 */
@Controller
public class FileController {

	@PersistenceContext
	private EntityManager em;

	@RequestMapping("/files/{guid}")
	public ResponseEntity<byte[]> file(@PathVariable String guid, @RequestParam(required = false) String download) {
		List<BPSFile> files = em.createQuery("select f from BPSFile f where f.guid = :guid", BPSFile.class)
				.setParameter("guid", guid).getResultList();
		if (files.isEmpty()) {
			return ResponseEntity.notFound().build();
		}
		BPSFile file = files.get(0);
		ContentDisposition disposition = ContentDisposition.builder(download != null ? "attachment" : "inline")
				.filename(file.getName() != null ? file.getName() : guid, StandardCharsets.UTF_8).build();
		MediaType type = file.getMimeType() != null ? MediaType.parseMediaType(file.getMimeType()) : MediaType.APPLICATION_OCTET_STREAM;
		return ResponseEntity.ok().contentType(type).header(HttpHeaders.CONTENT_DISPOSITION, disposition.toString())
				.body(file.getBytes());
	}
}
