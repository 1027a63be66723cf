/*
 * Plain bean for one row of the attendee lists. PersonsBLL.addHeaders mixes stored attendees with
 * Person objects that exist only to carry a header letter. Before a copy is saved through
 * PersonDAL, PersonsBLL sets its check-in, check-out and new-registration flags to 0.
 */
package com.app.clmandroid.domain;

/**
 * Model for one attendee of an event. A row of the attendee list whose alphabet is not empty is a
 * letter header, not a person.
 */
public class Person {

	/**
	 * PersonsBLL.getPersonListById treats an ID of -1 as a lookup that found no attendee, so a
	 * real attendee must never have that value.
	 */
	private long personID;
	/**
	 * updateDBAfterSwap copies the old attendee's eventID onto the new one, so the swapped-in
	 * person joins the same event.
	 */
	private long eventID;
	private String personSalutation;
	private String firstName;
	/**
	 * addHeaders groups rows by the upper-case first character of the trimmed value. A null or
	 * blank last name falls under '#', and any initial outside A-Z is also added to
	 * mainClass.numberHead.
	 */
	private String lastName;
	private String position;
	private String companyName;
	private String synchDateTime;
	private String phone;
	private String alias;
	private String email;
	/**
	 * 0 means not checked in. The BLL resets it to 0 for a new registration and after a swap,
	 * while the test harness passes whatever value the test asks for.
	 */
	private int isCheckIn;
	private int isCheckOut;
	private int isNewRegistration;
	private String reSyncStatus;
	/**
	 * Defaults to "" so that an ordinary attendee row reads as a person. Header rows built by
	 * addHeaders set it to a one-character string.
	 */
	private String alphabet = "";

	public long getPersonID() {
		return personID;
	}
	public void setPersonID(long personID) {
		this.personID = personID;
	}
	public long getEventID() {
		return eventID;
	}
	public void setEventID(long eventID) {
		this.eventID = eventID;
	}
	public String getPersonSalutation() {
		return personSalutation;
	}
	public void setPersonSalutation(String personSalutation) {
		this.personSalutation = personSalutation;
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
	public String getPosition() {
		return position;
	}
	public void setPosition(String position) {
		this.position = position;
	}
	public String getCompanyName() {
		return companyName;
	}
	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}
	public String getSynchDateTime() {
		return synchDateTime;
	}
	public void setSynchDateTime(String synchDateTime) {
		this.synchDateTime = synchDateTime;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getAlias() {
		return alias;
	}
	public void setAlias(String alias) {
		this.alias = alias;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public int getIsCheckIn() {
		return isCheckIn;
	}
	public void setIsCheckIn(int isCheckIn) {
		this.isCheckIn = isCheckIn;
	}
	public int getIsCheckOut() {
		return isCheckOut;
	}
	public void setIsCheckOut(int isCheckOut) {
		this.isCheckOut = isCheckOut;
	}
	public int getIsNewRegistration() {
		return isNewRegistration;
	}
	public void setIsNewRegistration(int isNewRegistration) {
		this.isNewRegistration = isNewRegistration;
	}
	public String getReSyncStatus() {
		return reSyncStatus;
	}
	public void setReSyncStatus(String reSyncStatus) {
		this.reSyncStatus = reSyncStatus;
	}
	public String getAlphabet() {
		return alphabet;
	}
	public void setAlphabet(String alphabet) {
		this.alphabet = alphabet;
	}
}
