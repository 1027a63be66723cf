/*
 * Holds one check-in record: which person checked into which event and when, the signature image,
 * who last modified it, and whether it has been synchronised. It is a plain mutable bean with no
 * validation, and every field starts at its Java default except isNewRegistration.
 */
package com.app.clmandroid.domain;

public class CheckIn {

	private long eventID;
    private long personID;
    private String checkInDateTime;
    private String CheckInSignatureImage;
    private String ModifiedDate;
    private long ModifiedBy;
    private boolean isSynched;
    private int checkInSource; 
    private int type;
    /**
     * Kept as text rather than a boolean and defaults to the string "false", so a record whose
     * setter is never called still reports a value instead of null.
     */
    private String isNewRegistration = "false";
    
    public String getIsNewRegistration() {
		return isNewRegistration;
	}
	public void setIsNewRegistration(String isNewRegistration) {
		this.isNewRegistration = isNewRegistration;
	}
    
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public long getEventID() {
		return eventID;
	}
	public void setEventID(long eventID) {
		this.eventID = eventID;
	}
	public long getPersonID() {
		return personID;
	}
	public void setPersonID(long personID) {
		this.personID = personID;
	}
	public String getCheckInDateTime() {
		return checkInDateTime;
	}
	public void setCheckInDateTime(String checkInDateTime) {
		this.checkInDateTime = checkInDateTime;
	}
	public String getCheckInSignatureImage() {
		return CheckInSignatureImage;
	}
	public void setCheckInSignatureImage(String checkInSignatureImage) {
		CheckInSignatureImage = checkInSignatureImage;
	}
	public String getModifiedDate() {
		return ModifiedDate;
	}
	public void setModifiedDate(String modifiedDate) {
		ModifiedDate = modifiedDate;
	}
	public long getModifiedBy() {
		return ModifiedBy;
	}
	public void setModifiedBy(long modifiedBy) {
		ModifiedBy = modifiedBy;
	}
	public boolean isSynched() {
		return isSynched;
	}
	/**
	 * The setter name drops the is prefix, matching the boolean getter isSynched.
	 */
	public void setSynched(boolean isSynched) {
		this.isSynched = isSynched;
	}
	public int getCheckInSource() {
		return checkInSource;
	}
	public void setCheckInSource(int checkInSource) {
		this.checkInSource = checkInSource;
	}
	
}
