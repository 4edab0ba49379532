package bps.module.erm.service;

import bps.module.erm.model.workflow.RecruitingDocument;

import java.util.List;

import org.springframework.web.multipart.commons.CommonsMultipartFile;

public interface RecruitingDocumentService {

	/**
	 * Updates a list of documents of one and the same application.
	 *
	 * @param documents - documents to be updated.
	 * @param uploadedFiles - files on upload.
	 * @param fileGuidsToDelete - guids of files whose documents should be deleted.
	 * @return - updated documents list.
	 */
	List<RecruitingDocument> updateDocuments(List<RecruitingDocument> documents,
											 List<CommonsMultipartFile> uploadedFiles,
											 List<String> fileGuidsToDelete);

}
