/*
 * Plain mutable model for one event's details: identifiers, name, dates, location, type, status
 * flags, signature requirements, attendee count, sync bookkeeping and a local chapter id. It
 * performs no validation or conversion. Dates and sync times are kept as the strings given to the
 * setters, and callers fill fields one by one through the setters after either constructor.
 */
package com.app.clmandroid.domain;

/**
 * Events Class is the model for holding all properties of an Event.
 *
 */

public class Events{

    private long eventID;
    private long eventTypeID;
    private String eventName;
    private String eventStartDate;
    private String eventEndDate;
    private String eventLocation;
    private String eventTypeName;
    /**
     * Boolean fields named with an is prefix get accessors without it on the setter side, such as
     * isAutoRegister and setAutoRegister, so bean-style lookups use the shorter name.
     */
    private boolean isSessionCheckedRequired;
    private String shortDescription;
    /**
     * Held as a String even though eventID is a long, so any comparison with an event id needs an
     * explicit conversion.
     */
    private String parentEventID;
    private int eventStatus;
    /**
     * Starts at 0, like any int field; the initializer only makes that starting value explicit.
     */
    private int syncStatus = 0;
    private String checkInSynchDateTime;
    private boolean isAutoRegister;    
    private boolean checkInSignatureRequired;   
    private boolean checkOutSignatureRequired;    
    private int memberAttendees;    
    /**
     * Unlike syncStatus, this resync marker is a String and stays null until it is set.
     */
    private String reSyncStatus;

	private String syncDateTime;
	/**
	 * Kept as a raw int; this class does not check it against any set of allowed values.
	 */
	private int permissionType;

    /**
     * Stored as an int while the other ids here are long, so passing an event or type id into it
     * requires a narrowing cast.
     */
    private int localChapterId;

    //Default Constructor
    public Events(){

    }
    /**
     * Convenience constructor that sets only the id, name and parent id. Every other field keeps
     * its default (0, false or null, with syncStatus at 0) until its setter is called.
     */
    public Events(long eventID, String eventName,String parentEventID) {
        super();
        this.eventID = eventID;
        this.eventName = eventName;
        this.parentEventID = parentEventID;
    }

    /**
     * Returns the value last passed to setSyncStatus, or 0 if it was never set.
     */
    public int getSyncStatus() {
        return syncStatus;
    }
    public void setSyncStatus(int syncStatus) {
        this.syncStatus = syncStatus;
    }

    public boolean isAutoRegister() {
        return isAutoRegister;
    }
    public void setAutoRegister(boolean isAutoRegister) {
        this.isAutoRegister = isAutoRegister;
    }
    public String getReSyncStatus() {
        return reSyncStatus;
    }
    public void setReSyncStatus(String reSyncStatus) {
        this.reSyncStatus = reSyncStatus;
    }
    public boolean isCheckInSignatureRequired() {
        return checkInSignatureRequired;
    }
    public void setCheckInSignatureRequired(boolean checkInSignatureRequired) {
        this.checkInSignatureRequired = checkInSignatureRequired;
    }
    public boolean isCheckOutSignatureRequired() {
        return checkOutSignatureRequired;
    }
    public void setCheckOutSignatureRequired(boolean checkOutSignatureRequired) {
        this.checkOutSignatureRequired = checkOutSignatureRequired;
    }
    public int getMemberAttendees() {
        return memberAttendees;
    }
    public void setMemberAttendees(int memberAttendees) {
        this.memberAttendees = memberAttendees;
    }

    public long getEventID() {
        return eventID;
    }
    public void setEventID(long eventID) {
        this.eventID = eventID;
    }
    public long getEventTypeID() {
        return eventTypeID;
    }
    public void setEventTypeID(long eventTypeID) {
        this.eventTypeID = eventTypeID;
    }
    public String getEventName() {
        return eventName;
    }
    public String getShortDescription() {
        return shortDescription;
    }
    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public String getParentEventID() {
        return parentEventID;
    }
    public void setParentEventID(String parentEventID) {
        this.parentEventID = parentEventID;
    }
    public int getEventStatus() {
        return eventStatus;
    }
    public void setEventStatus(int eventStatus) {
        this.eventStatus = eventStatus;
    }
    /**
     * The check-in sync time is tracked apart from syncDateTime, so each can be updated on its
     * own.
     */
    public String getCheckInSynchDateTime() {
        return checkInSynchDateTime;
    }
    public void setCheckInSynchDateTime(String checkInSynchDateTime) {
        this.checkInSynchDateTime = checkInSynchDateTime;
    }


    public void setEventName(String eventName) {
        this.eventName = eventName;
    }
    public String getEventStartDate() {
        return eventStartDate;
    }
    public void setEventStartDate(String eventStartDate) {
        this.eventStartDate = eventStartDate;
    }
    public String getEventEndDate() {
        return eventEndDate;
    }
    public void setEventEndDate(String eventEndDate) {
        this.eventEndDate = eventEndDate;
    }
    public String getEventLocation() {
        return eventLocation;
    }
    public void setEventLocation(String eventLocation) {
        this.eventLocation = eventLocation;
    }
    public String getEventTypeName() {
        return eventTypeName;
    }
    public void setEventTypeName(String eventTypeName) {
        this.eventTypeName = eventTypeName;
    }
    public boolean isSessionCheckedRequired() {
        return isSessionCheckedRequired;
    }
    public void setSessionCheckedRequired(boolean isSessionCheckedRequired) {
        this.isSessionCheckedRequired = isSessionCheckedRequired;
    }

    public String getSyncDateTime() {
        return syncDateTime;
    }

    public void setSyncDateTime(String syncDateTime) {
        this.syncDateTime = syncDateTime;
    }
    
    public int getPermissionType() {
        return permissionType;
    }
    public void setPermissionType(int permissionType) {
        this.permissionType = permissionType;
    }

    public int getLocalChapterId() {
        return localChapterId;
    }

    public void setLocalChapterId(int localChapterId) {
        this.localChapterId = localChapterId;
    }


}
