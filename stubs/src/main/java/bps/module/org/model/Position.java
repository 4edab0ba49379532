// Stand-in for the host platform (bps.module.org): a position (department or role) in the org tree.
package bps.module.org.model;

import java.util.List;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import bps.core.model.DBPermanentEntity;

/**
 * A node of the organisation tree with its parent, its line-manager role and the users holding it.
 */
@Entity
@Table(name = "bps_positions")
public class Position extends DBPermanentEntity {

	private String title;
	private String code;
	private int level;

	@ManyToOne
	private Position parent;

	@ManyToOne
	private Position lineManager;

	@OneToMany(mappedBy = "position")
	private List<UserPosition> userPositions;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public Position getParent() {
		return parent;
	}

	public void setParent(Position parent) {
		this.parent = parent;
	}

	public Position getLineManager() {
		return lineManager;
	}

	public void setLineManager(Position lineManager) {
		this.lineManager = lineManager;
	}

	public List<UserPosition> getUserPositions() {
		return userPositions;
	}

	public void setUserPositions(List<UserPosition> userPositions) {
		this.userPositions = userPositions;
	}
}
