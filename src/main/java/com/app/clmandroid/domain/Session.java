/*
 * Plain model linking a session id to its parent event id, together with the session's last
 * synchronisation time kept as an unparsed string.
 */
package com.app.clmandroid.domain;

public class Session {

	private long sessionID;
	private long eventID;
	private String synchDateTime;
	public long getSessionID() {
		return sessionID;
	}
	public void setSessionID(long sessionID) {
		this.sessionID = sessionID;
	}
	public long getEventID() {
		return eventID;
	}
	public void setEventID(long eventID) {
		this.eventID = eventID;
	}
	public String getSynchDateTime() {
		return synchDateTime;
	}
	public void setSynchDateTime(String synchDateTime) {
		this.synchDateTime = synchDateTime;
	}
	
	
}
