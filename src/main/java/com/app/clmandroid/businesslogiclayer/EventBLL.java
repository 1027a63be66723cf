/*
 * Sits over the event, person and check-in data access objects for the screens. It loads events
 * with start times cut to minutes, formats the last check-in sync time, counts check-ins and
 * deletes events along with their persons and check-in rows. Deletion refuses any event with
 * unsynced check-ins. The threaded variant gathers an event and its sub-events into deleteEventId,
 * signals failure through mainClass.stopDelete, and reports completion by messaging
 * mainClass.deleteHandler.
 */
package com.app.clmandroid.businesslogiclayer;

import android.content.Context;
import android.os.Message;

import com.app.clmandroid.dataaccesslayer.CheckInDAL;
import com.app.clmandroid.dataaccesslayer.EventDAL;
import com.app.clmandroid.dataaccesslayer.PersonDAL;
import com.app.clmandroid.domain.Events;
import com.app.clmandroid.ui.AlreadySyncEventFragment;
import com.app.clmandroid.ui.MainClass;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class EventBLL {

	private MainClass mainClass = null;
	private EventDAL eventDAL = null;
	private Context context = null;
	private PersonDAL personDAL=null;
	private CheckInDAL checkInDAL=null;
	
	/**
	 * Ids gathered by checkForDelete, each parent before its children, for deleteEventAndSubEvent
	 * to remove; one list per instance, reused by each call.
	 */
	ArrayList<Long> deleteEventId= new ArrayList<Long>();
	
	public EventBLL(Context context) {

		this.context = context;
		this.mainClass = (MainClass) context.getApplicationContext();
		this.eventDAL = new EventDAL(context);
		this.personDAL=new PersonDAL(context);
		this.checkInDAL=new CheckInDAL(context);
	}
	
	public ArrayList<Events> getEventListFromDB(int eventType,String eventStatus) {
	
		// The list from the DAL is changed in place by formatstartDate and then returned.
		return formatstartDate(eventDAL.getMainEvents(eventType, eventStatus));
	}
	
	public ArrayList<Events> formatstartDate(ArrayList<Events> events)
	{
		Events e = null;
		for(int i=0;i<events.size();i++){
			
			e = events.get(i);
			String start = e.getEventStartDate();
			// Keeps the part before T and the first five characters after it, so a time such as
			// 09:05:00 becomes 09:05; a value with no T, or with fewer than five characters after
			// it, throws.
			start = start.split("T")[0]+"T"+start.split("T")[1].substring(0, 5);																			
			e.setEventStartDate(start);
			events.remove(i);
			events.add(i, e);
		}
		return events;
	}
	
	/**
	 * fetches the last successfull sync date and time for check in
	 * */
	public String getLastCheckInSyncedOn(long eventID)
	{
		String dateTime = "";
		Events e=eventDAL.getEventDetails(eventID);
		String CheckInSynchedDate=e.getCheckInSynchDateTime();					
		 // Null or empty means check-in was never synced for this event.
		 if(CheckInSynchedDate!=null && !CheckInSynchedDate.equals(""))
         {
			 Date date = null;
			 // The stored time is GMT: parsed as GMT, the date and hours below come out in the
			 // device's zone, with its summer time only when it applied, and the day rolled over.
			 SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
			 formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
			 try {
				 date = formatter.parse(eventDAL.getEventDetails(eventID).getCheckInSynchDateTime());
			 } catch (ParseException e1) {
				 e1.printStackTrace();
				 // e.g. written under another language's month names: shown as stored
				 return "Check-in last synced on " + CheckInSynchedDate;
			 }
			 
			 SimpleDateFormat formatterNew = new SimpleDateFormat("dd-MMM-yyyy");
			 String DateText = formatterNew.format(date);
			 
			 // The parts are not zero-padded, so a time of 09:05:07 shows as 9:5:7.
			 int total = ((date.getHours() * 60) + date.getMinutes());
			 int presenthour = total/60;
			 int presentmin = total%60;
			 
			 String TimeText =presenthour+":"+presentmin+":"+date.getSeconds();
			 
			 dateTime = DateText + " "+ TimeText;
			 dateTime="Check-in last synced on " + dateTime;
         }
		 else
		 {
			 dateTime="Check-in not Synced";
		 }
		 return dateTime;
	}
	
	public void changeEventStatus(long id,int status)
	{
		eventDAL.editEventForStatusChange(id, status);
	}
public String getCheckInCount(long eventID){
	
	int totalCount=0,checkinCount=0;
	totalCount=personDAL.getPersonsCountByEvent(eventID);
	checkinCount=checkInDAL.getCheckInCountByEvent(eventID);
	// Reads as check-ins over persons for the event, e.g. 3 check-ins among 10 persons gives 3/10.
	return checkinCount+"/"+totalCount;
	
}
	public boolean deleteEvent(Events event) {
		return eventDAL.deleteEvent(event.getEventID());
	}
	
	public Events getEventDetail(long eventID){
		return eventDAL.getEventDetails(eventID);
	}

	public void deleteEventAndSubEvent(final long eventId, final AlreadySyncEventFragment alreadySyncEventFragment){
			Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Resets the abort flag and the id list so an earlier failed delete does not stop
				// this one; checkForDelete sets the flag to -1 at the first event with unsynced
				// check-ins.
				mainClass.stopDelete=0;
				deleteEventId.clear();
				checkForDelete(eventId,alreadySyncEventFragment);
				if(mainClass.stopDelete!=-1)
				{
					// Ids are deleted parent first; an event's own row and its check-in and
					// check-out rows go only if its persons were deleted.
					for (long id : deleteEventId) {
						if(deletePersonsFromDB(id)) {
							eventDAL.deleteEvent(id);
							checkInDAL.deleteCheckInByEvent(id);
							checkInDAL.deleteCheckOutByEvent(id);
						}
					}
				}
				// Sent whether or not anything was deleted, so the handler also runs after an
				// aborted delete.
				mainClass.deleteHandler.sendMessage(new Message());
			}
		});
		thread.start();
	}

	public void checkForDelete(final long eventId, final AlreadySyncEventFragment alreadySyncEventFragment) {
		// Collects the event and all its sub-events depth first; the list is cleared before each
		// delete and when a check fails.
		deleteEventId.add(eventId);
		// One event with unsynced check-ins aborts the whole tree; sub-events are visited only
		// when the event has none.
		if(checkInDAL.getNotSyncedCheckInCountByEvents(eventId)==0)
		{
			ArrayList<Long> subEventIds = eventDAL.getSubEventsIDs(eventId);
			if(subEventIds.size()>0)
			{
				for (long id : subEventIds) {
					checkForDelete(id, alreadySyncEventFragment);
					// Stops visiting siblings once any descendant has failed, and each enclosing
					// call breaks the same way as the recursion unwinds.
					if(mainClass.stopDelete==-1)
						break;
				}

			}
		}
		else
		{
			// Posted to the fragment's UI thread because checkForDelete runs on the delete thread;
			// the event name is looked up again there.
			alreadySyncEventFragment.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mainClass.setLongToast("Please sync check in of "+eventDAL.getEventDetails(eventId).getEventName());
				}
			});
			mainClass.stopDelete=-1;
			deleteEventId.clear();

		}
	}


	
	public void deleteEventsFromDB(Events event)
	{
		int subevents =0;
		subevents=eventDAL.getSubEventCount(event);
		// Unlike deleteEventAndSubEvent, this path removes a single event and refuses it while any
		// sub-event exists.
		if(subevents>0)	
		{
			mainClass.setLongToast("Please delete subevents first.");
		
		}
		else
		{
			if(checkInDAL.getNotSyncedCheckInCountByEvents(event.getEventID())==0)
			{
				if(deletePersonsFromDB(event))
				{
					eventDAL.deleteEvent(event.getEventID());
					checkInDAL.deleteCheckInByEvent(event.getEventID());
					checkInDAL.deleteCheckOutByEvent(event.getEventID());
				}
				
			}
			else
			{
				mainClass.setLongToast("Please Sync Check-in before delete.");
				
			}
		}
		
	
		
	}
	
	/**
	 * Returns whatever DeletePersonByEvent reports; callers remove the event and its check-in rows
	 * only when it is true.
	 */
	public boolean deletePersonsFromDB(Events event) {

		boolean isDeleted=false;
		
		int count=0;
		count=checkInDAL.getCheckInCountByEvent(event.getEventID());
		if(count>0)
		{
			isDeleted=personDAL.DeletePersonByEvent(event.getEventID());	
		}
		else{
			isDeleted=personDAL.DeletePersonByEvent(event.getEventID());}
		
		return isDeleted;
	}

	/**
	 * Same as the Events overload, but takes an id, for the ids gathered by checkForDelete.
	 */
	public boolean deletePersonsFromDB(long eventId) {

		boolean isDeleted=false;
		int count=0;
		count=checkInDAL.getCheckInCountByEvent(eventId);
		if(count>0)
		{
			isDeleted=personDAL.DeletePersonByEvent(eventId);
		}
		else{
			isDeleted=personDAL.DeletePersonByEvent(eventId);}

		return isDeleted;
	}
	
	/**
	 * finds the index of current date event
	 * */
	public int getTodaysEventposition(ArrayList<Events> events) {
		Calendar cal = null;
		boolean todayEventPresent = true;
		String todaDate = null;
		cal = Calendar.getInstance();
		int position = 0;

		try{
			todaDate=new SimpleDateFormat("dd-MM-yyyy").format(cal.getTime());
			for(int i=0;i<events.size();i++)
			{

				SimpleDateFormat in=new SimpleDateFormat("yyyy-MM-dd");
				in.setLenient(false);
				SimpleDateFormat out=new SimpleDateFormat("dd-MM-yyyy");
				out.setLenient(false);
				// Only the leading yyyy-MM-dd part of the start date is read, and both dates are
				// re-parsed from dd-MM-yyyy, so time of day drops out and whole days are compared.
				String convertedInputDate  = out.format(in.parse(events.get(i).getEventStartDate()));
				if(out.parse(todaDate).after(out.parse(convertedInputDate))){

				}
				else{

					todayEventPresent = true;

					// The first event not before today wins, so for a list sorted by start date
					// this is today's or the next upcoming event; if every event is past, or a
					// date fails to parse before a match, the result stays 0.
					position = i;
					break;}
			}
		}
		catch (ParseException e1) {
			e1.printStackTrace();
		}

		if(todayEventPresent){

			return position;}
		else{
			return 0;
		}


	}
	
}
