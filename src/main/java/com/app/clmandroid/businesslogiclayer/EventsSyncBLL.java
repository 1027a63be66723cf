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
import com.app.clmandroid.webservice.EventsWebService;
import com.app.clmandroid.webservice.PersonWebService;
import com.app.clmandroid.webservice.SubEventsWebService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Syncs events, sub events and persons between the server and the local DB on background threads,
 * reporting results to the caller through a Handler. Each sync call starts a 60 second
 * CountDownTimer; its onFinish sends a failure message and sets connectionClosed so the worker
 * thread sends nothing further.
 */
public class EventsSyncBLL {
	private Context context = null;
	private MainClass mainClass = null;
	private EventDAL eventDAL = null;
	private PersonDAL personDAL = null;
	private CheckInDAL checkInDAL = null;
	private CountDownTimer timeoutTimer;
	/**
	 * Set by the timer's onFinish once a timeout message has been sent. Worker threads check it
	 * before sending so the handler never gets a result after a timeout.
	 */
	private boolean connectionClosed;
	private Iterator<Events> eventIterator = null;

	private ArrayList<Events> eventList = null;
	private ArrayList<Person> personList = null;
	private ArrayList<CheckIn> checkInList = null;

	public EventsSyncBLL(Context context) {
		this.context = context;
		mainClass = (MainClass) context.getApplicationContext();
		eventDAL = new EventDAL(context);
		personDAL = new PersonDAL(context);
		checkInDAL = new CheckInDAL(context);
	}

	/**
	 * 
	 * This method will retrieve all event list from server based on given input
	 * parameter
	 * 
	 * @param evntHandler
	 *            Event List Handler
	 * @param date
	 *            event date filter
	 * @param permissionType
	 *            permission filter
	 * @param chapterIds
	 *            chapter ids to filter by
	 */
	public void getEventsFromServer(final Handler evntHandler,
			final String date, final String permissionType,
			final String chapterIds) {

		// Runs the network call off the caller's thread. The result goes back through evntHandler
		// as an event list, or "2" when the server response flag was not set.
		Thread thread = new Thread() {
			public void run() {

				eventList = new ArrayList<Events>();
				EventsWebService eventsWebService = new EventsWebService(
						context);
				eventList = eventsWebService.getEventList(date, permissionType,
						chapterIds);
				eventList = formatstartDate(eventList);
				// After a timeout, onFinish has already sent "2", so the late result is dropped
				// here.
				if (!connectionClosed) {
					timeoutTimer.cancel();
					Message message = new Message();
					message.obj = eventList;
					// isServerResponseSuccess is a shared flag on MainClass that the web service
					// call sets. It is cleared after being read so the next request starts from
					// false.
					if (mainClass.isServerResponseSuccess) {
						message.obj = eventList;
						mainClass.isServerResponseSuccess = false;
					} else {
						message.obj = "2";
						mainClass.isServerResponseError = false;
					}
					evntHandler.sendMessage(message);
				}
			}

		};
		// The timer is created and started before thread.start(), so timeoutTimer is never null
		// when the thread calls cancel().
		timeoutTimer = new CountDownTimer(60000,
				1000) {
			public void onFinish() {
				MainClass mainClass = (MainClass) context
						.getApplicationContext();
				Message message = new Message();
				message.obj = "2";
				mainClass.isServerResponseError = false;
				connectionClosed = true;
				System.out.println("timeout..................");
				evntHandler.sendMessage(message);
			}

			public void onTick(long millisUntilFinished) {
			}
		};

		connectionClosed = false;
		timeoutTimer.start();
		thread.start();
	}

	/**
	 * this method will save the event list seleceted by user and get all
	 * person and subevent details as well
	 */
	public void saveEventList(final HashMap<String, Events> checkedEventList,
			final Handler evntHandler) {
		timeoutTimer = new CountDownTimer(60000,
				1000) {
			public void onFinish() {
				Message message = new Message();
				// Reports the index of the event being processed when time ran out, with a leading
				// "-". For example, a timeout on the third event sends "-2" and on the first "-0".
				message.obj = "-" + count;
				evntHandler.sendMessage(message);
				connectionClosed = true;
				System.out.println("timeout..................");
			}

			public void onTick(long millisUntilFinished) {
			}
		};

		// Reports each event's outcome as its index in eventList: "n" if it was saved, "-n" if it
		// failed, then "success" after the loop. An empty map produces only "success".
		Thread thread = new Thread() {
			public void run() {
				boolean isEventSaved = false;
				eventList = new ArrayList<Events>();
				Iterator<String> iterator = checkedEventList.keySet()
						.iterator();
				while (iterator.hasNext()) {
					String key = iterator.next().toString();
					Events eventDetails = checkedEventList.get(key);
					eventList.add(eventDetails);
				}

				// count is a field so the timer's onFinish can read the index currently being
				// processed.
				count = 0;
				while (count < eventList.size()) {

					Events events = eventList.get(count);

					isEventSaved = true;
					// save event to db
					if (eventDAL.saveEvent(events)) {
						// get person for each event
						if (!getAndSavePersonsList(events)) {
							isEventSaved = false;
							Log.i("saveEventList", "getAndSavePersonsList: False");
						}
					} else {
						isEventSaved = false;
						Log.i("saveEventList", "saveEvent: False");
					}

					// For events that need sessions, the reported result comes only from the sub
					// event sync, not from isEventSaved.
					if (events.isSessionCheckedRequired()) {
						if (getAndSaveSubEventList(events)) {
							Message message = new Message();
							message.obj = count + "";
							if (!connectionClosed) {
								timeoutTimer.cancel();
								evntHandler.sendMessage(message);
							}
						} else {
							Message message = new Message();
							message.obj = "-" + count;
							if (!connectionClosed) {
								timeoutTimer.cancel();
								evntHandler.sendMessage(message);
							}
						}
					} else {
						Message message = new Message();
						if (isEventSaved)
							message.obj = count + "";
						else
							message.obj = "-" + count;
						if (!connectionClosed) {
							timeoutTimer.cancel();
							evntHandler.sendMessage(message);
						}
					}
					count++;
				}
				Message message = new Message();
				message.obj = "success";
				if (!connectionClosed) {
					timeoutTimer.cancel();
					evntHandler.sendMessage(message);
				}
			}

		};
		connectionClosed = false;
		timeoutTimer.start();
		thread.start();
	}

	/**
	 * Shared between the worker thread and the timer callback.
	 */
	private int count;

	/**
	 * fetch sub event list from server for given event id and save each sub
	 * event with its persons to DB
	 */
	public boolean getAndSaveSubEventList(Events events) {
		boolean isSubEventSaved = false;
		ArrayList<Events> subEventList = new ArrayList<Events>();
		// cancel() followed by start() restarts the full 60 second window, so each server call
		// gets its own timeout instead of sharing one budget for the whole sync.
		if (timeoutTimer != null) {
			timeoutTimer.cancel();
			timeoutTimer.start();
		}
		SubEventsWebService subEventsWebService = new SubEventsWebService(
				context);
		subEventList = subEventsWebService.getSubEventList(Long
				.toString(events.getEventID()));
		// An empty sub event list with a successful response still returns true. A failed response
		// returns false.
		if (mainClass.isServerResponseSuccess) {
			isSubEventSaved = true;
			for (int i = 0; i < subEventList.size(); i++) {
				// Reassigns the parameter. From here on, events refers to the sub event being
				// saved.
				events = subEventList.get(i);
				if (eventDAL.saveEvent(events)) {
					if (!getAndSavePersonsList(events)) {
						isSubEventSaved = false;
						Log.i("getAndSaveSubEventList",
								"getAndSavePersonsList: False");
					}
				} else {
					isSubEventSaved = false;
					Log.i("getAndSaveSubEventList", "saveEvent: False");
				}
			}
			mainClass.isServerResponseSuccess = false;
		} else {
			Log.i("getAndSaveSubEventList", "isServerResponseError: False");
			mainClass.isServerResponseError = false;
		}
		// Cancels the timer on return. The caller's loop then runs without a timeout until the
		// next web call restarts it.
		if (timeoutTimer != null)
			timeoutTimer.cancel();
		return isSubEventSaved;
	}

	/**
	 * get person list for given event and save to DB
	 */
	public boolean getAndSavePersonsList(Events events) {
		boolean isSaved = false;
		if (timeoutTimer != null) {
			timeoutTimer.cancel();
			timeoutTimer.start();
		}
		personList = new ArrayList<Person>();
		PersonWebService personWebService = new PersonWebService(context);
		personList = personWebService.getPersonsList(events);
		// The return value reflects the save only when the server responded successfully.
		// Otherwise it stays false.
		if (mainClass.isServerResponseSuccess) {
			isSaved = personDAL.SavePerson(personList);
			mainClass.isServerResponseSuccess = false;
		} else {

			mainClass.isServerResponseError = false;
		}
		if (timeoutTimer != null)
			timeoutTimer.cancel();
		return isSaved;
	}

	/**
	 * This method will reformat date from service format to phone
	 * 
	 * @param eventList
	 * @return
	 */
	public ArrayList<Events> formatstartDate(ArrayList<Events> eventList) {
		// Trims the time portion to its first five characters, HH:mm. For example,
		// "2015-06-01T09:30:00" becomes "2015-06-01T09:30". Each start date must contain a "T"
		// followed by at least five characters, or split/substring throws.
		for (int i = 0; i < eventList.size(); i++) {
			Events events = eventList.get(i);
			String startDate = events.getEventStartDate();
			String[] strDate = startDate.split("T");
			String date = strDate[1].substring(0, 5);
			events.setEventStartDate(strDate[0] + "T" + date);
			// Removing and re-adding at index i keeps the list order and size unchanged.
			eventList.remove(i);
			eventList.add(i, events);
		}
		return eventList;
	}

	/**
	 * convert hashmap collection to array list
	 */
	public ArrayList<Events> getArrayListEvents(
			HashMap<String, Events> checkedEventList) {
		eventList = new ArrayList<Events>();
		Iterator<String> iterator = checkedEventList.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next().toString();
			Events eventDetails = checkedEventList.get(key);
			eventList.add(eventDetails);
		}
		return eventList;
	}

	/**
	 * This method will reSync events if any updates has done to event details
	 * on the server
	 */
	public void reSyncSubEvents(final Events events) {
		// Reports "success" or "failed" through mainClass.reSyncHAndler rather than a handler
		// passed by the caller.
		Thread thread = new Thread() {
			public void run() {
				// re-sync al details without subevent details
				Message message = new Message();
				EventsWebService eventsWebService = new EventsWebService(
						context);
				Events eventDetails = eventsWebService.getEventDetails(events
						.getEventID());
				if (mainClass.isServerResponseSuccess) {
					message.obj = "success";
					mainClass.isServerResponseSuccess = false;
					eventDAL.editEventDetails(eventDetails);
				} else {
					message.obj = "failed";
					mainClass.isServerResponseError = false;
				}
				// re sync sub events if enabled for given event
				if (((String) message.obj).equals("success")) {
					if (events.isSessionCheckedRequired()) {
						SubEventsWebService subEventsWebService = new SubEventsWebService(
								context);
						ArrayList<Events> subEventList = new ArrayList<Events>();
						ArrayList<Events> newEventsList = new ArrayList<Events>();
						subEventList = subEventsWebService
								.getSubEventList(events.getEventID() + "");
						for (int i = 0; i < subEventList.size(); i++) {
							Events event = subEventList.get(i);
							// Keeps only sub events whose parent ID matches this event.
							// getParentEventID must parse as a long, or parseLong throws.
							if (Long.parseLong(event.getParentEventID()) == (events
									.getEventID())) {
								newEventsList.add(event);
							}
						}
						if (mainClass.isServerResponseSuccess) {
							message.obj = "success";
							mainClass.isServerResponseSuccess = false;
						} else {
							message.obj = "failed";
							mainClass.isServerResponseError = false;
						}
						if (((String) message.obj).equals("success")) {
							// get all the existing sub events in db
							ArrayList<Events> existingEventsList = new ArrayList<Events>();
							existingEventsList = eventDAL.getSubEvents(events
									.getEventID());
							// check for newly added events if in new list and
							// not in existing list as new
							for (int i = 0; i < newEventsList.size(); i++) {
								Events newSubEvent = newEventsList.get(i);
								boolean isEventExists = false;
								for (int j = 0; j < existingEventsList.size(); j++) {
									Events existingSubEvent = existingEventsList.get(j);
									// A matched sub event is moved to the end of the list marked
									// "old". Newly added sub events are appended as "new", so only
									// the "new" ones are saved below.
									if (newSubEvent.getEventID() == existingSubEvent
											.getEventID()) {
										existingSubEvent.setReSyncStatus("old");
										existingEventsList.remove(j);
										existingEventsList.add(existingSubEvent);
										isEventExists = true;
										break;
									}
								}
								if (!isEventExists) {
									// add it as a new event
									newSubEvent.setReSyncStatus("new");
									existingEventsList.add(newSubEvent);
								}
							}
							for (int i = 0; i < existingEventsList.size(); i++) {
								Events subEvent = existingEventsList.get(i);
								Log.i("re-sync",
										subEvent.getEventID() + "   :- "
												+ subEvent.getReSyncStatus());
								if (subEvent.getReSyncStatus().equals(
										"new")) {
									// save event to db
									if (eventDAL.saveEvent(subEvent)
											// get person for this event and save to
											// db
											&& getAndSavePersonsList(subEvent)) {
										message.obj = "success";
									} else {
										message.obj = "failed";
										// The first failed save or person fetch stops the loop and
										// leaves the message as "failed".
										break;
									}
								} else if (subEvent.getReSyncStatus().equals(
										"removed")) {
								}

							}
						}
						if (((String) message.obj).equals("success")) {
							// re sync persons
							if (reSyncPerson(events)) {
								message.obj = "success";
							} else {
								message.obj = "failed";
							}
						}
					} else {
						// re sync persons
						if (reSyncPerson(events)) {
							message.obj = "success";
						} else {
							message.obj = "failed";
						}
					}
				} else {
					// event details could not be re-synced, re sync persons only
					if (reSyncPerson(events)) {
						message.obj = "success";
					} else {
						message.obj = "failed";
					}
				}
				if (!connectionClosed) {
					timeoutTimer.cancel();
					mainClass.reSyncHAndler.sendMessage(message);
				}
			}
		};
		timeoutTimer = new CountDownTimer(60000,
				1000) {
			public void onFinish() {
				Message message = new Message();
				message.obj = "failed";
				mainClass.reSyncHAndler.sendMessage(message);
				connectionClosed = true;
				System.out.println("timeout..................");

			}

			public void onTick(long millisUntilFinished) {

			}
		};
		connectionClosed = false;
		timeoutTimer.start();
		thread.start();
	}

	public boolean reSyncPerson(Events events) {
		boolean isPersonSaved = true;
		ArrayList<Person> personList = new ArrayList<Person>();
		PersonWebService personWebService = new PersonWebService(context);
		personList = personWebService.getPersonsList(events);

		if (mainClass.isServerResponseSuccess) {
			mainClass.isServerResponseSuccess = false;
			isPersonSaved = true;
		} else {

			mainClass.isServerResponseError = false;
			isPersonSaved = false;
		}

		if (isPersonSaved) {
			// re sync all the persons

			// get all the event's persons stored on the device
			ArrayList<Person> localPersonList = new ArrayList<Person>();
			localPersonList = personDAL.GetAllPersonByEvent(events.getEventID());

			// check for newly added and update data if already exists
			for (int i = 0; i < personList.size(); i++) {
				Person serverPerson = personList.get(i);
				boolean isPersonExist = false;
				// Marks each local person that the server also returned. A locally registered
				// person (flag 1) becomes "updated", otherwise "old", and the flag is cleared.
				// Persons only on the server are added as "new". Local persons not on the server
				// keep their existing reSyncStatus.
				for (int j = 0; j < localPersonList.size(); j++) {
					Person localPerson = localPersonList.get(j);
					if (serverPerson.getPersonID() == localPerson.getPersonID()) {
						if (localPerson.getIsNewRegistration() == 1) {
							localPerson.setReSyncStatus("updated");
						} else {
							localPerson.setReSyncStatus("old");
						}
						localPerson.setIsNewRegistration(0);
						localPersonList.remove(j);
						localPersonList.add(localPerson);
						isPersonExist = true;
						break;
					}
				}
				if (!isPersonExist) {
					serverPerson.setReSyncStatus("new");
					serverPerson.setIsNewRegistration(0);
					localPersonList.add(serverPerson);
				}
			}
			for (int i = 0; i < localPersonList.size(); i++) {
				Person person = localPersonList.get(i);
				Log.i("re-sync", person.getPersonID() + "   :- "
						+ person.getReSyncStatus());
				// Stops at the first DB write that fails and returns false. Changes already
				// written are not rolled back.
				if (person.getReSyncStatus().equals("new")) {
					// save that person to db
					if (!personDAL.SavePerson(person)) {
						return false;
					}
				} else if (person.getReSyncStatus().equals("removed")
						&& person.getIsNewRegistration() != 1) {
					// delete the existing person in db
					if (!personDAL.DeletePersonByPersonAndEvent(events, person)) {
						return false;
					}
				} else if (person.getReSyncStatus().equals("updated")) {
					if (!personDAL.EditPersonStatus(0, person.getEventID(),
							person.getPersonID())) {
						return false;
					}
				}

			}

		}
		return isPersonSaved;
	}

	/**
	 * This method will delete all sub events of the given event
	 */
	public boolean deleteSubEventsWhenReSync(Events events) {
		ArrayList<Events> subEventList = new ArrayList<Events>();
		subEventList = eventDAL.getSubEvents(events.getEventID());
		// A sub event that itself has sessions loses its own sub events first, then itself.
		for (int i = 0; i < subEventList.size(); i++) {
			Events subEvent = subEventList.get(i);
			if (subEvent.isSessionCheckedRequired()) {
				if (!deleteSubEventsWhenReSync(subEvent) || !deleteEventsFromDB(subEvent)) {
					return false;
				}
			} else {
				// delete events,persons,checkin info if any
				if (!deleteEventsFromDB(subEvent)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * This method will delete all persons and event from DB
	 */
	public boolean deleteEventsFromDB(Events events) {
		// delete persons from db
		if (!deletePersonsFromDB(events))
			return false;
		// delete events from db
		if (!eventDAL.deleteEvent(events.getEventID())) {
			return false;
		}

		return true;
	}

	/**
	 * This method will delete all persons from db and the signatures of the
	 * event if any
	 */
	public boolean deletePersonsFromDB(Events events) {

		// delete sigature if any from file
		if (checkInDAL.getCheckInCountByEvent(events.getEventID()) > 0) {
			// delete sign if any
			if (deleteCheckInFromDB(events.getEventID())) {
				// delete persons list from DB
				if (personDAL.DeletePersonByEvent(events.getEventID())) {
				} else {
					return false;
				}
			} else {
				return false;
			}
		} else {
			if (personDAL.DeletePersonByEvent(events.getEventID())) {

			} else {
				return false;
			}
		}
		return true;
	}

	/**
	 * This method will delete signature from an event eventid
	 * 
	 */
	public boolean deleteCheckInFromDB(long eventId) {
		// The path is the storage root plus "/CLM_SignFiles" with the event ID appended directly,
		// with no separator.
		File dir = new File(Environment.getExternalStorageDirectory().getPath()
				+ "/CLM_SignFiles" + eventId);
		if (deleteDir(dir)) {
			// delete sigature from db as well
			if (checkInDAL.deleteCheckInByEvent(eventId)) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * This method will recursively delete the given file or directory
	 */
	public boolean deleteDir(File dir) {
		// Children are deleted first because File.delete() fails on a non-empty directory. A
		// missing directory returns false, which makes deleteCheckInFromDB fail.
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		return dir.delete();
	}
}
