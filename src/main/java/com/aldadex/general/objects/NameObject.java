/*
 * Holds one person's details as fields read from a plist dictionary; the no-argument constructor
 * leaves empty strings and id -1, so it has no nulls. The copy constructor duplicates every field,
 * including favorited, which the plist constructor never reads and leaves false. equals compares
 * the id alone, while otherAttributesEqual compares every other field, so callers can tell a
 * changed record of the same person from an unchanged one.
 */
package com.aldadex.general.objects;

import com.dd.plist.NSDictionary;

import java.io.Serializable;

/**
 * A person: an author of name_objects.plist, an attender of people.plist or a scanned contact.
 * The plist keys are named after the fields.
 */
public class NameObject extends PlistObject implements Serializable {
	
	/**
	 * Default for the no-argument constructor; two such objects are equal, since equals compares
	 * only ids.
	 */
	private int id = -1;
	private String firstName = "";
	private String lastName = "";
	private String institution = "";
	private String city = "";
	private String phone = "";
	private String email = "";
	private String eInfo = "";
	private String photo = "";
	private boolean guestSpeaker;
	/**
	 * Not in the plist; it changes only through setFavorited or the copy constructor.
	 */
	private boolean favorited;
	
	public NameObject() {
	}
	
	public NameObject(NameObject no) {
		id = no.id;
		firstName = no.firstName;
		lastName = no.lastName;
		institution = no.institution;
		city = no.city;
		phone = no.phone;
		email = no.email;
		eInfo = no.eInfo;
		photo = no.photo;
		guestSpeaker = no.guestSpeaker;
		favorited = no.favorited;
	}
	
	public NameObject(NSDictionary dic) {
		id = getIntegerFromDic("id", dic);
		firstName = getStringFromDic("firstName", dic);
		lastName = getStringFromDic("lastName", dic);
		institution = getStringFromDic("institution", dic);
		city = getStringFromDic("city", dic);
		phone = getStringFromDic("phone", dic);
		email = getStringFromDic("email", dic);
		eInfo = getStringFromDic("eInfo", dic);
		photo = getStringFromDic("photo", dic);
		// favorited is not read here and stays false.
		guestSpeaker = getBooleanFromDic("guestSpeaker", dic);
	}
	
	public int getId() {
		return id;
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
	
	/**
	 * Trimming drops the space when a part is empty: first "Ann" and last "" give "Ann".
	 */
	public String getFirstLastName() {
		return (firstName + " " + lastName).trim();
	}
	
	public String getLastFirstName() {
		return (lastName + " " + firstName).trim();
	}
	
	/**
	 * Not trimmed, so empty parts leave extra spaces: "Ann", "Lee", city "" and "KI" give "Ann Lee
	 * KI".
	 */
	public String getFirstLastCityInstitution() {
		return firstName + " " + lastName + " " + city + " " + institution;
	}
	
	public String getInstitution() {
		return institution;
	}
	
	public void setInstitution(String institution) {
		this.institution = institution;
	}
	
	public String getCity() {
		return city;
	}
	
	public void setCity(String city) {
		this.city = city;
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
	
	public String geteInfo() {
		return eInfo;
	}
	
	public String getPhoto() {
		return photo;
	}
	
	public boolean isGuestSpeaker() {
		return guestSpeaker;
	}
	
	public boolean isFavorited() {
		return favorited;
	}
	
	public void setFavorited(boolean favorited) {
		this.favorited = favorited;
	}
	
	/**
	 * The same person: the same id.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof NameObject && ((NameObject) o).id == id;
	}
	
	/**
	 * Whether everything but the id is the same too.
	 */
	public boolean otherAttributesEqual(NameObject no) {
		// Calls equals on this object's strings, so each must be non-null. favorited counts as
		// well, so toggling a favourite makes two records differ.
		return firstName.equals(no.firstName)
				&& lastName.equals(no.lastName)
				&& institution.equals(no.institution)
				&& city.equals(no.city)
				&& phone.equals(no.phone)
				&& email.equals(no.email)
				&& eInfo.equals(no.eInfo)
				&& photo.equals(no.photo)
				&& guestSpeaker == no.guestSpeaker
				&& favorited == no.favorited;
	}
}
