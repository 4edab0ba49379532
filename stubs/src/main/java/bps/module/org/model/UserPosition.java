// Stand-in for the host platform (bps.module.org): a user holding a position.
package bps.module.org.model;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import bps.core.model.DBEntity;
import bps.module.admin.model.User;

/**
 * Links a user to a position.
 */
@Entity
@Table(name = "bps_user_positions")
public class UserPosition extends DBEntity {

	@ManyToOne
	private User user;

	@ManyToOne
	private Position position;

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public Position getPosition() {
		return position;
	}

	public void setPosition(Position position) {
		this.position = position;
	}
}
