/*
 * Bean for the logged-in user, which the app keeps in mainClass.loginUser. PersonsBLL writes its
 * personID into every check-in log line, and the test harness fills it in the way a good login
 * would.
 */
package com.app.clmandroid.domain;

/**
 * Model for the logged-in user. The chapter ID is a comma separated list such as "3,7" and the
 * permission type is "0" for a user who sees every chapter.
 */
public class User {

	/**
	 * Logged as the acting user by logCheckin and logCheckinSync. With the tests' 9001 it also
	 * forms the person part of the registration form path, as in 9001/101.
	 */
	private long personID;
	private String personSalutation;
	private String firstName;
	private String lastName;
	private String email;
	private String alias;
	private String companyName;
	private String phone;
	private String position;
	private String syncDateTime;
	/**
	 * Held as text, so compare it with the string "0", not with a number. The tests log in with
	 * "0".
	 */
	private String permissionType;
	/**
	 * The tests pair the list "3,7" with events saved under local chapter 3.
	 */
	private String chapterID;

	public long getPersonID() {
		return personID;
	}
	public void setPersonID(long personID) {
		this.personID = personID;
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
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public void setAlias(String alias) {
		this.alias = alias;
	}
	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public void setPosition(String position) {
		this.position = position;
	}
	public void setSyncDateTime(String syncDateTime) {
		this.syncDateTime = syncDateTime;
	}
	public String getPermissionType() {
		return permissionType;
	}
	public void setPermissionType(String permissionType) {
		this.permissionType = permissionType;
	}
	public String getChapterID() {
		return chapterID;
	}
	public void setChapterID(String chapterID) {
		this.chapterID = chapterID;
	}
}
