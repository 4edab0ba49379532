package bps.module.erm.service;

import bps.module.admin.model.BPSFile;
import bps.module.admin.model.BPSFileContent;
import bps.module.erm.model.workflow.RecruitingDocument;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.commons.CommonsMultipartFile;

@Service
public class RecruitingDocumentServiceImpl implements RecruitingDocumentService {

	@Autowired
	private EntityManager entityManager;

	/**
	 * Updates a list of documents of one and the same application.
	 *
	 * @param documents - documents to be updated.
	 * @param uploadedFiles - files on upload.
	 * @param fileGuidsToDelete - guids of files whose documents should be deleted.
	 * @return - updated documents list.
	 */
	@Override
	public List<RecruitingDocument> updateDocuments(List<RecruitingDocument> documents,
													List<CommonsMultipartFile> uploadedFiles,
													List<String> fileGuidsToDelete) {
		List<RecruitingDocument> updatedDocuments = new ArrayList<>();
		// Remove documents which should be deleted.
		if (!CollectionUtils.isEmpty(documents)) {
			if (!CollectionUtils.isEmpty(fileGuidsToDelete)) {
				documents = removeDeletedDocuments(documents, fileGuidsToDelete);
			}
			// With no guids to delete, documents without a file are kept; they are only dropped
			// while deleting.
			updatedDocuments.addAll(documents);
		}
		// Add new documents to the application.
		if (!CollectionUtils.isEmpty(uploadedFiles)) {
			List<RecruitingDocument> newDocuments = convertMultipartFilesToRecruitingDocuments(uploadedFiles);
			// New documents are persisted before return so callers can link them by id.
			newDocuments.forEach(entityManager::persist);
			updatedDocuments.addAll(newDocuments);
		}
		return updatedDocuments;
	}

	/**
	 * Removes marked documents from document list. Documents without a file are dropped.
	 *
	 * @param documents - a list of documents.
	 * @param fileGuidsToDelete - guids of files to be deleted.
	 * @return - list of allowed documents.
	 */
	private List<RecruitingDocument> removeDeletedDocuments(List<RecruitingDocument> documents,
															List<String> fileGuidsToDelete) {
		List<RecruitingDocument> allowedDocuments = new ArrayList<>();
		for (RecruitingDocument document : documents) {
			// Documents without a file are neither kept nor removed from the database.
			if (document.getFile() == null) {
				continue;
			}
			if (fileGuidsToDelete.contains(document.getFile().getGuid())) {
				// Remove document from DB.
				entityManager.remove(document);
			} else {
				allowedDocuments.add(document);
			}
		}
		return allowedDocuments;
	}

	/**
	 * All uploaded files with content are converted to recruiting documents.
	 *
	 * @param files - all uploaded files.
	 * @return - the converted documents.
	 */
	private List<RecruitingDocument> convertMultipartFilesToRecruitingDocuments(List<CommonsMultipartFile> files) {
		List<RecruitingDocument> documents = new ArrayList<>();
		if (files != null) {
			for (CommonsMultipartFile file : files) {
				// Empty uploads, such as blank file inputs, are ignored.
				if (file.getSize() > 0) {
					BPSFile attachment = new BPSFile();
					// Files over Integer.MAX_VALUE bytes would overflow this int size.
					attachment.setSize((int) file.getSize());
					attachment.setMimeType(file.getContentType());
					attachment.setName(file.getOriginalFilename());
					// Uploaded recruiting files are always stored unrestricted.
					attachment.setRestricted(false);
					BPSFileContent content = new BPSFileContent();
					content.setBytes(file.getBytes());
					attachment.setContent(content);
					documents.add(new RecruitingDocument(attachment.getName(), attachment));
				}
			}
		}
		return documents;
	}

}
