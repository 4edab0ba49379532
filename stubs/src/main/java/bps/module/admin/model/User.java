// Stand-in for the host platform (bps.module.admin): a user account with its rights.
package bps.module.admin.model;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.Table;

import bps.core.model.DBPermanentEntity;

/**
 * A user who logs in with login and password; the rights are granted as authorities.
 */
@Entity
@Table(name = "bps_users")
public class User extends DBPermanentEntity {

	private String login;
	private String password;
	private String firstName;
	private String lastName;
	private String acronym;
	private String email;
	private String phone;
	private String lang;
	private boolean disabled;

	@ManyToMany(fetch = FetchType.EAGER)
	@JoinTable(name = "bps_user_rights")
	private Set<Right> rights = new HashSet<>();

	public boolean hasRight(String name) {
		return rights.stream().anyMatch(r -> r.getName().equals(name));
	}

	public boolean hasAtLeastRight(String... names) {
		return Arrays.stream(names).anyMatch(this::hasRight);
	}

	public void addRight(Right right) {
		rights.add(right);
	}

	/** "Last, First". */
	public String getNameLF() {
		return lastName + ", " + firstName;
	}

	/** "Last, First (ACR)". */
	public String getNameLFA() {
		return getNameLF() + " (" + acronym + ")";
	}

	public Set<Right> getRights() {
		return rights;
	}

	public void setRights(Set<Right> rights) {
		this.rights = rights;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getAcronym() {
		return acronym;
	}

	public void setAcronym(String acronym) {
		this.acronym = acronym;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public boolean isDisabled() {
		return disabled;
	}

	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}
}
