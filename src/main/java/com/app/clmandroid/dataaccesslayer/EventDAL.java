/*
 * Stores, reads, updates and deletes event rows in the SQLite table tbl_Events, turning each row
 * into an Events object and back. Every public method opens the database from the shared helper
 * through openForRead or openForWrite, runs its statement or query, then calls close(), so no
 * method keeps the database open for its caller. Most SQL comes from string resources fetched
 * through the Context; the rest is built in place by joining IDs into the text. Rows are mapped by
 * column position 0 to 18, matching the parameter order of the insert, and the four flags are
 * stored as 1 or 0. Failures are caught and logged, and are reported only through the returned
 * boolean or a shorter list.
 */
package com.app.clmandroid.dataaccesslayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.app.clmandroid.databasecreator.ClmAndroidDb;
import com.app.clmandroid.domain.Events;
import com.app.clmandroid.ui.MainClass;
import com.app.clmandroid.ui.R;

import java.util.ArrayList;

/**
 * This Class holds all the methods related to Event operations
 * (Get,Delete,Update,Insert etc..,) to save,
 * get,edit,delete and retrieve from table tbl_Events
 */
public class EventDAL {
	/**
	 * Handle set by the most recent openForRead or openForWrite call; each method works on
	 * whatever this holds after its own open call.
	 */
	private SQLiteDatabase database;
	/**
	 * Used both to reach the application object and to load SQL text from string resources.
	 */
	private Context context;
	private MainClass mainClass;
	/**
	 * Static, so one helper is shared by every EventDAL instance; close() on any instance closes
	 * it for all of them.
	 */
	private static ClmAndroidDb dbHelper;
	/**
	 * Holds the instance created for each child during the recursive walk in getSubEventsForEvent.
	 */
	EventDAL eventDAL;

	/**
	 * The Context must belong to an application whose application object is MainClass, or the cast
	 * throws ClassCastException.
	 */
	public EventDAL(Context context) {
		this.context = context;
		mainClass = (MainClass) this.context.getApplicationContext();
		// Closes any helper left from an earlier instance before taking the application's helper,
		// so the shared field always points at the current one.
		if (dbHelper != null) {
			dbHelper.close();
		}
		dbHelper = mainClass.getClmAndroidDb();
	}

	/**
	 * saveEvents() returns boolean
	 * inserts all the given events into the table tbl_Events in a single transaction
	 * and returns true if the transaction completed, else false
	 */
	public boolean saveEvents(ArrayList<Events> events) {
		// Set to true only after every row has been inserted and the transaction has been marked
		// successful.
		boolean insert = false;
		openForWrite();
		// One transaction spans the whole list, so either every event is stored or none is.
		database.beginTransaction();
		try {
			// An empty list runs no inserts, commits an empty transaction and returns true.
			for (int i = 0; i < events.size(); i++) {
				Events event = events.get(i);
				// The insert is compiled again on every pass; its 19 placeholders are filled in
				// the order of the row's columns.
				SQLiteStatement statement = database
						.compileStatement(context
								.getString(R.string.Insert_Into_Events));
				Log.i("Event Insertion ID", "" + event.getEventID());
				statement.bindLong(1, event.getEventID());
				statement.bindLong(2, event.getEventTypeID());
				// bindString throws IllegalArgumentException on a null value, so one event with a
				// null text field rolls back the whole batch and the method returns false.
				statement.bindString(3, event.getEventName());
				statement.bindString(4, event.getEventStartDate());
				statement.bindString(5, event.getEventEndDate());
				statement.bindString(6, event.getEventLocation());
				statement.bindString(7, event.getEventTypeName());
				// The flags are stored as 1 for true and 0 for false; the read methods map only 1
				// back to true.
				if (event.isSessionCheckedRequired()) {
					statement.bindLong(8, 1);
				} else {
					statement.bindLong(8, 0);
				}
				statement.bindString(9, event.getSyncDateTime());
				statement.bindString(10, event.getShortDescription());
				statement.bindString(11, event.getParentEventID());
				statement.bindLong(12, event.getEventStatus());
				statement.bindString(13, event.getCheckInSynchDateTime());
				statement.bindLong(14, event.getMemberAttendees());
				if (event.isCheckInSignatureRequired()) {
					statement.bindLong(15, 1);
				} else {
					statement.bindLong(15, 0);
				}
				if (event.isCheckOutSignatureRequired()) {
					statement.bindLong(16, 1);
				} else {
					statement.bindLong(16, 0);
				}
				if (event.isAutoRegister()) {
					statement.bindLong(17, 1);
				} else {
					statement.bindLong(17, 0);
				}
				statement.bindLong(18, event.getPermissionType());
				statement.bindLong(19, event.getLocalChapterId());
				statement.executeInsert();
			}
			database.setTransactionSuccessful();
			insert = true;
		} catch (Exception e) {
			Log.i("saveEventsException", "saveEventsException"+e.getMessage());
		} finally {
			// Commits if setTransactionSuccessful was reached; otherwise any rows inserted so far
			// in the loop are rolled back.
			database.endTransaction();
		}
		close();
		return insert;
	}

	/**
	 * saveEvent() returns boolean
	 * checks with the help of getAllEvents() method whether the Event to be inserted is already present or no
	 * if present the insertion is skipped
	 * else inserts the Event details into the table tbl_Events
	 * returns false only if the insertion fails
	 */
	public boolean saveEvent(Events event) {
		// Loads every stored event to look for a matching ID, so the cost grows with the size of
		// the table.
		ArrayList<Events> eventsExist = getAllEvents();
		boolean isEventExist = false;
		// Starts as true, so a skipped duplicate also returns true; only a failed insert sets it
		// to false.
		boolean save = true;
		if (eventsExist.size() > 0) {
			for (int i = 0; i < eventsExist.size(); i++) {
				Events eventExist = eventsExist.get(i);
				// Only the EventID is compared. For example, with stored IDs 5 and 7, saving event
				// 7 writes nothing and returns true, while saving event 9 inserts it.
				if (event.getEventID() == eventExist.getEventID()) {
					isEventExist = true;
				}
			}
		}
		if (isEventExist == false) {
			openForWrite();
			database.beginTransaction();
			try {
				// Binds the same 19 values in the same order as saveEvents, inside a transaction
				// that holds this single row.
				SQLiteStatement statement = database
						.compileStatement(context
								.getString(R.string.Insert_Into_Events));
				// These two lines only log the database's maximum size and page size; they do not
				// affect the insert.
				Log.i("size",""+ database.getMaximumSize());
				Log.i("page size",""+ database.getPageSize());
				Log.i("Event Insertion ID", "" + event.getEventID());
				statement.bindLong(1, event.getEventID());
				statement.bindLong(2, event.getEventTypeID());
				statement.bindString(3, event.getEventName());
				statement.bindString(4, event.getEventStartDate());
				statement.bindString(5, event.getEventEndDate());
				statement.bindString(6, event.getEventLocation());
				statement.bindString(7, event.getEventTypeName());
				if (event.isSessionCheckedRequired()) {
					statement.bindLong(8, 1);
				} else {
					statement.bindLong(8, 0);
				}
				statement.bindString(9, event.getSyncDateTime());
				statement.bindString(10, event.getShortDescription());
				statement.bindString(11, event.getParentEventID());
				statement.bindLong(12, event.getEventStatus());
				statement.bindString(13, event.getCheckInSynchDateTime());
				statement.bindLong(14, event.getMemberAttendees());
				if (event.isCheckInSignatureRequired()) {
					statement.bindLong(15, 1);
				} else {
					statement.bindLong(15, 0);
				}
				if (event.isCheckOutSignatureRequired()) {
					statement.bindLong(16, 1);
				} else {
					statement.bindLong(16, 0);
				}
				if (event.isAutoRegister()) {
					statement.bindLong(17, 1);
				} else {
					statement.bindLong(17, 0);
				}
				statement.bindLong(18, event.getPermissionType());
				statement.bindLong(19, event.getLocalChapterId());
				statement.executeInsert();
				database.setTransactionSuccessful();
			} catch (Exception e) {
				Log.i("saveEventException", "saveEventException"+e.getMessage());
				// A null text field or a failed insert lands here, and the transaction is rolled
				// back in the finally block.
				save = false;
			} finally {
				database.endTransaction();
			}
			close();
		}
		return save;
	}

	/**
	 * editEventForStatusChange() returns boolean
	 * updates the EventStatus of the Event with the EventID that is obtained as parameter of this method and return the status(true or false) of update
	 */
	public boolean editEventForStatusChange(long eventID, int eventStatus) {

		// Starts as true, but both the result check and the catch block overwrite it.
		boolean isEventDetailsModified = true;
		try{
			openForWrite();
			SQLiteStatement statement = database
					.compileStatement("UPDATE tbl_Events " + "SET EventStatus=?"
							+ " WHERE EventID=?");
			statement.bindLong(1, eventStatus);
			statement.bindLong(2, eventID);
			// executeUpdateDelete returns the number of changed rows, so an ID that matches no row
			// gives 0 and still returns true; only -1 counts as failure.
			if (statement.executeUpdateDelete() != -1) {
				isEventDetailsModified = true;
			} else {
				isEventDetailsModified = false;
			}
			close();

		} catch (Exception e) {
			isEventDetailsModified = false;
			Log.i("editEventForStatusChangeException", "editEventForStatusChangeException"+e.getMessage());
		}
		return isEventDetailsModified;
	}

	/**
	 * editEventDetails() returns boolean
	 * updates the Event details with the Event details that is obtained as parameter of this method and return the status(true or false) of update
	 */
	public boolean editEventDetails(Events event) {

		// Stays false if any step throws, because the catch block only logs.
		boolean isEventDetailsModified = false;
		try{
			openForWrite();
			SQLiteStatement statement = database
					.compileStatement("UPDATE tbl_Events "
							+ "SET EventTypeID=?,EventName=?,EventStartDate=?,EventEndDate=?,EventLocation=?,EventTypeName=?,IsSessionCheckRequired=?,SynchDateTime=?,ShortDescription=?,ParentEventID=?,EventStatus=?,MemberAttendees=?,IsCheckInSignatureRequired=?,IsCheckOutSignatureRequired=?,IsAutoRegister=?,PermissionType = ? ,LocalChapterID = ? WHERE EventID=?");
			statement.bindLong(1, event.getEventTypeID());
			statement.bindString(2, event.getEventName());
			statement.bindString(3, event.getEventStartDate());
			statement.bindString(4, event.getEventEndDate());
			statement.bindString(5, event.getEventLocation());
			statement.bindString(6, event.getEventTypeName());
			if (event.isSessionCheckedRequired()) {
				statement.bindLong(7, 1);
			} else {
				statement.bindLong(7, 0);
			}
			statement.bindString(8, event.getSyncDateTime());
			statement.bindString(9, event.getShortDescription());
			statement.bindString(10, event.getParentEventID());
			statement.bindLong(11, event.getEventStatus());
			statement.bindLong(12, event.getMemberAttendees());
			if (event.isCheckInSignatureRequired()) {
				statement.bindLong(13, 1);
			} else {
				statement.bindLong(13, 0);
			}
			if (event.isCheckOutSignatureRequired()) {
				statement.bindLong(14, 1);
			} else {
				statement.bindLong(14, 0);
			}
			if (event.isAutoRegister()) {
				statement.bindLong(15, 1);
			} else {
				statement.bindLong(15, 0);
			}
			statement.bindLong(16, event.getPermissionType());
			statement.bindLong(17, event.getLocalChapterId());
			// The EventID is bound last because it fills the placeholder in the WHERE clause.
			statement.bindLong(18, event.getEventID());
			if (statement.executeUpdateDelete() != -1) {
				isEventDetailsModified = true;
			} else {
				isEventDetailsModified = false;
			}
			close();
		} catch (Exception e) {
			// This block logs under the same tag as editEventForStatusChange.
			Log.i("editEventForStatusChangeException", "editEventForStatusChangeException"+e.getMessage());
		}
		return isEventDetailsModified;
	}

	/**
	 * updateTheCheckInSyncTime() returns boolean
	 * updates the CheckInSynchTime in the Event tbl_Events with the EventID that is obtained as parameter of this method and return the status(true or false) of update
	 */
	public boolean updateTheCheckInSyncTime(long eventID,
			String checkInSyncTime) {
		boolean isCheckInTimeUpdated = false;
		try{
			openForWrite();
			SQLiteStatement statement = database
					.compileStatement("UPDATE tbl_Events SET CheckInSynchDateTime=? WHERE EventID=?");
			// bindString throws on a null time, which the catch logs, and the method returns
			// false.
			statement.bindString(1, checkInSyncTime);
			statement.bindLong(2, eventID);
			// Returns the number of rows changed; as in the other updates, 0 rows still counts as
			// success.
			long status = statement.executeUpdateDelete();
			if (status != -1) {
				isCheckInTimeUpdated = true;
			} else {
				isCheckInTimeUpdated = false;
			}
			close();
		} catch (Exception e) {
			Log.i("updateTheCheckInSyncTimeException", "updateTheCheckInSyncTimeException"+e.getMessage());
		}
		return isCheckInTimeUpdated;
	}

	/*
	 * deleteEvent() returns boolean
	 * deletes the Event from the table tbl_Events with the EventID that is obtained as parameter of this method and return the status(true or false) of deletion
	 */
	public boolean deleteEvent(long eventID) {
		// The database is opened before the try, so a failure to open is not caught here and
		// reaches the caller.
		openForWrite();
		boolean isEventDeleted = false;
		try {
			SQLiteStatement statement = database
					.compileStatement(context
							.getString(R.string.Delete_An_Event));
			// The event ID fills the single placeholder in the Delete_An_Event resource query.
			statement.bindLong(1, eventID);
			if (statement.executeUpdateDelete() != -1) {
				isEventDeleted = true;
			} else {
				isEventDeleted = false;
			}
		} catch (Exception e) {
			Log.i("deleteEventException", "deleteEventException"+e.getMessage());
		}
		close();
		return isEventDeleted;
	}

	/**
	 * Package-private, and binds no parameters: it runs the Delete_All_Event resource statement as
	 * it stands and reports true unless the statement throws or returns -1.
	 */
	boolean deleteAllEvents() {
		openForWrite();
		boolean isEventDeleted = false;
		try {
			SQLiteStatement statement = database
					.compileStatement(context
							.getString(R.string.Delete_All_Event));

			if (statement.executeUpdateDelete() != -1) {
				isEventDeleted = true;
			} else {
				isEventDeleted = false;
			}
		} catch (Exception e) {
			Log.i("deleteAllEventsException", "deleteAllEventsException"+e.getMessage());
		}
		close();
		return isEventDeleted;
	}

	/*
	 * getEventDetails() return the Event details that are obtained
	 * from the table tbl_Events with the EventID which is passed as a
	 * parameter of this method
	 */
	@SuppressLint("LongLogTag") public Events getEventDetails(long eventId) {
		// Created before the query, so when no row matches, this unfilled Events object is
		// returned rather than null.
		Events event = new Events();
		openForRead();
		try {

			// The resource query text ends where the ID is appended. For example, an ID of 42 is
			// added directly after the text as "42".
			Cursor cursor = database.rawQuery(context
					.getString(R.string.Get_An_Event) + eventId, null);
			// With no matching row, moveToFirst returns false and the first getLong throws; the
			// catch logs it and the partly filled event is returned.
			cursor.moveToFirst();
			event.setEventID(cursor.getLong(0));
			event.setEventTypeID(cursor.getLong(1));
			event.setEventName(cursor.getString(2));
			event.setEventStartDate(cursor.getString(3));
			event.setEventEndDate(cursor.getString(4));
			event.setEventLocation(cursor.getString(5));
			event.setEventTypeName(cursor.getString(6));

			// Column 7 holds the session-check flag as 1 or 0; any value other than 1 reads as
			// false.
			long sessionCheckRequired = cursor.getLong(7);
			if (sessionCheckRequired == 1) {
				event.setSessionCheckedRequired(true);
			} else {
				event.setSessionCheckedRequired(false);
			}

			event.setSyncDateTime(cursor.getString(8));
			event.setShortDescription(cursor.getString(9));
			// ParentEventID is read as a number and turned into text, so a stored 12 becomes "12".
			event.setParentEventID(""+cursor.getLong(10));
			event.setEventStatus(cursor.getInt(11));
			event.setCheckInSynchDateTime(cursor.getString(12));
			event.setMemberAttendees(cursor.getInt(13));
			long checkInSignatureRequired = cursor.getLong(14);
			if (checkInSignatureRequired == 1) {
				event.setCheckInSignatureRequired(true);
			} else {
				event.setCheckInSignatureRequired(false);
			}
			long checkOutSignatureRequired = cursor.getLong(15);
			if (checkOutSignatureRequired == 1) {
				event.setCheckOutSignatureRequired(true);
			} else {
				event.setCheckOutSignatureRequired(false);
			}
			long isAutoRegister = cursor.getLong(16);
			if (isAutoRegister == 1) {
				event.setAutoRegister(true);
			} else {
				event.setAutoRegister(false);
			}
			event.setPermissionType(cursor.getInt(17));
			event.setLocalChapterId(cursor.getInt(18));
			cursor.close();
		} catch (Exception e) {
			Log.i("getEventDetailsException", "getEventDetailsException"+e.getMessage());
		}
		close();
		return event;
	}

	/*
	 * getEventsByIsSession() return the All Details of the Events
	 * that are obtained from the table tbl_Events with the
	 * Get_Events_By_IsSession query
	 */
	public ArrayList<Events> getEventsByIsSession() {
		// Filled row by row; if a read fails part way, the rows already read are still returned.
		ArrayList<Events> eventList = new ArrayList<Events>();
		try {
			openForRead();
			Cursor cursor = database.rawQuery(context
					.getString(R.string.Get_Events_By_IsSession), null);
			// The loop runs getCount times from the first row, so an empty result gives an empty
			// list without reading any column.
			int count = cursor.getCount();
			cursor.moveToFirst();
			for (int i = 0; i < count; i++) {
				Events events = new Events();
				events.setEventID(cursor.getLong(0));
				events.setEventTypeID(cursor.getLong(1));
				events.setEventName(cursor.getString(2));
				events.setEventStartDate(cursor.getString(3));
				events.setEventEndDate(cursor.getString(4));
				events.setEventLocation(cursor.getString(5));
				events.setEventTypeName(cursor.getString(6));

				long sessionCheckRequired = cursor.getLong(7);
				if (sessionCheckRequired == 1) {
					events.setSessionCheckedRequired(true);

				} else {
					events.setSessionCheckedRequired(false);

				}

				events.setSyncDateTime(cursor.getString(8));
				events.setShortDescription(cursor.getString(9));
				events.setParentEventID(""+cursor.getLong(10));
				events.setEventStatus(cursor.getInt(11));
				events.setCheckInSynchDateTime(cursor.getString(12));
				events.setMemberAttendees(cursor.getInt(13));
				long checkInSignatureRequired = cursor.getLong(14);
				if (checkInSignatureRequired == 1) {
					events.setCheckInSignatureRequired(true);
				} else {
					events.setCheckInSignatureRequired(false);
				}
				long checkOutSignatureRequired = cursor.getLong(15);
				if (checkOutSignatureRequired == 1) {
					events.setCheckOutSignatureRequired(true);
				} else {
					events.setCheckOutSignatureRequired(false);
				}
				long isAutoRegister = cursor.getLong(16);
				if (isAutoRegister == 1) {
					events.setAutoRegister(true);
				} else {
					events.setAutoRegister(false);
				}
				events.setPermissionType(cursor.getInt(17));
				events.setLocalChapterId(cursor.getInt(18));
				// Moves to the next row before adding the current object; the object is already
				// filled, so the order does no harm.
				cursor.moveToNext();
				eventList.add(events);
			}
			cursor.close();
		} catch (Exception e) {
			Log.i("getEventsByIsSessionException", "getEventsByIsSessionException "+e.getMessage());
		}
		close();
		return eventList;
	}

	/*
	 * getAllEvents() return the List<Events> of all Events
	 * that is obtained from database from the table tbl_Events
	 */
	public ArrayList<Events> getAllEvents() {
		// Used by saveEvent for its duplicate check, so any failure here returns a short or empty
		// list and can let a duplicate insert through.
		ArrayList<Events> eventList = new ArrayList<Events>();
		try {
			openForRead();
			Cursor cursor = database.rawQuery(context
					.getString(R.string.Get_ALL_Events), null);

			// Columns are read by position, so this relies on SELECT * returning the columns in
			// the same order they are bound on insert.
			int count = cursor.getCount();
			cursor.moveToFirst();
			for (int i = 0; i < count; i++) {
				Events events = new Events();
				events.setEventID(cursor.getLong(0));
				events.setEventTypeID(cursor.getLong(1));
				events.setEventName(cursor.getString(2));
				events.setEventStartDate(cursor.getString(3));
				events.setEventEndDate(cursor.getString(4));
				events.setEventLocation(cursor.getString(5));
				events.setEventTypeName(cursor.getString(6));

				long sessionCheckRequired = cursor.getLong(7);
				if (sessionCheckRequired == 1) {
					events.setSessionCheckedRequired(true);

				} else {
					events.setSessionCheckedRequired(false);

				}

				events.setSyncDateTime(cursor.getString(8));
				events.setShortDescription(cursor.getString(9));
				events.setParentEventID(""+cursor.getLong(10));
				events.setEventStatus(cursor.getInt(11));
				events.setCheckInSynchDateTime(cursor.getString(12));
				events.setMemberAttendees(cursor.getInt(13));
				long checkInSignatureRequired = cursor.getLong(14);
				if (checkInSignatureRequired == 1) {
					events.setCheckInSignatureRequired(true);
				} else {
					events.setCheckInSignatureRequired(false);
				}
				long checkOutSignatureRequired = cursor.getLong(15);
				if (checkOutSignatureRequired == 1) {
					events.setCheckOutSignatureRequired(true);
				} else {
					events.setCheckOutSignatureRequired(false);
				}
				long isAutoRegister = cursor.getLong(16);
				if (isAutoRegister == 1) {
					events.setAutoRegister(true);
				} else {
					events.setAutoRegister(false);
				}
				events.setPermissionType(cursor.getInt(17));
				events.setLocalChapterId(cursor.getInt(18));
				cursor.moveToNext();
				eventList.add(events);
			}
			cursor.close();
		} catch (Exception e) {
			Log.i("getAllEventsException", "getAllEventsException "+e.getMessage());
		}
		close();
		return eventList;
	}

	/*
	 * getMainEvents() return the Events without a parent Event; unless the
	 * permissionType is 0 only those of the given local chapters are returned
	 */
	public ArrayList<Events> getMainEvents(int permissionType, String chapterIDS) {
		// Events are sorted by EventStartDate, which is stored as text, so the order is text order
		// of the stored date strings.
		ArrayList<Events> eventList = new ArrayList<Events>();
		try {
			openForRead();
			Cursor cursor = null;
			// Prints the filtered query text to standard output even when permissionType is 0 and
			// the unfiltered query runs instead.
			System.out.println("SELECT * FROM tbl_Events WHERE ParentEventID = 'null' AND PermissionType = " + permissionType + " AND LocalChapterID IN ("+ chapterIDS + " ) ORDER BY EventStartDate");
			// A permissionType of 0 returns every top-level event; any other value limits the
			// result to the given chapters.
			if (permissionType == 0) {
				// Top-level events are those whose ParentEventID holds the text 'null', not an SQL
				// NULL, so rows with a real NULL there do not match.
				cursor = database.rawQuery("SELECT * FROM tbl_Events WHERE ParentEventID = 'null' ORDER BY EventStartDate", null);
			} else {
				// chapterIDS is placed into the IN list as given. For example, "3,8" produces
				// LocalChapterID IN (3,8 ).
				cursor = database.rawQuery("SELECT * FROM tbl_Events WHERE ParentEventID = 'null' AND LocalChapterID IN ("
						+ chapterIDS + " ) ORDER BY EventStartDate", null);
			}

			int count = cursor.getCount();
			cursor.moveToFirst();
			for (int i = 0; i < count; i++) {
				Events events = new Events();
				events.setEventID(cursor.getLong(0));
				events.setEventTypeID(cursor.getLong(1));
				events.setEventName(cursor.getString(2));
				events.setEventStartDate(cursor.getString(3));
				events.setEventEndDate(cursor.getString(4));
				events.setEventLocation(cursor.getString(5));
				events.setEventTypeName(cursor.getString(6));

				long sessionCheckRequired = cursor.getLong(7);

				if (sessionCheckRequired == 1) {
					events.setSessionCheckedRequired(true);

				} else {
					events.setSessionCheckedRequired(false);

				}

				events.setSyncDateTime(cursor.getString(8));
				events.setShortDescription(cursor.getString(9));
				events.setParentEventID(""+cursor.getLong(10));
				events.setEventStatus(cursor.getInt(11));
				events.setCheckInSynchDateTime(cursor.getString(12));
				events.setMemberAttendees(cursor.getInt(13));
				long checkInSignatureRequired = cursor.getLong(14);
				if (checkInSignatureRequired == 1) {
					events.setCheckInSignatureRequired(true);
				} else {
					events.setCheckInSignatureRequired(false);
				}
				long checkOutSignatureRequired = cursor.getLong(15);
				if (checkOutSignatureRequired == 1) {
					events.setCheckOutSignatureRequired(true);
				} else {
					events.setCheckOutSignatureRequired(false);
				}
				long isAutoRegister = cursor.getLong(16);
				if (isAutoRegister == 1) {
					events.setAutoRegister(true);
				} else {
					events.setAutoRegister(false);
				}
				events.setPermissionType(cursor.getInt(17));
				events.setLocalChapterId(cursor.getInt(18));
				cursor.moveToNext();
				eventList.add(events);
			}
			cursor.close();
		} catch (Exception e) {
			Log.i("getMainEventsException", "getMainEventsException "+e.getMessage());
		}
		close();
		return eventList;
	}

	/*
	 * getSubEvents() return the List<Events> as SubEventsList
	 * that is obtained from database from the table tbl_Events for the given EventID
	 */
	public ArrayList<Events> getSubEvents(long parentEventId) {
		// Returns the direct children of one event, sorted by start date and then by name.
		ArrayList<Events> eventList = new ArrayList<Events>();
		try {
			openForRead();
			// The parent ID is joined into the SQL as a number, so it matches rows whose
			// ParentEventID equals that value.
			Cursor cursor = database.rawQuery("SELECT * FROM tbl_Events WHERE ParentEventID="
					+ parentEventId + " ORDER BY EventStartDate,EventName", null);
			int count = cursor.getCount();
			cursor.moveToFirst();
			for (int i = 0; i < count; i++) {
				Events events = new Events();
				events.setEventID(cursor.getLong(0));
				events.setEventTypeID(cursor.getLong(1));
				events.setEventName(cursor.getString(2));
				events.setEventStartDate(cursor.getString(3));
				events.setEventEndDate(cursor.getString(4));
				events.setEventLocation(cursor.getString(5));
				events.setEventTypeName(cursor.getString(6));
				long sessionCheckRequired = cursor.getLong(7);

				if (sessionCheckRequired == 1) {
					events.setSessionCheckedRequired(true);

				} else {
					events.setSessionCheckedRequired(false);

				}

				events.setSyncDateTime(cursor.getString(8));
				events.setShortDescription(cursor.getString(9));
				events.setParentEventID(""+cursor.getLong(10));
				events.setEventStatus(cursor.getInt(11));
				events.setCheckInSynchDateTime(cursor.getString(12));
				events.setMemberAttendees(cursor.getInt(13));
				long checkInSignatureRequired = cursor.getLong(14);
				if (checkInSignatureRequired == 1) {
					events.setCheckInSignatureRequired(true);
				} else {
					events.setCheckInSignatureRequired(false);
				}
				long checkOutSignatureRequired = cursor.getLong(15);
				if (checkOutSignatureRequired == 1) {
					events.setCheckOutSignatureRequired(true);
				} else {
					events.setCheckOutSignatureRequired(false);
				}
				long isAutoRegister = cursor.getLong(16);
				if (isAutoRegister == 1) {
					events.setAutoRegister(true);
				} else {
					events.setAutoRegister(false);
				}
				// Every child read here is marked with the re-sync status "removed" before it is
				// returned.
				events.setReSyncStatus("removed");
				events.setPermissionType(cursor.getInt(17));
				events.setLocalChapterId(cursor.getInt(18));
				cursor.moveToNext();
				eventList.add(events);
			}
			cursor.close();
		} catch (Exception e) {
			Log.i("getSubEventsException", "getSubEventsException "+e.getMessage());
		}
		close();
		return eventList;
	}

	/*
	 * getSubEventCount() return the count of SubEvents for the particular EventID
	 */
	public int getSubEventCount(Events MainEvent) {
		// Stays 0 when the query fails, so a failure looks the same as an event with no children.
		int count = 0;

		openForRead();
		try {
			// Counts the rows of a full SELECT * through getCount instead of asking SQLite for a
			// COUNT.
			Cursor c = database.rawQuery(
					"SELECT * FROM tbl_Events WHERE ParentEventID="
							+ MainEvent.getEventID(), null);
			count = c.getCount();
            c.close();
		} catch (Exception e) {
			Log.i("getSubEventCountException", "getSubEventCountException "+e.getMessage());
		}

		close();
		return count;
	}

	/*
	 * getSubEventIds() returns the SubEvents IDList for the particular EventID from the table tbl_Events
	 */
	public ArrayList<Long> getSubEventIds(Events MainEvent) {
		// Returns the IDs of direct children in the order the query yields them, since this query
		// has no ORDER BY.
		ArrayList<Long> subEventidList = new ArrayList<Long>();
		openForRead();
		Cursor c;
		try {
			c = database
					.rawQuery(
							"SELECT EventID FROM tbl_Events WHERE ParentEventID="
									+ MainEvent.getEventID(), null);
			int count = c.getCount();
			c.moveToFirst();
			for (int i = 0; i < count; i++) {
				subEventidList.add(c.getLong(0));
				c.moveToNext();
			}
			c.close();

		} catch (Exception e) {
			// Unlike the other methods, this one prints the stack trace instead of logging through
			// Log.i.
			e.printStackTrace();
		}
		close();
		return subEventidList;
	}

	/*
	 * getSubEventsIDs() returns the SubEvents IDList  from the table tbl_Events for the particular EventID
	 */
	public ArrayList<Long> getSubEventsIDs(long parentEventId) {
		// Does the same as getSubEventIds but takes a plain ID and sorts the children by
		// EventStartDate.
		ArrayList<Long> eventList = new ArrayList<Long>();
		try {
			openForRead();
			Cursor c = database
					.rawQuery(
							"SELECT EventID FROM tbl_Events WHERE ParentEventID="
									+ parentEventId
									+ " ORDER BY EventStartDate", null);
			int count = c.getCount();
			c.moveToFirst();
			for (int i = 0; i < count; i++) {
				eventList.add(c.getLong(0));
				c.moveToNext();
			}
			c.close();
		} catch (Exception e) {
			Log.i("getSubEventsIDListException", "getSubEventsIDListException "+e.getMessage());
		}
		close();
		return eventList;
	}

	/*
	 * getSubEventsForEvent() returns the direct SubEvents of the given EventID and
	 * sets the CheckInSynchDateTime of all its SubEvents, walking the levels recursively
	 */
	public ArrayList<Events> getSubEventsForEvent(long EventId, String CheckInSynchDateTime) {
		// Only direct children are added to the list; deeper levels are updated but their lists
		// are thrown away.
		ArrayList<Events> subEventList = new ArrayList<Events>();
		try {
			openForRead();
			// Only the three columns the Events constructor needs are selected, and they are
			// looked up by name.
			Cursor cursor = database.rawQuery("SELECT EventID,EventName,ParentEventID FROM tbl_Events WHERE ParentEventID="+ EventId + " ORDER BY EventStartDate", null);
			int count = cursor.getCount();
			cursor.moveToFirst();

			for (int i = 0; i < count; i++) {

				Events subEvent = new Events(cursor.getLong(cursor.getColumnIndex("EventID")), cursor.getString(cursor.getColumnIndex("EventName")), cursor.getString(cursor.getColumnIndex("ParentEventID")));
				long subEventId = cursor.getLong(0);
				subEventList.add(subEvent);

				// A new instance is made for each child to carry out the update and the next level
				// of the walk.
				eventDAL = new EventDAL(context);

				// The update runs before the descent. For example, if event 1 has child 2 and
				// child 2 has child 3, the result is [2], and events 2 and 3 both get the new
				// time.
				eventDAL.updateTheCheckInSyncTime(subEventId, CheckInSynchDateTime);

				// The walk stops only at a level with no children, so it relies on parent links
				// never forming a cycle.
				eventDAL.getSubEventsForEvent(subEventId, CheckInSynchDateTime);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			Log.i("getSubEventsForEventId", "getSubEventsForEventId "+e.getMessage());
		}
		close();
		return subEventList;
	}

	/**
	 * Returns the direct children of one event as ID, name and parent ID, sorted by start date,
	 * without writing anything.
	 */
	public ArrayList<Events> getSubEventsForEventId(long EventId) {
		ArrayList<Events> subEventList = new ArrayList<Events>();
		try {
			openForRead();
			Cursor cursor = database.rawQuery("SELECT EventID,EventName,ParentEventID FROM tbl_Events WHERE ParentEventID="
					+ EventId + " ORDER BY EventStartDate", null);
			int count = cursor.getCount();
			cursor.moveToFirst();

			for (int i = 0; i < count; i++) {

				Events subEvent = new Events(cursor.getLong(cursor.getColumnIndex("EventID")), cursor.getString(cursor.getColumnIndex("EventName")), cursor.getString(cursor.getColumnIndex("ParentEventID")));
				cursor.getLong(0);
				subEventList.add(subEvent);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			Log.i("getSubEventsForEventId", "getSubEventsForEventId "+e.getMessage());
		}
		close();
		return subEventList;
	}

	/**
	 * Stores the writable handle in the shared field that the calling method then uses.
	 */
	private void openForWrite() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	/**
	 * getReadableDatabase normally returns a database that can also be written, opening it
	 * read-only only when a writable one cannot be had.
	 */
	private void openForRead() throws SQLException {
		database = dbHelper.getReadableDatabase();
	}

	/**
	 * Any error from closing the helper is ignored, so the methods that call this never fail on
	 * close.
	 */
	private void close() {
		try {
			dbHelper.close();
		} catch (Exception e) {

		}
	}
}
