package com.app.clmandroid.network;

// Synchronisation stubs; none of them does any work yet.
public class Network {
	 /**
	  * Every method here returns false whatever its input, so callers always see a failed sync.
	  */
	 boolean DoCheckInsynch()
	 {
	 boolean bCheckIn=false;
	 return bCheckIn;
	 }
	 
	 boolean DoEventSynch()
	 {
	 boolean bEvent =false;
	 return bEvent;
	 }
	 
	 boolean DoSessionSynch(long eventId)
	 {
	 boolean bsession =false;
	 return bsession;

	 }
	 
	 boolean DoPersonSynch(long personId)
	 {
	 boolean bPerson =false;
	 return bPerson;
	 }
}
