// Stand-in for the host platform (bps.module.admin): a stored file, reached by its guid.
package bps.module.admin.model;

import java.util.UUID;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import bps.core.model.DBEntity;

/**
 * File metadata; the bytes live in a separate BPSFileContent.
 */
@Entity
@Table(name = "bps_files")
public class BPSFile extends DBEntity {

	private String guid = UUID.randomUUID().toString();
	private String name;
	private String mimeType;
	private String description;
	private int size;
	private boolean restricted;

	@OneToOne(cascade = CascadeType.ALL, fetch = FetchType.LAZY)
	private BPSFileContent content;

	/** The content's bytes, or null without content. */
	public byte[] getBytes() {
		return content != null ? content.getBytes() : null;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public boolean isRestricted() {
		return restricted;
	}

	public void setRestricted(boolean restricted) {
		this.restricted = restricted;
	}

	public BPSFileContent getContent() {
		return content;
	}

	public void setContent(BPSFileContent content) {
		this.content = content;
	}
}
