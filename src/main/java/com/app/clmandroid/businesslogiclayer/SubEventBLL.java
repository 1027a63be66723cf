package com.app.clmandroid.businesslogiclayer;

import android.content.Context;

import com.app.clmandroid.dataaccesslayer.CheckInDAL;
import com.app.clmandroid.dataaccesslayer.EventDAL;
import com.app.clmandroid.domain.Events;

import java.util.ArrayList;

/**
 * Sub-events (sessions) of an event, read from the local database, and their row counters.
 */
public class SubEventBLL {

	private EventBLL eventBLL = null;
	private EventDAL eventDAL = null;
	private CheckInDAL checkInDAL = null;

	public SubEventBLL(Context context) {
		this.eventBLL = new EventBLL(context);
		this.eventDAL = new EventDAL(context);
		this.checkInDAL = new CheckInDAL(context);
	}

	/**
	 * The direct sub-events of the event, with the start time cut to HH:mm; empty, never null.
	 */
	public ArrayList<Events> getSubEventList(long eventID) {
		return eventBLL.formatstartDate(eventDAL.getSubEvents(eventID));
	}

	public String getCheckInCount(long eventID) {
		return eventBLL.getCheckInCount(eventID);
	}

	/**
	 * Suffix for the last-synced text: the number of check-ins and check-outs not yet synced, or ""
	 * when there are none.
	 */
	public String getCheckInCountNew(long eventID) {
		int pending = checkInDAL.getUnsyncedCheckInCheckoutCountByEvent(eventID);
		return pending > 0 ? " (" + pending + " pending)" : "";
	}
}
