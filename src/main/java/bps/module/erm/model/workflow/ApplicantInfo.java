/*
 * Persists an applicant's personal data as plain strings and keeps fullName in step with the name
 * parts. Before each insert and update, the JPA callback rebuilds fullName from first, second and
 * last name. getFullNameWithTitle builds its result from the current parts rather than the stored
 * column, so it is right even before a save. TextForm reads the locale, gender and names from
 * here.
 */
package bps.module.erm.model.workflow;

import bps.core.model.DBEntity;

import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.persistence.Entity;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;
import javax.persistence.Table;

/**
 * Personal data of an applicant. Gender and title hold the localised labels chosen in the portal,
 * locale an upper-case language code. fullName is kept from the names for searching.
 */
@Entity
@Table(name = "erm_ApplicantInfo")
public class ApplicantInfo extends DBEntity {
	private String title;
	private String firstName;
	private String secondName;
	private String lastName;
	/**
	 * Rebuilt by updateFullName before every insert and update, so a value given to setFullName
	 * does not survive a save.
	 */
	private String fullName;
	/**
	 * TextForm compares this label, case-insensitively, with the gender labels in the applicant's
	 * language and in the request language; one that matches neither counts as MALE.
	 */
	private String gender;
	/**
	 * TextForm keeps only the upper-cased language part, so "de_DE" and "de" both become "DE".
	 */
	private String locale;
	private String birthday;
	private String street;
	private String place;
	private String zipCode;
	private String land;
	private String phone;
	private String email;
	private String birthPlace;
	private boolean agreement;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getSecondName() {
		return secondName;
	}

	public void setSecondName(String secondName) {
		this.secondName = secondName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getLocale() {
		return locale;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getPlace() {
		return place;
	}

	public void setPlace(String place) {
		this.place = place;
	}

	public String getZipCode() {
		return zipCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public String getLand() {
		return land;
	}

	public void setLand(String land) {
		this.land = land;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getBirthPlace() {
		return birthPlace;
	}

	public void setBirthPlace(String birthPlace) {
		this.birthPlace = birthPlace;
	}

	public boolean isAgreement() {
		return agreement;
	}

	public void setAgreement(boolean agreement) {
		this.agreement = agreement;
	}

	/**
	 * The title and the names joined by spaces, skipping empty parts.
	 */
	public String getFullNameWithTitle() {
		// Built from the name parts, not the fullName column. For example, title "Dr.", first name
		// " X ", second name null and last name "Y" give "Dr. X Y".
		return join(title, fullName());
	}

	private String fullName() {
		return join(firstName, secondName, lastName);
	}

	/**
	 * Null parts are dropped, the others are trimmed, and empty results are dropped before the
	 * join; when every part is null or blank the result is "".
	 */
	private static String join(String... parts) {
		return Stream.of(parts).filter(Objects::nonNull).map(String::trim).filter(s -> !s.isEmpty())
				.collect(Collectors.joining(" "));
	}

	/**
	 * Runs before insert and update, so search by fullName sees names changed since the last save.
	 */
	@PrePersist
	@PreUpdate
	void updateFullName() {
		fullName = fullName();
	}
}
