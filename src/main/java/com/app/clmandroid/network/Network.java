package com.app.clmandroid.network;

// Synchronisation stubs; none of them does any work yet.
public class Network {
	 /**
	  * Every method here returns false whatever its input, so callers always see a failed sync.
	  */
	 boolean DoCheckInsynch()
	 {
	 return false;
	 }
	 
	 boolean DoEventSynch()
	 {
	 return false;
	 }
	 
	 boolean DoSessionSynch(long eventId)
	 {
	 return false;

	 }
	 
	 boolean DoPersonSynch(long personId)
	 {
	 return false;
	 }
}
