/*
 * Reads and writes rows of tbl_Checkin: the check-in methods handle rows with CheckInType 1 and
 * the check-out methods handle rows with CheckInType 2. Public methods open the database through
 * the helper held by the application object, run one statement or query, and close the helper
 * again. The database field is therefore only meaningful between an open and the next close.
 * Domain objects are mapped by position, with ten bound parameters on insert and cursor columns 0
 * to 9 on read, in the same order. Exceptions caught inside the try blocks are logged and become
 * false, null, a partial list or a zero count.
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
import com.app.clmandroid.domain.CheckIn;
import com.app.clmandroid.ui.MainClass;
import com.app.clmandroid.ui.R;

import java.util.ArrayList;

public class CheckInDAL {

	/**
	 * The helper is taken from the application object rather than created here, so every DAL built
	 * from the same application shares it, and close() acts on that shared object.
	 */
	private ClmAndroidDb dbHelper;
	private Context context;
	/**
	 * Reassigned by openForWrite or openForRead at the start of each operation and not cleared by
	 * close(), so it must not be used outside an open/close pair.
	 */
	private SQLiteDatabase database;
	private MainClass mainClass;

	public CheckInDAL(Context context) {
		super();
		this.context = context;
		// The application context must be a MainClass, otherwise this cast throws
		// ClassCastException and the DAL cannot be built.
		mainClass = (MainClass) this.context.getApplicationContext();
		if (dbHelper != null)
			dbHelper.close();
		dbHelper = mainClass.getClmAndroidDb();
	}

	/**
	 * Inserts one row and returns true only when SQLite reports a new row id. An exception from
	 * openForWrite is thrown before the try, so it reaches the caller.
	 */
	public boolean SaveCheckIn(CheckIn checkIn) {
		boolean isInsert = false;
		openForWrite();
		try {

			SQLiteStatement statement = database
					.compileStatement(context
							.getString(R.string.Insert_Into_Checkin));
			statement.bindLong(1, checkIn.getEventID());
			statement.bindLong(2, checkIn.getPersonID());
			statement.bindString(3, checkIn.getCheckInDateTime());
			statement.bindString(4, checkIn.getCheckInSignatureImage());
			// The boolean is stored as 1 or 0; the readers below turn only 1 back into true.
			if (checkIn.isSynched())
				statement.bindLong(5, 1);
			else
				statement.bindLong(5, 0);
			statement.bindString(6, checkIn.getModifiedDate());
			statement.bindLong(7, checkIn.getModifiedBy());
			statement.bindLong(8, checkIn.getCheckInSource());
			statement.bindLong(9, checkIn.getType());
			statement.bindString(10, checkIn.getIsNewRegistration());
			// executeInsert returns the new rowid, or -1 when the insert fails without throwing,
			// so only -1 maps to false.
			long id = statement.executeInsert();
			if (id != -1)
				isInsert = true;
		} catch (Exception e) {
			Log.w("Save Check-in Exception", e.getMessage());
		}
		close();
		return isInsert;
	}

	/**
	 * Resets a person flag to 0 for the whole event, then inserts each row and sets the flag to 2
	 * for that row's person. The event id is taken from the first element, so all elements are
	 * expected to belong to one event.
	 */
	public boolean saveCheckInList(ArrayList<CheckIn> chekInList) {
		boolean isInsert = false;
		PersonDAL pdal=new PersonDAL(context);
		// An empty list throws IndexOutOfBoundsException here, outside the try, so it reaches the
		// caller before anything is written.
		pdal.EditIsCheckInList(0, chekInList.get(0).getEventID());
		openForWrite();
		try {
			for (int i = 0; i < chekInList.size(); i++) {
				// Each row gets its own transaction, so rows committed before a later exception
				// stay in the table even though the method then returns false.
				database.beginTransaction();
				CheckIn checkIn = chekInList.get(i);
				SQLiteStatement statement = database
						.compileStatement(context
								.getString(R.string.Insert_Into_Checkin));
				statement.bindLong(1, checkIn.getEventID());
				statement.bindLong(2, checkIn.getPersonID());
				statement.bindString(3, checkIn.getCheckInDateTime());
				statement.bindString(4, checkIn.getCheckInSignatureImage());
				if (checkIn.isSynched())
					statement.bindLong(5, 1);
				else
					statement.bindLong(5, 0);
				statement.bindString(6, checkIn.getModifiedDate());
				statement.bindLong(7, checkIn.getModifiedBy());
				statement.bindLong(8, checkIn.getCheckInSource());
				statement.bindLong(9, checkIn.getType());
				statement.bindString(10, checkIn.getIsNewRegistration());
				// The returned row id is not checked, so a -1 result does not stop the loop or
				// change the result.
				statement.executeInsert();
				database.setTransactionSuccessful();
				database.endTransaction();

				// The person flag is updated only after this row's transaction has ended.
				PersonDAL personDAL = new PersonDAL(context);
				personDAL.EditIsCheckIn(2,
						checkIn.getPersonID(), checkIn.getEventID());
			}
			// Reached only if every iteration finished without throwing.
			isInsert = true;
		} catch (Exception e) {
			Log.w("Event Insertion Exception", e.getMessage());
			database.endTransaction();
		}
		close();
		return isInsert;
	}
	
	/**
	 * Same flow as saveCheckInList, but it resets and sets the check-out flags through
	 * EditIsCheckOutList and EditIsCheckOut.
	 */
	public boolean saveCheckOutList(ArrayList<CheckIn> chekInList) {
		boolean isInsert = false;
		PersonDAL pdal=new PersonDAL(context);
		pdal.EditIsCheckOutList(0, chekInList.get(0).getEventID());
		openForWrite();
		try {
			for (int i = 0; i < chekInList.size(); i++) {
				database.beginTransaction();
				CheckIn checkIn = chekInList.get(i);
				SQLiteStatement statement = database
						.compileStatement(context
								.getString(R.string.Insert_Into_Checkin));
				statement.bindLong(1, checkIn.getEventID());
				statement.bindLong(2, checkIn.getPersonID());
				statement.bindString(3, checkIn.getCheckInDateTime());
				statement.bindString(4, checkIn.getCheckInSignatureImage());
				if (checkIn.isSynched())
					statement.bindLong(5, 1);
				else
					statement.bindLong(5, 0);
				statement.bindString(6, checkIn.getModifiedDate());
				statement.bindLong(7, checkIn.getModifiedBy());
				statement.bindLong(8, checkIn.getCheckInSource());
				statement.bindLong(9, checkIn.getType());
				statement.bindString(10, checkIn.getIsNewRegistration());
				statement.executeInsert();
				database.setTransactionSuccessful();
				database.endTransaction();

				PersonDAL personDAL = new PersonDAL(context);
				personDAL.EditIsCheckOut(2,
						checkIn.getPersonID(), checkIn.getEventID());
			}
			isInsert = true;
		} catch (Exception e) {
			Log.w("Event Insertion Exception", e.getMessage());
			database.endTransaction();
		}
		close();
		return isInsert;
	}

	/**
	 * Deletes only the check-in row (type 1) of one person at one event; any check-out row is left
	 * in place.
	 */
	public boolean deleteCheckInByEventAndPerson(long eventId, long personId) {
		boolean isDeleted = false;
		try {
			openForWrite();
			SQLiteStatement statement = database
					.compileStatement("DELETE FROM tbl_Checkin WHERE EventID=? AND PersonID=? AND CheckInType=?");
			statement.bindLong(1, eventId);
			statement.bindLong(2, personId);
			statement.bindLong(3, 1);
			// executeUpdateDelete returns the number of rows affected, so a delete that matches
			// nothing still yields true. False means an exception was caught.
			long id = statement.executeUpdateDelete();
			if (id != -1)
				isDeleted = true;

			Log.w("delete CheckIn By EventAndPerson ", "isDeletedCheckIn"
					+ Boolean.toString(isDeleted));
		} catch (Exception e) {
			Log.w("delete CheckIn By EventAndPerson Exception", e.getMessage());
		}
		close();
		return isDeleted;
	}
	
	
	/**
	 * Type 2 counterpart of deleteCheckInByEventAndPerson, with the same true-on-zero-rows result.
	 */
	public boolean deleteCheckOutByEventAndPerson(long eventId, long personId) {
		boolean isDeleted = false;
		try {
			openForWrite();
			SQLiteStatement statement = database
					.compileStatement("DELETE FROM tbl_Checkin WHERE EventID=? AND PersonID=? AND CheckInType=?");
			statement.bindLong(1, eventId);
			statement.bindLong(2, personId);
			statement.bindLong(3, 2);
			long id = statement.executeUpdateDelete();
			if (id != -1)
				isDeleted = true;

			Log.w("delete CheckIn By EventAndPerson ", "isDeletedCheckIn"
					+ Boolean.toString(isDeleted));
		} catch (Exception e) {
			Log.w("delete CheckIn By EventAndPerson Exception", e.getMessage());
		}
		close();
		return isDeleted;
	}

	/**
	 * Removes all type 1 rows of the event and keeps its type 2 rows.
	 */
	public boolean deleteCheckInByEvent(long eventId) {
		boolean isDeleted = false;
		try {
			openForWrite();
			SQLiteStatement statement = database
					.compileStatement("DELETE FROM tbl_Checkin WHERE EventID = ? AND CheckInType=1");
			statement.bindLong(1, eventId);
			long id = statement.executeUpdateDelete();
			if (id != -1)
				isDeleted = true;
		} catch (Exception e) {
			Log.w("delete CheckIn ByEvent Exception", e.getMessage());
		}
		close();
		return isDeleted;
	}

	/**
	 * Removes all type 2 rows of the event and keeps its type 1 rows.
	 */
	public boolean deleteCheckOutByEvent(long eventId) {
		boolean isDeleted = false;
		try {

			openForWrite();
			SQLiteStatement statement = database
					.compileStatement("DELETE FROM tbl_Checkin WHERE EventID=? AND CheckInType=2");
			statement.bindLong(1, eventId);
			long id = statement.executeUpdateDelete();
			if (id != -1)
				isDeleted = true;
		} catch (Exception e) {
			Log.w("delete CheckIn ByEvent Exception", e.getMessage());
		}
		close();
		return isDeleted;
	}

	/**
	 * Returns the first matching type 1 row, or null when no row matches or the query throws.
	 */
	public CheckIn getCheckInByEventAndPerson(long eventId, long personId) {
		CheckIn cin = null;
		openForRead();
		try {
			Cursor cur = database
					.rawQuery(
							"SELECT * FROM tbl_Checkin WHERE EventID="
									+ eventId + " AND PersonID=" + personId
									+ " AND CheckInType=1", null);
			if (cur.getCount() > 0) {
				cur.moveToFirst();
				cin = new CheckIn();
				cin.setEventID(cur.getLong(0));
				cin.setPersonID(cur.getLong(1));
				cin.setCheckInDateTime(cur.getString(2));
				cin.setCheckInSignatureImage(cur.getString(3));
				// Only a stored 1 becomes true; for example, 0 or 4 both map to false.
				long isSynch = cur.getLong(4);
				if (isSynch == 1)
					cin.setSynched(true);
				else
					cin.setSynched(false);
				cin.setModifiedDate(cur.getString(5));
				cin.setModifiedBy(cur.getLong(6));
				cin.setCheckInSource(cur.getInt(7));
				cin.setType(cur.getInt(8));
				cin.setIsNewRegistration(cur.getString(9));
			}
			cur.close();
		} catch (Exception e) {
			Log.w("getCheckInByEventAndPersonException",
					"getCheckInByEventAndPersonException " + e.getMessage());
		}
		close();
		return cin;
	}

	/**
	 * Type 2 counterpart of getCheckInByEventAndPerson, also returning null when nothing matches.
	 */
	public CheckIn getCheckOutByEventAndPerson(long eventId, long personId) {
		CheckIn cin = null;
		openForRead();
		try {
			Cursor cur = database
					.rawQuery(
							"SELECT * FROM tbl_Checkin WHERE EventID="
									+ eventId + " AND PersonID=" + personId
									+ " AND CheckInType=2", null);
			if (cur.getCount() > 0) {
				cur.moveToFirst();
				cin = new CheckIn();
				cin.setEventID(cur.getLong(0));
				cin.setPersonID(cur.getLong(1));
				cin.setCheckInDateTime(cur.getString(2));
				cin.setCheckInSignatureImage(cur.getString(3));
				long isSynch = cur.getLong(4);
				if (isSynch == 1)
					cin.setSynched(true);
				else
					cin.setSynched(false);
				cin.setModifiedDate(cur.getString(5));
				cin.setModifiedBy(cur.getLong(6));
				cin.setCheckInSource(cur.getInt(7));
				cin.setType(cur.getInt(8));
				cin.setIsNewRegistration(cur.getString(9));
			}
			cur.close();
		} catch (Exception e) {
			Log.w("getCheckInByEventAndPersonException",
					"getCheckInByEventAndPersonException " + e.getMessage());
		}
		close();
		return cin;
	}

	/**
	 * Marks one row as synched (IsSynched = 1) and stamps ModifiedDate with the given text. The
	 * row is chosen by event, person and the checkIn's own type, so the same call serves check-ins
	 * and check-outs.
	 */
	public boolean EditCheckIn(CheckIn checkIn, String dateTime) {
		boolean isEdit = false;
		try {
			openForWrite();
			SQLiteStatement statement = database
					.compileStatement("UPDATE tbl_Checkin SET IsSynched=?,ModifiedDate=?  WHERE EventID=? AND PersonID=? AND CheckInType=?");
			statement.bindLong(1, 1);
			statement.bindString(2, dateTime);
			statement.bindLong(3, checkIn.getEventID());
			statement.bindLong(4, checkIn.getPersonID());
			statement.bindLong(5, checkIn.getType());
			long id = statement.executeUpdateDelete();
			if (id != -1)
				isEdit = true;
			close();
		} catch (Exception e) {
			Log.w("EditCheckIn Exception", "GetallNotSynchCheckInException "
					+ e.getMessage());
		}
		return isEdit;
	}

	/**
	 * Lists the type 1 rows with CheckInSource 1 that are still to be sent, meaning IsSynched is 0
	 * or 4. All of them come back with synched false.
	 */
	public ArrayList<CheckIn> GetAllNotSynchCheckIn(long eventId) {
		ArrayList<CheckIn> checkInList = new ArrayList<CheckIn>();
		openForRead();
		try {
			Cursor cur = database
					.rawQuery(
							"SELECT * FROM tbl_Checkin WHERE EventId="
									+ eventId
									+ " AND CheckInSource=1 AND CheckInType=1 AND (IsSynched=0 OR IsSynched=4)",
							null);

			int noOfCheckIn = cur.getCount();
			cur.moveToFirst();
			// The loop is bounded by the count taken before reading, and each object is filled
			// before moveToNext, so the cursor never needs the return value of a move.
			for (int i = 0; i < noOfCheckIn; i++) {
				CheckIn checkIn = new CheckIn();
				checkIn.setEventID(cur.getLong(0));
				checkIn.setPersonID(cur.getLong(1));
				checkIn.setCheckInDateTime(cur.getString(2));
				checkIn.setCheckInSignatureImage(cur.getString(3));
				long isSynch = cur.getLong(4);
				if (isSynch == 1)
					checkIn.setSynched(true);
				else
					checkIn.setSynched(false);
				checkIn.setModifiedDate(cur.getString(5));
				checkIn.setModifiedBy(cur.getLong(6));
				checkIn.setCheckInSource(cur.getInt(7));
				checkIn.setType(cur.getInt(8));
				checkIn.setIsNewRegistration(cur.getString(9));

				cur.moveToNext();

				checkInList.add(checkIn);
			}
			cur.close();
		} catch (Exception e) {
			Log.w("GetallNotSynchCheckInException",
					"GetallNotSynchCheckInException " + e.getMessage());
		}
		close();
		return checkInList;
	}

	/**
	 * Returns every type 1 row of the event whatever its IsSynched value or source.
	 */
	@SuppressLint("LongLogTag")
	public ArrayList<CheckIn> GetAllSynchCheckIn(long eventId) {
		ArrayList<CheckIn> checkInList = new ArrayList<CheckIn>();
		openForRead();
		try {
			Cursor cur = database.rawQuery(
					"SELECT * FROM tbl_Checkin WHERE EventId=" + eventId
							+ " AND CheckInType=1 ", null);
			int noOfCheckIn = cur.getCount();
			cur.moveToFirst();
			for (int i = 0; i < noOfCheckIn; i++) {
				CheckIn checkIn = new CheckIn();
				checkIn.setEventID(cur.getLong(0));
				checkIn.setPersonID(cur.getLong(1));
				checkIn.setCheckInDateTime(cur.getString(2));
				checkIn.setCheckInSignatureImage(cur.getString(3));
				long isSynch = cur.getLong(4);
				if (isSynch == 1)
					checkIn.setSynched(true);
				else
					checkIn.setSynched(false);
				checkIn.setModifiedDate(cur.getString(5));
				checkIn.setModifiedBy(cur.getLong(6));
				checkIn.setCheckInSource(cur.getInt(7));
				checkIn.setType(cur.getInt(8));
				checkIn.setIsNewRegistration(cur.getString(9));

				cur.moveToNext();

				checkInList.add(checkIn);
			}
			cur.close();
		} catch (Exception e) {
			Log.w("GetallSynchCheckInException",
					"GetallNotSynchCheckInException " + e.getMessage());
		}
		close();
		return checkInList;
	}

	/**
	 * Type 2 counterpart of GetAllNotSynchCheckIn, with the same source and IsSynched filter.
	 */
	public ArrayList<CheckIn> GetAllNotSynchCheckOut(long eventId) {
		ArrayList<CheckIn> checkOutList = new ArrayList<CheckIn>();
		openForRead();
		try {
			Cursor cur = database
					.rawQuery(
							"SELECT * FROM tbl_Checkin WHERE EventId="
									+ eventId
									+ " AND CheckInSource=1 AND CheckInType=2 AND (IsSynched=0 OR IsSynched=4)",
							null);
			int noOfCheckIn = cur.getCount();
			cur.moveToFirst();
			for (int i = 0; i < noOfCheckIn; i++) {
				CheckIn checkIn = new CheckIn();
				checkIn.setEventID(cur.getLong(0));
				checkIn.setPersonID(cur.getLong(1));
				checkIn.setCheckInDateTime(cur.getString(2));
				checkIn.setCheckInSignatureImage(cur.getString(3));
				long isSynch = cur.getLong(4);
				if (isSynch == 1)
					checkIn.setSynched(true);
				else
					checkIn.setSynched(false);
				checkIn.setModifiedDate(cur.getString(5));
				checkIn.setModifiedBy(cur.getLong(6));
				checkIn.setCheckInSource(cur.getInt(7));
				checkIn.setType(cur.getInt(8));
				checkIn.setIsNewRegistration(cur.getString(9));

				cur.moveToNext();

				checkOutList.add(checkIn);
			}
			cur.close();
		} catch (Exception e) {
			Log.w("GetallNotSynchCheckInException",
					"GetallNotSynchCheckInException " + e.getMessage());
		}
		close();
		return checkOutList;
	}

	/**
	 * Counts rows of both types whose IsSynched is exactly 0. Rows holding 4 are not counted here,
	 * although the list readers treat them as unsent.
	 */
	public int getNotSyncedCheckInCountByEvents(long eventId) {
		int noOfCheckIn = 0;
		openForRead();
		try {
			Cursor cur = database.rawQuery(
					"SELECT * FROM tbl_Checkin WHERE EventId=" + eventId
							+ " AND IsSynched=0", null);
			noOfCheckIn = cur.getCount();
			cur.close();
		} catch (Exception e) {
			Log.w("getNotSyncedCheckInCountByEventsException",
					"getNotSyncedCheckInCountByEventsException "
							+ e.getMessage());
		}
		close();
		return noOfCheckIn;
	}

	/**
	 * Counts type 1 rows of the event; returns 0 when the query throws.
	 */
	public int getCheckInCountByEvents(long eventId) {
		int noOfCheckIn = 0;
		openForRead();
		try {
			Cursor cur = database.rawQuery(
					"SELECT * FROM tbl_Checkin WHERE EventId=" + eventId
							+ " AND CheckInType=1", null);
			noOfCheckIn = cur.getCount();
			cur.close();
		} catch (Exception e) {
			Log.w("getCheckInCountByEventsException",
					"getCheckInCountByEventsException " + e.getMessage());
		}
		close();
		return noOfCheckIn;
	}
	
	/**
	 * Runs the same query as getCheckInCountByEvents and gives the same count.
	 */
	public int getCheckInCountByEvent(long eventId) {
		int noOfCheckIn = 0;
		openForRead();
		try {
			Cursor cur = database.rawQuery(
					"SELECT * FROM tbl_Checkin WHERE EventId=" + eventId
							+ " AND CheckInType=1", null);
			noOfCheckIn = cur.getCount();
			cur.close();
		} catch (Exception e) {
			Log.w("getCheckInCountByEventException",
					"getCheckInCountByEventException " + e.getMessage());
		}
		close();
		return noOfCheckIn;
	}
	
	/**
	 * Counts type 2 rows of the event; returns 0 when the query throws.
	 */
	public int getCheckOutCountByEvent(long eventId) {
		int noOfCheckIn = 0;
		openForRead();
		try {
			Cursor cur = database.rawQuery(
					"SELECT * FROM tbl_Checkin WHERE EventId=" + eventId
							+ " AND CheckInType=2", null);
			noOfCheckIn = cur.getCount();
			cur.close();
		} catch (Exception e) {
			Log.w("getCheckInCountByEventException",
					"getCheckInCountByEventException " + e.getMessage());
		}
		close();
		return noOfCheckIn;
	}

	/**
	 * Same query as getNotSyncedCheckInCountByEvents: both types, IsSynched = 0 only.
	 */
	public int getUnsyncedCheckInCheckoutCountByEvent(long eventId) {

		int noOfCheckInCheckOut = 0;
		openForRead();
		try {
			Cursor cur = database.rawQuery(
					"SELECT * FROM tbl_Checkin WHERE EventId=" + eventId
							+ " AND IsSynched=0", null);
			noOfCheckInCheckOut = cur.getCount();
			cur.close();
		} catch (Exception e) {
			Log.w("Checkincheckout_count", "getCheckInCheckoutCountByEvent "
					+ e.getMessage());
		}
		close();
		return noOfCheckInCheckOut;
	}

	/**
	 * Overwrites the database field, so an operation must call this or openForRead before touching
	 * it.
	 */
	private void openForWrite() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	private void openForRead() throws SQLException {
		database = dbHelper.getReadableDatabase();
	}

	/**
	 * Exceptions from closing are swallowed so that a failed close never changes a method's
	 * result.
	 */
	private void close() {
		try {
			dbHelper.close();
		} catch (Exception e) {

		}
	}
}
