/*
 * Records check-ins and check-outs for the person held in the application object into the local
 * database, and drives a chained synchronisation of an event's records with the server. The chain
 * runs from checkingUnsyncedCheckInData through sendUnSyncedChekInData for each pending check-in,
 * then checkingUnsyncedCheckOutData and sendUnSyncedChekOutData, then getCheckInFromServer and
 * getCheckOutFromServer, and ends by posting an empty message to mainClass.checkinSyncHAndler.
 * Each network step runs on a worker thread raced against a 60-second CountDownTimer, and the
 * winner posts "1" or "2" to a Handler that starts the next step. The steps share the iterator
 * fields, timeoutTimer and connectionClosed, so a second chain started in parallel would overwrite
 * the first one's state. Undo methods delete single rows, move person state codes back and remove
 * signature files kept under external storage.
 */
package com.app.clmandroid.businesslogiclayer;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.app.clmandroid.dataaccesslayer.CheckInDAL;
import com.app.clmandroid.dataaccesslayer.EventDAL;
import com.app.clmandroid.dataaccesslayer.PersonDAL;
import com.app.clmandroid.domain.CheckIn;
import com.app.clmandroid.domain.Events;
import com.app.clmandroid.domain.Person;
import com.app.clmandroid.ui.MainClass;
import com.app.clmandroid.webservice.CheckInWebService;
import com.app.clmandroid.webservice.CheckOutWebService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * 
 *  This is the class which is responsible for execution of all the check-in/check-out business logic and act as a 
 * bridge between the User Interface(UI Layer) and Data Access Layer (DAL). 
 *
 */
public class CheckInBLL {

	/**
	 * Passed to every DAL and web-service object and used to reach the application object.
	 */
	private Context context = null;
	/**
	 * Application object that carries checkInPerson, loginUser, checkInSyncTime and the
	 * server-response and error flags shared with the rest of the app.
	 */
	private MainClass mainClass = null;
	private CheckInDAL checkInDAL = null; 
	private PersonDAL personDAL = null; 
	private EventDAL eventDAL = null; 
	/**
	 * Replaced by each network step; a worker captures it at start and later compares it with this
	 * field to learn whether its own timer is still the current one.
	 */
	private CountDownTimer timeoutTimer;
	/**
	 * Set to true by a timer's onFinish and reset to false by each new step, so a worker finishing
	 * after the timeout stays silent.
	 */
	protected boolean connectionClosed;
	/**
	 * Filled by the worker in getCheckInFromServer and read by its handler only after a "1"
	 * message, which only that worker sends.
	 */
	private ArrayList<CheckIn> checkInList = null;
	private ArrayList<CheckIn> checkOutList = null;
	/**
	 * Result list that getAllSubEventsForBaseParentId appends to during its recursion.
	 */
	private ArrayList<Events> eventIdSyncList; 
	/**
	 * Cursor over the records of the current check-in send chain; each handler reply advances it
	 * by one record.
	 */
	private Iterator<CheckIn> unsyncedCheckInListIterator = null;
	private Iterator<CheckIn> unsyncedCheckOutListIterator = null;
	
	public CheckInBLL(Context context)
	{		
		// Keep the steps in this order: the DAL objects below are built from this context.
		this.context = context;
		// Requires the application class to be MainClass; any other application type throws
		// ClassCastException here.
		mainClass = (MainClass) context.getApplicationContext();
		checkInDAL = new CheckInDAL(context);	 
		personDAL  = new PersonDAL(context);
		eventDAL   = new EventDAL(context);
	}
	
	public ArrayList<Events> getAllEventsForBaseParentId(long baseParentEventId) 
	{
		// A new list on each call, so results from an earlier call never leak into this one.
		eventIdSyncList = new ArrayList<Events>();
		// The base event itself is included only when it has at least one unsynced record; its
		// sub-events are checked regardless.
		if(checkInDAL.getUnsyncedCheckInCheckoutCountByEvent(baseParentEventId)>0){
			eventIdSyncList.add(eventDAL.getEventDetails(baseParentEventId));
		}
		// Depth-first pre-order: if base 10 has none pending and children 11 and 12 both have
		// pending records, and 12 has child 13 with pending records, the result is [11, 12, 13].
		getAllSubEventsForBaseParentId(baseParentEventId);
		return eventIdSyncList;
	}
	
	public void getAllSubEventsForBaseParentId(long baseParentEventId)
	{
		// Requires eventIdSyncList to have been created by getAllEventsForBaseParentId, since
		// matches are appended to that field rather than returned.
		ArrayList<Events> subEventsList = eventDAL.getSubEventsForEventId(baseParentEventId);
		if(subEventsList.size()>0)
		{
			for(Events events : subEventsList){
				if(checkInDAL.getUnsyncedCheckInCheckoutCountByEvent(events.getEventID())>0){
					eventIdSyncList.add(events);
				}
				// Recurses into every sub-event, even those with nothing pending, so deeper
				// descendants are still reached.
				getAllSubEventsForBaseParentId(events.getEventID());
			}
		}
	}
	
	/*
	 * Save/insert the check-in data to the local SQLite database.
	 * 
	 */
	public boolean saveCheckInDataToDB(boolean  isSavedSign)
	{  
		// Requires mainClass.checkInPerson and mainClass.loginUser to be set; the new row is a
		// type-1 check-in stamped with the current GMT time and marked unsynced.
		CheckIn    checkIn    = new CheckIn();
		boolean    isSaved    = false;
		 
		Log.i("Person", mainClass.checkInPerson.getFirstName() +mainClass.checkInPerson.getPersonID());
		checkIn.setEventID(mainClass.checkInPerson.getEventID());
		checkIn.setPersonID(mainClass.checkInPerson.getPersonID());
		checkIn.setCheckInDateTime((mainClass.getCurrentGMTDateTime()));
		checkIn.setSynched(false);
		
		// The signature file name joins person ID and event ID, e.g. person 42 at event 7 gives
		// "427.txt"; without a signature the name is empty and later sends skip the file read.
		if(isSavedSign)
		 checkIn.setCheckInSignatureImage(mainClass.checkInPerson.getPersonID() + "" + mainClass.checkInPerson.getEventID() + ".txt");
		else
		 checkIn.setCheckInSignatureImage("");	
		 
		
		checkIn.setModifiedDate("");
		checkIn.setModifiedBy(mainClass.loginUser.getPersonID());
		checkIn.setCheckInSource(1);
		checkIn.setType(1);
		
		// Person state 1 becomes the string "true"; any other value becomes "false".
		if(mainClass.checkInPerson.getIsNewRegistration() == 1){
			checkIn.setIsNewRegistration("true");
		}else{
			checkIn.setIsNewRegistration("false");
		}

		Log.i("PersonStats",checkIn.getIsNewRegistration());
		// A separate CheckInDAL instance is used for the save, shadowing the field of the same
		// name.
		CheckInDAL checkInDAL = new CheckInDAL(context);
		try 
		{
			// A logging failure is printed and ignored, so the save below still happens.
			mainClass.getPersonsBll(context).logCheckin(checkIn, "CI",isSavedSign + "");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		// A dummy check-in (state 5) is replaced by the real one
		if(mainClass.checkInPerson.getIsCheckIn() == 5)
		{
			// If the dummy row cannot be deleted, no new row is saved and isSaved stays false.
			boolean deleted = checkInDAL.deleteCheckInByEventAndPerson(checkIn.getEventID(), checkIn.getPersonID());
			if(deleted)
			{
				isSaved = checkInDAL.SaveCheckIn(checkIn);
				Log.i("Dummy checkin present", "Overwriting Dummy checkin .");
			}
		}else
		{
			isSaved = checkInDAL.SaveCheckIn(checkIn);
			Log.i("New Checkin ", "New checkin created .");
		}
		
		if(isSaved){
			// Check-in state 3 moves to 4 and any other state moves to 1; the undo in
			// deleteIndividualCheckInFromDB reverses these codes.
			if(mainClass.checkInPerson.getIsCheckIn() == 3)
			{
				personDAL.EditIsCheckIn(4, mainClass.checkInPerson.getPersonID(), mainClass.checkInPerson.getEventID());
			}else{
				personDAL.EditIsCheckIn(1, mainClass.checkInPerson.getPersonID(), mainClass.checkInPerson.getEventID());
			}
		}		
		
		// Cleared whether or not the save worked, so a retry needs checkInPerson set again.
		mainClass.checkInPerson = null;
		
		return isSaved;
	}
	
	
	/*

	 * Save/insert the check-out data to the local SQLite database.
	 * 
	 */
	public boolean saveCheckOutDataToDB(boolean isSavedSign)
	{ 
		// Same flow as saveCheckInDataToDB but builds a type-2 row, has no dummy-row case and
		// updates the check-out state instead.
		CheckIn    checkIn    = new CheckIn();
		boolean    isSaved    = false;
		 
		checkIn.setEventID(mainClass.checkInPerson.getEventID());
		checkIn.setPersonID(mainClass.checkInPerson.getPersonID());
		checkIn.setCheckInDateTime((mainClass.getCurrentGMTDateTime()));
		checkIn.setSynched(false);
		
		if(isSavedSign)
		 checkIn.setCheckInSignatureImage(mainClass.checkInPerson.getPersonID() + "" + mainClass.checkInPerson.getEventID() + ".txt");
		else
		 checkIn.setCheckInSignatureImage("");	
		 
		
		checkIn.setModifiedDate("");
		checkIn.setModifiedBy(mainClass.loginUser.getPersonID());
		checkIn.setCheckInSource(1);
		checkIn.setType(2);
		
		try 
		{
			// Logging failures are printed and ignored; the save still runs.
			mainClass.getPersonsBll(context).logCheckin(checkIn, "CO",isSavedSign + "");
		} catch (Exception e1) 
		{
			e1.printStackTrace();
		}
		
		CheckInDAL checkInDAL = new CheckInDAL(context);
		isSaved = checkInDAL.SaveCheckIn(checkIn);
		
		if(isSaved){
			// Check-out state 3 moves to 4 and any other state moves to 1.
			if(mainClass.checkInPerson.getIsCheckOut()==3){
				personDAL.EditIsCheckOut(4, mainClass.checkInPerson.getPersonID(), mainClass.checkInPerson.getEventID());
			}else{
				personDAL.EditIsCheckOut(1, mainClass.checkInPerson.getPersonID(), mainClass.checkInPerson.getEventID());
			}
		}
		
		 
		// Cleared on success and failure alike.
		mainClass.checkInPerson = null;
		
		return isSaved;
	}

	/*
	 * Check and process if there is any unsynched check-in data to be synchronized with the server.
	 */
	
	public void checkingUnsyncedCheckInData(long eventId)
	{  
		// Entry point of the sync chain for one event; only the first record is sent here, the
		// handler in sendUnSyncedChekInData sends the rest.
		ArrayList<CheckIn> unsyncedCheckInList = checkInDAL.GetAllNotSynchCheckIn(eventId);
		// Reset first so a chain with nothing pending does not reuse an iterator left by an
		// earlier run.
		unsyncedCheckInListIterator = null;
		if(unsyncedCheckInList.size()>0)
		{
			unsyncedCheckInListIterator = unsyncedCheckInList.iterator();
		
			if(unsyncedCheckInListIterator.hasNext())
			{
			  CheckIn unsyncedCheckIn = unsyncedCheckInListIterator.next(); 
			  sendUnSyncedChekInData(unsyncedCheckIn);
			}
			else{
				checkingUnsyncedCheckOutData(eventId);
			}
		}else
		{
			// No unsynced rows were found; any rows the event still has are deleted, and the
			// check-out step runs whether or not that delete succeeds.
			int checkinCount = checkInDAL.getCheckInCountByEvent(eventId);
			if(checkinCount ==0)
			{
				checkingUnsyncedCheckOutData(eventId);
			}
			else{
				boolean status = checkInDAL.deleteCheckInByEvent(eventId);
				if(status){
					checkingUnsyncedCheckOutData(eventId);
				}
				else{
					checkingUnsyncedCheckOutData(eventId);
				}
			}
		}
	}
	
	/** This method sends any synced check-in details to the server again;
	     if there are none, it deletes the event's check-in details from the device **/
	public void checkingSyncedCheckInData(long eventId)
	{
		// Resends rows already marked synced by loading them into the same iterator field, so the
		// shared handler logic in sendUnSyncedChekInData walks them like pending rows.
		ArrayList<CheckIn> checkInsToResend = checkInDAL.GetAllSynchCheckIn(eventId);
		unsyncedCheckInListIterator = null;
		if(checkInsToResend.size()>0)
		{
			unsyncedCheckInListIterator = checkInsToResend.iterator();
		
			if(unsyncedCheckInListIterator.hasNext())
			{
			  CheckIn checkInToResend = unsyncedCheckInListIterator.next(); 
			  sendUnSyncedChekInData(checkInToResend);
			}
			else{
				checkingUnsyncedCheckOutData(eventId);
			}
		}else
		{
			int checkinCount = checkInDAL.getCheckInCountByEvent(eventId);
			if(checkinCount ==0)
			{
				checkingUnsyncedCheckOutData(eventId);
			}
			else{
				boolean status = checkInDAL.deleteCheckInByEvent(eventId);
				if(status){
					checkingUnsyncedCheckOutData(eventId);
				}
				else{
					checkingUnsyncedCheckOutData(eventId);
				}
			}
		}
	}
	
	
	/**
	 * It serves the purpose to synchronize all the unsynced check-in data  with the server.
	 */
	public void sendUnSyncedChekInData(final CheckIn checkIn)
	{
		// Created without a Looper argument, so this must be called on a thread with a Looper; the
		// handler then runs there. On "1" the row is stamped synced with mainClass.checkInSyncTime
		// and the next record is sent; on "2" the error flag is raised and the chain still moves
		// on.
		final Handler Modelhandler = new Handler()
        {
        	public void handleMessage(Message msg)
        	{  
				if(msg.obj == "1"){
					
					// Marks the row synced with the shared checkInSyncTime; the event's sync time
					// gets the same value below.
					boolean isEdited = checkInDAL.EditCheckIn(checkIn, mainClass.checkInSyncTime);
					if(isEdited)
					{
						eventDAL.updateTheCheckInSyncTime(checkIn.getEventID(),  mainClass.checkInSyncTime);
						if(unsyncedCheckInListIterator.hasNext())
						{
							CheckIn unsyncedCheckIn = unsyncedCheckInListIterator.next();
							sendUnSyncedChekInData(unsyncedCheckIn);
					    }else{
					    	
					    	 // After the last record, local check-in rows and their signature
					    	 // folder are removed only when no unsynced rows remain; the check-out
					    	 // step runs either way.
					    	 if(deleteLocalCheckIn(checkIn.getEventID(),"check-in"))
								{
									checkingUnsyncedCheckOutData(checkIn.getEventID());
								}
								else{
									checkingUnsyncedCheckOutData(checkIn.getEventID());
								}
					    }
					}
					else
					{
						// The row could not be marked synced; the event time is still updated and
						// the chain continues, but the local delete at the end is skipped.
						eventDAL.updateTheCheckInSyncTime(checkIn.getEventID(),  mainClass.checkInSyncTime);
						if(unsyncedCheckInListIterator.hasNext())
						{
							CheckIn unsyncedCheckIn = unsyncedCheckInListIterator.next();
							sendUnSyncedChekInData(unsyncedCheckIn);
					    }else{
					    	checkingUnsyncedCheckOutData(checkIn.getEventID());
					    }
					}
				 
				}
				else if(msg.obj == "2")
				{
					// Lets the caller learn that at least one record failed, while the remaining
					// records are still attempted.
					mainClass.checkInError = true;
					if(unsyncedCheckInListIterator.hasNext())
					{
						CheckIn unsyncedCheckIn = unsyncedCheckInListIterator.next();
						sendUnSyncedChekInData(unsyncedCheckIn);
				    }else{
				    	checkingUnsyncedCheckOutData(checkIn.getEventID());
				    }
				}
        	 }
        };
        
        final Thread thread = new Thread()
        {
		   public void run()
		   { 
			    CountDownTimer ownTimer = timeoutTimer; // this send's timer; a later send replaces the field
			    // Runs the network call and file read off the handler's thread.
			    CheckInWebService checkInWebService = new CheckInWebService(context);
				Message msg = new Message();

				// An empty signature name sends an empty signature string instead of reading a
				// file.
				if(checkIn.getCheckInSignatureImage().equals(""))
				{
					if(checkInWebService.sendCheckInDetails(checkIn, "")){
						msg.obj = "1";
					}else{
						msg.obj = "2";
					}
				}
				else{ 
					// Reads the signature file from the event's check-in folder and sends its text
					// with the record.
					boolean status = checkInWebService.sendCheckInDetails(checkIn, readSignatureFromFile(checkIn, checkIn.getCheckInSignatureImage(), "check-in"));
					if(status){
						msg.obj = "1";
					}else{
						msg.obj = "2";
					}
				}

				// The worker thread and the 60-second timer both try to deliver a result;
				// whichever finishes first wins. If the timer has already fired, connectionClosed
				// is true, or a later send has replaced the timer, and the late web-service result
				// is dropped, so the handler sees exactly one message per record.
				if(!connectionClosed && timeoutTimer == ownTimer)
	    		{
	    			timeoutTimer.cancel();
	    			Modelhandler.sendMessage(msg);
	    		}
		   }
        };
        
		// Each call replaces the shared timeoutTimer and resets connectionClosed; the chain starts
		// the next send only from the handler of the previous one, and a worker that outlives its
		// own timer finds the field replaced and stays silent.
		timeoutTimer = new CountDownTimer(60000, 1000) {
			// Ticks are ignored; only the 60000 ms expiry matters.
			public void onTick(long millisUntilFinished) { }
			// On expiry the step is reported as failure "2", and connectionClosed stops the worker
			// from posting a second message.
			public void onFinish() { 
				MainClass mainClass = (MainClass)context.getApplicationContext();
				Message msg = new Message();
				msg.obj = "2";
				connectionClosed = true;
				System.out.println("timeout..................");
				Modelhandler.sendMessage(msg);	
			 }
		     };
		     // The timer and flag are set before the thread starts, so the worker's captured
		     // ownTimer is this call's timer and it never sees a stale true from an earlier
		     // timeout.
		     timeoutTimer.start();
		     connectionClosed = false;
		     thread.start();
}
	
	/**
	 * It serves the purpose to manage those check-out details that are recorded for the respective
	 * check-in details which are not already synchronized with the server.
	 */
	
	public void checkingUnsyncedCheckOutData(long eventId)
	{
		// Runs after the check-in part and mirrors it for check-outs; when nothing is pending it
		// continues to the server download or ends the chain.
		ArrayList<CheckIn> unsyncedCheckOutList = checkInDAL.GetAllNotSynchCheckOut(eventId);
		if(unsyncedCheckOutList.size()>0)
		{
			unsyncedCheckOutListIterator = unsyncedCheckOutList.iterator();
		
			if(unsyncedCheckOutListIterator.hasNext())
			{
			  CheckIn unsyncedCheckOut = unsyncedCheckOutListIterator.next(); 
			  sendUnSyncedChekOutData(unsyncedCheckOut);
			}
			else{
				mainClass.checkinSyncHAndler.sendMessage(new Message()); 
			}
			
		}else
		{
			// With no unsynced check-outs, any remaining local check-out rows are deleted; if that
			// delete fails the chain ends here without downloading from the server.
			int checkoutCount = checkInDAL.getCheckOutCountByEvent(eventId);
			if(checkoutCount ==0)
			{
				getCheckInFromServer(eventId);
			}
			else{
				boolean status = checkInDAL.deleteCheckOutByEvent(eventId);
				if(status){ 
					getCheckInFromServer(eventId);
				}
				else{
					mainClass.checkinSyncHAndler.sendMessage(new Message()); 
				}
			}
		}
	}
	
	
	
	/*
	 * It serves the purpose of synchronizing all the check-out data.
	 */
	public void sendUnSyncedChekOutData(final CheckIn checkOut)
	{
		// Mirrors sendUnSyncedChekInData for check-out rows, using unsyncedCheckOutListIterator
		// and CheckOutWebService.
		final Handler Modelhandler = new Handler()
        {
        	public void handleMessage(Message msg)
        	{  
				if(msg.obj == "1"){
					
					boolean isEdited = checkInDAL.EditCheckIn(checkOut,mainClass.checkInSyncTime);
					if(isEdited)
					{
						eventDAL.updateTheCheckInSyncTime(checkOut.getEventID(),  mainClass.checkInSyncTime);
						if(unsyncedCheckOutListIterator.hasNext())
						{
							CheckIn unsyncedCheckOunt = unsyncedCheckOutListIterator.next();
							sendUnSyncedChekOutData(unsyncedCheckOunt);
					    }else{
					    	
					    	// After the last record, the server download starts only if the local
					    	// check-out rows and folder were removed; otherwise the chain ends.
					    	if(deleteLocalCheckIn(checkOut.getEventID(),"check-out"))
							{
					    		getCheckInFromServer(checkOut.getEventID());
							}
							else{
								mainClass.checkinSyncHAndler.sendMessage(new Message());
							}
					    }
					}
					else
					{
						// A row that could not be marked synced still advances the chain, but at
						// the end the chain finishes without the server download.
						eventDAL.updateTheCheckInSyncTime(checkOut.getEventID(),  mainClass.checkInSyncTime);
						if(unsyncedCheckOutListIterator.hasNext())
						{
							CheckIn unsyncedCheckOut = unsyncedCheckOutListIterator.next();
							sendUnSyncedChekOutData(unsyncedCheckOut);
					    }else{
					    	mainClass.checkinSyncHAndler.sendMessage(new Message()); 
					    }
					}
				 
				}
				else if(msg.obj == "2")
				{
					// Failure "2" raises the shared error flag and the next check-out is still
					// attempted.
					mainClass.checkInError = true;
					if(unsyncedCheckOutListIterator.hasNext())
					{
						CheckIn unsyncedCheckOut = unsyncedCheckOutListIterator.next();
						sendUnSyncedChekOutData(unsyncedCheckOut);
				    }else{
				    	mainClass.checkinSyncHAndler.sendMessage(new Message()); 
				    }
				}
        	 }
        };
        
        final Thread thread = new Thread()
        {
		   public void run()
		   { 
			    // Captured before the network call so the final check can tell whether a later
			    // step replaced the timer.
			    CountDownTimer ownTimer = timeoutTimer;
			    CheckOutWebService checkOutWebService = new CheckOutWebService(context);
				Message msg = new Message();
				
			   if(checkOut.getCheckInSignatureImage().equals(""))
				{
				  if(checkOutWebService.sendCheckOutDetails(checkOut, ""))
				  {
					msg.obj = "1";
				  }
				  else{
					msg.obj = "2";
				  }
				}
				else{ 
					// The file comes from the event's check-out folder, chosen by the "check-out"
					// type suffix.
					boolean status = checkOutWebService.sendCheckOutDetails(checkOut, readSignatureFromFile(checkOut, checkOut.getCheckInSignatureImage(), "check-out")); 

					if(status){
						msg.obj = "1";
					}else{
						msg.obj = "2";
					}
				}
				
				// Same one-message rule as in the check-in send: a late result after timeout or
				// replacement is dropped.
				if(!connectionClosed && timeoutTimer == ownTimer)
	    		{
	    			timeoutTimer.cancel();
	    			Modelhandler.sendMessage(msg);
	    		}
		   }
        };
        
		// A 60-second timeout that reports "2" and closes the connection flag if the worker has
		// not answered.
		timeoutTimer = new CountDownTimer(60000, 1000) {
			public void onTick(long millisUntilFinished) { }
			public void onFinish() { Message msg = new Message();
			msg.obj = "2";
			connectionClosed = true;
			System.out.println("timeout..................");
			Modelhandler.sendMessage(msg);	}
		     };
		     // Started before connectionClosed is reset and the worker starts, as in the check-in
		     // send.
		     timeoutTimer.start();
		     connectionClosed = false;
		     thread.start();
	}
	
/**
 * Runs on the worker thread; the path is external storage plus "/CLM_SignFiles/CLM_SignFiles",
 * event ID and type, e.g. event 7 check-in gives folder "CLM_SignFiles7check-in" holding
 * "427.txt".
 */
private String readSignatureFromFile(CheckIn checkIn,String strSignatureFileName,String type)
{
     File sdCard = Environment.getExternalStorageDirectory();
     File dir = new File(sdCard.getPath()+ "/CLM_SignFiles/CLM_SignFiles" + checkIn.getEventID() + type + "/" );
     File file = new File(dir, strSignatureFileName);
     
     final StringBuilder signature = new StringBuilder();
     String lineSeperator = "\n";
      
     try { 
         BufferedReader reader = new BufferedReader(new FileReader(file));
         String line = null;
         while((line = reader.readLine()) != null) 
         {
             // Each line is followed by "\n", so a file holding "a" and "b" on two lines returns
             // "a\nb\n".
             signature.append(line);
             signature.append(lineSeperator);    
         }
         reader.close();
     }catch (IOException e1) {
         // A missing or unreadable file yields what was read so far
     }

     return signature.toString();
}
	
	
	/* This method will  delete the individual  check-in  details (when undo) from the local database;
	   param Person person   the person whose check-in is undone
	 */
	public boolean deleteIndividualCheckInFromDB(Person person)
	{
		// The row is fetched first so its signature file name is known after the row is gone; true
		// is returned only when both the row delete and the state update succeed.
		CheckIn checkIn = checkInDAL.getCheckInByEventAndPerson(person.getEventID(),  person.getPersonID());
		boolean status = false;
		// State 4 came from a state-3 person checking in, so undo deletes the row and restores 3.
		if(person.getIsCheckIn() == 4)
		{
			// In state 4 the new check-in row is deleted and the state goes back to 3.
			if(checkIn.getCheckInSignatureImage().equals(""))
			{
				if(checkInDAL.deleteCheckInByEventAndPerson(person.getEventID(),person.getPersonID())
						&& personDAL.EditIsCheckIn(3, checkIn.getPersonID(), checkIn.getEventID()))
				{
					status = true;
				}
			}
			else{ 
				if(checkInDAL.deleteCheckInByEventAndPerson(person.getEventID(),person.getPersonID()))
				{ 
					if(personDAL.EditIsCheckIn(3,  checkIn.getPersonID(),checkIn.getEventID())) 
					{ 
						status = true;
						
						try {
							// A file-delete failure is printed only and does not change the
							// returned status.
							deleteSignatureFileFromSDCard(checkIn,"check-in");
						} catch (Exception e) {
							e.printStackTrace();
						}	 
					}
				}
			}
		}
		else if(person.getIsCheckIn() == 2)
		{
			// State 2 also returns to 3, and no signature file is removed in this branch.
			if(checkInDAL.deleteCheckInByEventAndPerson(person.getEventID(),person.getPersonID()))
			{
				if(personDAL.EditIsCheckIn(3,  checkIn.getPersonID(),checkIn.getEventID())) 
				{
					Log.i("Un check", "delete in Success in 2");
					status = true;
				}
			}
		}
		else
		{
			// Any other state returns to 0, and the signature file is removed only when the row
			// named one.
			if(checkIn.getCheckInSignatureImage().equals(""))
			{
				if(checkInDAL.deleteCheckInByEventAndPerson(person.getEventID(),person.getPersonID()))
				{
					if(personDAL.EditIsCheckIn(0,  checkIn.getPersonID(),checkIn.getEventID()))
					{
						Log.i("Un check", "delete  Success in 1");
						status = true;
					} 
				}
			}
			else{ 
				if(checkInDAL.deleteCheckInByEventAndPerson(person.getEventID(),person.getPersonID()))
				{ 
					if(personDAL.EditIsCheckIn(0,  checkIn.getPersonID(),checkIn.getEventID())) 
					{ 
						status = true;
						
						try {
							deleteSignatureFileFromSDCard(checkIn,"check-in");
						} catch (Exception e) {
							e.printStackTrace();
						}	 
					}
				}
			} 
		}
		return status;
	}
	
	/* This method will  delete the individual  check-out  details (when undo) from the local database;
	   param Person person   the person whose check-out is undone
	 */
	public boolean deleteIndividualCheckOutFromDB(Person person)
	{
		// Same state rules as the check-in undo, applied to the check-out row and the check-out
		// state.
		CheckIn checkIn = checkInDAL.getCheckOutByEventAndPerson(person.getEventID(),  person.getPersonID());
		boolean status = false;

		// State 4 goes back to 3, and removal of the signature file is attempted whatever name the
		// row holds.
		if(person.getIsCheckOut() == 4)
		{  
			if(checkInDAL.deleteCheckOutByEventAndPerson(person.getEventID(),person.getPersonID()))
			{ 
				if(personDAL.EditIsCheckOut(3,  checkIn.getPersonID(),checkIn.getEventID())) 
				{ 
					status = true;
					
					try {
						deleteSignatureFileFromSDCard(checkIn,"check-out");
					} catch (Exception e) {
						e.printStackTrace();
					}	 
				}
			}
		}
		else if(person.getIsCheckOut() == 2)
		{
			if(checkInDAL.deleteCheckOutByEventAndPerson(person.getEventID(),person.getPersonID()))
			{
				try {
					// Uses the person's own IDs instead of the fetched row's, so this branch does
					// not read the row.
					if(personDAL.EditIsCheckOut(3,  person.getPersonID(),person.getEventID())) 
					{
						status = true;
					}
				} catch (Exception e) {
					// When the update throws and no check-out row was found, the undo is still
					// reported as successful.
					if(checkIn==null)
						status = true;
						
					e.printStackTrace();
				}
			}
		}
		else
		{
			// Other states go back to 0; the signature file is removed only when one was named.
			if(checkIn.getCheckInSignatureImage().equals(""))
			{
				if(checkInDAL.deleteCheckOutByEventAndPerson(person.getEventID(),person.getPersonID()))
				{
					if(personDAL.EditIsCheckOut(0,  checkIn.getPersonID(),checkIn.getEventID()))
					{
						status = true;
					} 
				}
			}
			else{ 
				if(checkInDAL.deleteCheckOutByEventAndPerson(person.getEventID(),person.getPersonID()))
				{ 
					if(personDAL.EditIsCheckOut(0,  checkIn.getPersonID(),checkIn.getEventID())) 
					{ 
						Log.i("Un check", "delete  Success in 1");
						status = true;
						
						try {
							deleteSignatureFileFromSDCard(checkIn,"check-out");
						} catch (Exception e) {
							e.printStackTrace();
						}	 
					}
				}
			} 
		}
		return status;
	} 
	
	// It will delete the signature file from SD Card
	
	private boolean deleteSignatureFileFromSDCard(CheckIn checkIn,String type)
	{
		     // Builds the same folder path as readSignatureFromFile; callers ignore the result,
		     // and File.delete returns false if the file is absent.
		     File sdCard = Environment.getExternalStorageDirectory();
		     File dir = new File(sdCard.getPath()+ "/CLM_SignFiles/CLM_SignFiles" + checkIn.getEventID() + type + "/" );
		     File file = new File(dir,checkIn.getCheckInSignatureImage());
		     
		    return file.delete();
	}
	
	// It will delete the synchronized in and out details
	private boolean deleteLocalCheckIn(long eventId,String type) 
	{     
			// Deletes the event's rows of the given type only when no unsynced rows remain;
			// otherwise returns false and leaves everything in place.
			if(checkInDAL.getNotSyncedCheckInCountByEvents(eventId)==0){
				EventBLL evtBll = new EventBLL(context);
				return deleteCheckInFromDB(eventId,type);
		}
		
		return false;
	}
	
	/**
	 * This method will delete the synchronized check-in/check-out from the local SQLite database;
	 * 
	 * @param eventId
	 *           The event Id 
	 * @param type
	 *           The check-in or check-out type
	 * @return
	 * 		     A boolean value
	 */
	public boolean deleteCheckInFromDB(long eventId,String type)
	{
		// The two types differ in their result: check-in returns true only if both the rows and
		// the signature folder are deleted, while check-out returns true once its rows are
		// deleted.
		boolean status = false;
		
		if(type.equals("check-in"))
		{
			status = checkInDAL.deleteCheckInByEvent(eventId);
			if(status)
			{
			   File sdCard = Environment.getExternalStorageDirectory();
	 	       File dir = new File(sdCard.getPath()+ "/CLM_SignFiles/CLM_SignFiles" + eventId + type + "/" ); 
			       
	 	       // A missing folder makes deleteDir return false, so a check-in event without
	 	       // signatures reports false even after its rows are gone.
	 	       if(deleteDir(dir))
	 	       {
	 	    	   return true;
	 	       }
			}
		}
		else
		{
			status = checkInDAL.deleteCheckOutByEvent(eventId);
			if(status)
			{
				File sdCard = Environment.getExternalStorageDirectory();
				File dir = new File(sdCard.getPath()+ "/CLM_SignFiles/CLM_SignFiles" + eventId + type + "/" );
				
				// The folder result does not change status here; status is already true.
				if(deleteDir(dir))
				{
					status = true;
				} 
			}
		}
		return status;
	}
	
	/**
	 * It serves the purpose to delete those unused signature files.
	 */
	public boolean deleteDir(File dir) {
	    // Deletes children depth-first and stops at the first failure, which can leave a partly
	    // emptied folder; a plain file is deleted directly.
	    if (dir.isDirectory()) {
	        String[] children = dir.list();
	        for (int i = 0; i < children.length; i++) {
	            boolean success = deleteDir(new File(dir, children[i]));
	            if (!success) {
	                return false;
	            }
	        }
	    }
	    // The directory is now empty so delete it
	    return dir.delete();
	}
	
	/**
	 * This method will get the check-in details available on the server.
	 * @param eventID
	 */
	public void getCheckInFromServer(final long eventID)
	{
		// Sends pending server-side undos, downloads the event's check-ins and saves them locally;
		// both "1" and "2" continue to getCheckOutFromServer.
		final Handler Modelhandler = new Handler()
        {
        	public void handleMessage(Message msg)
        	{
				if(msg.obj == "1") 
				{
					if(checkInList.size()>0)
					{
						// The event sync time is updated only when the download is saved or is
						// empty; a failed save moves on without stamping it.
						if(checkInDAL.saveCheckInList(checkInList))
						{
							eventDAL.updateTheCheckInSyncTime(eventID,  (mainClass.getCurrentGMTDateTime()));
						    getCheckOutFromServer(eventID);
					    }
					    else
					    {
					    	getCheckOutFromServer(eventID);
					    }
					}else{
						eventDAL.updateTheCheckInSyncTime(eventID,  (mainClass.getCurrentGMTDateTime()));
						getCheckOutFromServer(eventID);
					}
				}
				else if(msg.obj == "2")
				{

					getCheckOutFromServer(eventID);
				}
        	 }
        };
        
        Thread thread = new Thread()
        {
		   public void run()
		   {
			   CountDownTimer ownTimer = timeoutTimer;
			   ArrayList<Person> personsList = new ArrayList<Person>();
			   // Persons marked for a server-side check-in undo; after a successful undo call
			   // their local check-in state is set to 0.
			   personsList = personDAL.GetPersonsByServerundoCheckIn(eventID);

			   if(personsList.size() > 0){
				   CheckInWebService service = new CheckInWebService(context);
					boolean status = service.undoCheckInWebService(personsList);
					if(status){
						for(int i = 0; i < personsList.size(); i++){
							Person person = personsList.get(i);
							personDAL.EditIsCheckIn(0, person.getPersonID(), person.getEventID());
						}

					}
			   }

			   // Written on the worker and read by the handler only after this worker posts "1";
			   // the timeout path posts "2", which never reads the list.
			   checkInList = new ArrayList<CheckIn>();
				CheckInWebService checkInWebService=new CheckInWebService(context);
				checkInList = checkInWebService.getCheckInList(eventID);
				Message msg = new Message();
				// Success is read from the shared flag and cleared, so the next request starts
				// from false.
				if(mainClass.isServerResponseSuccess)
				{
					msg.obj = "1";
					mainClass.isServerResponseSuccess = false;
				}
				else{
					msg.obj = "2";
					// On failure the shared error flag is cleared as well.
					mainClass.isServerResponseError = false;
				}
				
				if(!connectionClosed && timeoutTimer == ownTimer)
	    		{
	    			timeoutTimer.cancel();
	    			Modelhandler.sendMessage(msg);
	    		}
		   }
        };
        
		timeoutTimer = new CountDownTimer(60000, 1000) {
			public void onTick(long millisUntilFinished) { }
			public void onFinish() { 
				MainClass mainClass = (MainClass)context.getApplicationContext();
				Message msg = new Message();
				msg.obj = "2";
				// The timeout path also clears the error flag before reporting failure.
				mainClass.isServerResponseError = false;
				connectionClosed = true;
				System.out.println("timeout..................");
				Modelhandler.sendMessage(msg);
			 }
		     };
		     timeoutTimer.start();
		     // Reset before the worker starts so a timeout from the previous step cannot silence
		     // it.
		     connectionClosed = false;
		     thread.start();
	}
	
	/**
	 * This method will get the check-out details available on the server.
	 * @param eventID
	 */
	public void getCheckOutFromServer(final long eventID)
	{
		// Last step of the chain; each of its handler branches ends by posting an empty message to
		// checkinSyncHAndler.
		final Handler Modelhandler = new Handler()
        {
        	public void handleMessage(Message msg)
        	{
				if(msg.obj == "1") 
				{
					if(checkOutList.size()>0)
					{
						// The event sync time is stamped only when the save succeeds or nothing
						// was downloaded.
						if(checkInDAL.saveCheckOutList(checkOutList))
						{
							eventDAL.updateTheCheckInSyncTime(eventID,  (mainClass.getCurrentGMTDateTime()));
							mainClass.checkinSyncHAndler.sendMessage(new Message()); 
					    }else{
					    	mainClass.checkinSyncHAndler.sendMessage(new Message()); 
					    }
					}
					else{
						eventDAL.updateTheCheckInSyncTime(eventID,  (mainClass.getCurrentGMTDateTime()));
						mainClass.checkinSyncHAndler.sendMessage(new Message()); 
					}
				}
				else if(msg.obj == "2")
				{
					mainClass.checkinSyncHAndler.sendMessage(new Message()); 
				}
        	 }
        };
        
        Thread thread = new Thread()
        {
		   public void run()
		   {
			   CountDownTimer ownTimer = timeoutTimer;
			   ArrayList<Person> personsList = new ArrayList<Person>();
			   // Persons marked for a server-side check-out undo; on success their check-out state
			   // is set to 0.
			   personsList = personDAL.GetPersonsByServerundoCheckOut(eventID);

			   if(personsList.size() > 0){
				   CheckOutWebService service = new CheckOutWebService(context);
					boolean status = service.undoCheckOutWebService(personsList);
					if(status){
						for(int i = 0; i < personsList.size(); i++){
							Person person = personsList.get(i);
							personDAL.EditIsCheckOut(0, person.getPersonID(), person.getEventID());
						}

					}
			   }

			   checkOutList = new ArrayList<CheckIn>();
				CheckOutWebService checkOutWebService=new CheckOutWebService(context);
				// Read by the handler only after this worker posts "1".
				checkOutList = checkOutWebService.getCheckOutList(eventID);
				Message msg = new Message();
				if(mainClass.isServerResponseSuccess)
				{
					msg.obj = "1";
					mainClass.isServerResponseSuccess = false;
				}
				else{
					msg.obj = "2";
					mainClass.isServerResponseError = false;
				}
				
				// Same one-message rule as the other steps.
				if(!connectionClosed && timeoutTimer == ownTimer)
	    		{
	    			timeoutTimer.cancel();
	    			Modelhandler.sendMessage(msg);
	    		}
		   }
        };
        
		timeoutTimer = new CountDownTimer(60000, 1000) {
			public void onTick(long millisUntilFinished) { }
			public void onFinish() { 
				MainClass mainClass = (MainClass)context.getApplicationContext();
				Message msg = new Message();
				msg.obj = "2";
				// The timeout clears the error flag and reports failure, which still ends the
				// chain through checkinSyncHAndler.
				mainClass.isServerResponseError = false;
				connectionClosed = true;
				System.out.println("timeout..................");
				Modelhandler.sendMessage(msg);
			 }
		     };
		     timeoutTimer.start();
		     connectionClosed = false;
		     thread.start();
	}
}
