/*
 * Lists and saves Contract entities through the shared CommonRepository and the JPA EntityManager.
 * Listing joins each contract's language-keyed names to the context language and searches the name
 * or the description. Saving requires the name to be unique among non-deleted contracts in that
 * language. It then either updates the stored row under a pessimistic write lock or persists a new
 * one. Save runs in one transaction that rolls back on any exception, including the BPException it
 * throws.
 */
package bps.module.erm.service.master;

import static bps.core.repository.common.Condition.anywhere;
import static bps.core.repository.common.Condition.equal;
import static bps.core.repository.common.Filter.or;
import static bps.core.util.StringUtils.isEmpty;
import static bps.core.util.UserUtils.getContextLanguage;

import bps.core.repository.CommonRepository;
import bps.core.repository.Table;
import bps.core.repository.common.Filter;
import bps.core.repository.common.Join;
import bps.core.util.BPException;
import bps.module.admin.model.User;
import bps.module.erm.helpers.filter.ContractFilter;
import bps.module.erm.model.master.Contract;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.LockModeType;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ContractServiceImpl implements ContractService {

	@Autowired
	private EntityManager entityManager;
	@Autowired
	private CommonRepository commonRepository;

	@Override
	public void list(Table<Contract> table, ContractFilter filter) {
		// Only non-deleted contracts with a name in the context language match, and each search
		// condition is marked ifNotEmpty, so it applies only when search text is given.
		commonRepository.list(
				Contract.class,
				table,
				new Filter().join(Join.joinInner("names", "name")).where(
						equal("deleted", false),
						equal("key(name)", getContextLanguage()),
						or(anywhere("name", filter.getSearch()).ifNotEmpty(),
								anywhere("description", filter.getSearch())
										.ifNotEmpty())), "files");
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public void save(Contract document, User user) throws BPException {
		if (isEmpty(document.getName())) {
			throw new BPException(
					"DOCUMENT_ID_NOT_SPECIFIED",
					"erm.errors.document_id_is_not_specified");
		}
		// Finds non-deleted contracts with the same name in the context language; the update
		// branch accepts a match only when it is the contract being saved.
		List<Contract> existingDocuments = commonRepository.all(Contract.class, new Filter()
				.join(Join.joinInner("names", "name"))
				.where(equal("name", document.getName()),
						equal("key(name)", getContextLanguage()),
						equal("deleted", false)));
		if (document.getId() != null) {
			// The pessimistic write lock keeps a concurrent transaction from writing this row
			// between this read and the merge below.
			Contract dbDocument = entityManager.find(Contract.class,
					document.getId(), LockModeType.PESSIMISTIC_WRITE);
			if (dbDocument == null) {
				throw new BPException("NOT_FOUND", "errors.not_found");
			}
			for (Contract exDoc : existingDocuments) {
				// For example, renaming contract 5 to a name that contract 7 uses fails here,
				// while contract 5 keeping its own name passes, because only contract 5 itself
				// matches.
				if (!exDoc.getId().equals(document.getId())) {
					throw new BPException("ID_ALREADY_EXISTS",
							"erm.errors.id_exists");
				}
			}
			dbDocument.setNames(document.getNames());
			dbDocument.setDescription(document.getDescription());

			// Old file entities that the new map does not keep are removed before it is set, so
			// replaced files do not stay behind.
			if (dbDocument.getFiles() != null) {
				dbDocument.getFiles().values().forEach(f -> {
					if (f != null && (document.getFiles() == null || !document.getFiles().containsValue(f))) {
						entityManager.remove(f);
					}
				});
			}

			dbDocument.setFiles(document.getFiles());

			entityManager.merge(dbDocument);
		} else {
			// A new contract needs at least one file and a name that no non-deleted contract uses;
			// a second contract with an existing name fails with ID_ALREADY_EXISTS.
			if (document.getFiles() == null || document.getFiles().isEmpty()) {
				throw new BPException("FILE_NOT_SPECIFIED",
						"erm.errors.file_is_not_specified");
			}
			if (existingDocuments.size() > 0) {
				throw new BPException("ID_ALREADY_EXISTS",
						"erm.errors.id_exists");
			}
			entityManager.persist(document);
		}
	}

}
