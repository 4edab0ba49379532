package bps.module.erm.model.workflow;

import bps.core.model.DBEntity;
import bps.module.admin.model.BPSFile;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.OneToOne;
import javax.persistence.Table;

/**
 * A named document attached to a recruiting process. Its file is saved and removed with it.
 */
@Entity
@Table(name = "erm_RecruitingDocuments")
public class RecruitingDocument extends DBEntity {
	private String name;

	/**
	 * ALL includes REMOVE, so deleting the document deletes its file. A file must therefore not be
	 * shared with another entity.
	 */
	@OneToOne(cascade = CascadeType.ALL)
	private BPSFile file;

	/**
	 * No-argument constructor JPA needs to load the entity.
	 */
	public RecruitingDocument() {
	}

	public RecruitingDocument(String name, BPSFile file) {
		this.name = name;
		this.file = file;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public BPSFile getFile() {
		return file;
	}

	public void setFile(BPSFile file) {
		this.file = file;
	}
}
