// Stand-in for the host platform (bps.core): base class of every persisted entity.
package bps.core.model;

import java.util.Objects;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

import org.hibernate.Hibernate;

/**
 * Generated id; two entities are equal when they are of the same class and have the same id.
 */
@MappedSuperclass
public abstract class DBEntity {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	protected Long id;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof DBEntity) || id == null || Hibernate.getClass(this) != Hibernate.getClass(o)) {
			return false;
		}
		return id.equals(((DBEntity) o).getId());
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(Hibernate.getClass(this).getName());
	}
}
