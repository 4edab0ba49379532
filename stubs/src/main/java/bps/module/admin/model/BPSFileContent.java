// Stand-in for the host platform (bps.module.admin): the bytes of a stored file.
package bps.module.admin.model;

import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.persistence.Table;

import bps.core.model.DBEntity;

/**
 * The bytes of one BPSFile.
 */
@Entity
@Table(name = "bps_file_contents")
public class BPSFileContent extends DBEntity {

	@Lob
	private byte[] bytes;

	public byte[] getBytes() {
		return bytes;
	}

	public void setBytes(byte[] bytes) {
		this.bytes = bytes;
	}
}
