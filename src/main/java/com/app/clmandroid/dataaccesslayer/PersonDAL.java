/*
 * Reads and writes person rows of the tbl_Person table through the database helper that the
 * application object supplies. Every public method follows the same cycle: openForWrite or
 * openForRead stores a database handle in the database field, one or more statements run, and
 * close() shuts the helper down before returning. Because the handle lives in a field and the
 * helper is closed at the end of each call, methods must not be nested or called from several
 * threads on one instance. Reads map each row into a Person by column position 0 to 13, so the
 * SELECT * column order must match the insert binding order.
 */
package com.app.clmandroid.dataaccesslayer;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.app.clmandroid.databasecreator.ClmAndroidDb;
import com.app.clmandroid.domain.Events;
import com.app.clmandroid.domain.Person;
import com.app.clmandroid.ui.MainClass;
import com.app.clmandroid.ui.R;

import java.util.ArrayList;
import java.util.HashMap;

public class PersonDAL {
	private MainClass mainClass;
	private Context context;
	/**
	 * Reassigned by openForWrite or openForRead at the start of every public method; it is not
	 * valid after close() runs.
	 */
	private SQLiteDatabase database;
	/**
	 * Taken from the application object in the constructor; every method opens and closes the
	 * database through it.
	 */
	private ClmAndroidDb dbHelper;

	/**
	 * The application context must be a MainClass, otherwise the cast throws ClassCastException
	 * and no instance is built.
	 */
	public PersonDAL(Context _context) {
		this.context = _context;
		mainClass = (MainClass) this.context.getApplicationContext();
		if (dbHelper != null) {
			dbHelper.close();
		}
		dbHelper = mainClass.getClmAndroidDb();
	}

	/**
	 * Inserts every person in the list inside one transaction, so either all rows are stored or
	 * none are. openForWrite runs before the try, so a failure to open the database reaches the
	 * caller as an exception instead of a false result. An empty list commits an empty transaction
	 * and returns true.
	 */
	public boolean SavePerson(ArrayList<Person> personList) {
		boolean successInsert = false;
		SQLiteStatement statement;
		Person person;
		openForWrite();
		database.beginTransaction();
		try {
			for (int i = 0; i < personList.size(); i++) {
				person = personList.get(i);
				// The insert SQL comes from a string resource and is compiled again for each row;
				// it must take 14 positional parameters in the order bound below.
				statement = database.compileStatement(context
						.getString(R.string.Insert_Into_Person));
				// Parameter order: PersonID, EventID, salutation, first name, last name, position,
				// company, sync time, phone, alias, email, then the check-in, check-out and
				// new-registration flags. The read methods expect the same order in columns 0 to
				// 13.
				statement.bindLong(1, person.getPersonID());
				statement.bindLong(2, person.getEventID());
				statement.bindString(3, person.getPersonSalutation());
				statement.bindString(4, person.getFirstName());
				statement.bindString(5, person.getLastName());
				statement.bindString(6, person.getPosition());
				statement.bindString(7, person.getCompanyName());
				statement.bindString(8, person.getSynchDateTime());
				statement.bindString(9, person.getPhone());
				statement.bindString(10, person.getAlias());
				statement.bindString(11, person.getEmail());
				statement.bindLong(12, person.getIsCheckIn());
				statement.bindLong(13, person.getIsCheckOut());
				statement.bindLong(14, person.getIsNewRegistration());
				statement.executeInsert();
			}
			// Reached only after every row inserted; if any bind or insert throws, this mark is
			// skipped and endTransaction rolls back the rows already inserted in this call.
			database.setTransactionSuccessful();
			successInsert = true;
		} catch (Exception ex) {
			Log.w("SavePersonException", "SavePersonException"
					+ ex.getMessage());
			successInsert = false;
		} finally {
			// Runs on success and failure alike, so the transaction is always ended before the
			// helper is closed below.
			this.database.endTransaction();
		}
		close();
		return successInsert;
	}

	/**
	 * Single-row form of the list insert above, with the same parameter order and the same
	 * commit-or-roll-back behaviour for the one row.
	 */
	public boolean SavePerson(Person person) {
		boolean successInsert = false;
		openForWrite();
		database.beginTransaction();
		SQLiteStatement statement;
		try {
			statement = database.compileStatement(context
					.getString(R.string.Insert_Into_Person));
			statement.bindLong(1, person.getPersonID());
			statement.bindLong(2, person.getEventID());
			statement.bindString(3, person.getPersonSalutation());
			statement.bindString(4, person.getFirstName());
			statement.bindString(5, person.getLastName());
			statement.bindString(6, person.getPosition());
			statement.bindString(7, person.getCompanyName());
			statement.bindString(8, person.getSynchDateTime());
			statement.bindString(9, person.getPhone());
			statement.bindString(10, person.getAlias());
			statement.bindString(11, person.getEmail());
			statement.bindLong(12, person.getIsCheckIn());
			statement.bindLong(13, person.getIsCheckOut());
			statement.bindLong(14, person.getIsNewRegistration());
			statement.executeInsert();
			database.setTransactionSuccessful();
			successInsert = true;
		} catch (Exception ex) {
			Log.w("SavePersonException", "SavePersonException"
					+ ex.getMessage());
			successInsert = false;
		} finally {
			this.database.endTransaction();
		}
		close();
		return successInsert;
	}

	/**
	 * Sets the IsCheckIn flag of the one row matching both PersonID and EventID. Returns true
	 * whenever the update runs, including when no row matches, and false when an exception is
	 * caught.
	 */
	public boolean EditIsCheckIn(int isCheckIn, long personID, long eventID) {
		boolean status = false;
		try {
			openForWrite();
			SQLiteStatement statement = database
					.compileStatement("UPDATE tbl_Person SET IsCheckIn=?"
							+ " WHERE PersonID=? AND EventID=?");
			statement.bindLong(1, isCheckIn);
			statement.bindLong(2, personID);
			statement.bindLong(3, eventID);

			// executeUpdateDelete returns the number of affected rows, so a count of 0 still
			// passes this test; callers cannot use the result to tell a missing person from an
			// updated one.
			if (statement.executeUpdateDelete() != -1) {
				status = true;
			} else {
				status = false;
			}
			close();
		} catch (Exception ex) {
			Log.w("EditIsCheckInException",
					"EditIsCheckInException" + ex.getMessage());
			status = false;
		}
		return status;
	}

	/**
	 * Same pattern as EditIsCheckIn, but writes the IsCheckOut column for the row matching
	 * PersonID and EventID.
	 */
	public boolean EditIsCheckOut(int isCheckOut, long personID, long eventID) {
		boolean status = false;
		try {
			openForWrite();
			SQLiteStatement statement = database
					.compileStatement("UPDATE tbl_Person SET IsCheckOut=?"
							+ " WHERE PersonID=? AND EventID=?");
			statement.bindLong(1, isCheckOut);
			statement.bindLong(2, personID);
			statement.bindLong(3, eventID);

			if (statement.executeUpdateDelete() != -1) {
				status = true;
			} else {
				status = false;
			}
			close();
		} catch (Exception ex) {
			Log.w("EditIsCheckInException",
					"EditIsCheckInException" + ex.getMessage());
			status = false;
		}
		return status;
	}

	/**
	 * Sets IsCheckIn to the given value on every person of the event at once, for example status 0
	 * with eventID 7 updates all rows whose EventID is 7.
	 */
	public boolean EditIsCheckInList(int status, long eventID) {
		boolean successEdit = false;
		try {
			openForWrite();
			SQLiteStatement sqLiteStatement = database
					.compileStatement("UPDATE tbl_Person SET IsCheckIn=?"
							+ " WHERE EventID=?");
			sqLiteStatement.bindLong(1, status);
			sqLiteStatement.bindLong(2, eventID);
			if (sqLiteStatement.executeUpdateDelete() != -1) {
				successEdit = true;
			} else {
				successEdit = false;
			}
			close();
		} catch (Exception ex) {
			Log.w("EditIsCheckInList",
					"EditIsCheckInList" + ex.getMessage());
			successEdit = false;
		}
		return successEdit;
	}

	/**
	 * Bulk counterpart for IsCheckOut: writes the value to all persons of the given event.
	 */
	public boolean EditIsCheckOutList(int status, long eventID) {
		boolean successEdit = false;
		try {
			openForWrite();
			SQLiteStatement sqLiteStatement = database
					.compileStatement("UPDATE tbl_Person SET IsCheckOut=?"
							+ " WHERE EventID=?");
			sqLiteStatement.bindLong(1, status);
			sqLiteStatement.bindLong(2, eventID);
			if (sqLiteStatement.executeUpdateDelete() != -1) {
				successEdit = true;
			} else {
				successEdit = false;
			}
			close();
		} catch (Exception ex) {
			Log.w("EditIsCheckInList",
					"EditIsCheckInList" + ex.getMessage());
			successEdit = false;
		}
		return successEdit;
	}

	/**
	 * Writes the NewRegistration column. Unlike the check-in editors, the arguments come as
	 * eventID then personID, and they are bound in that same order to match the WHERE clause.
	 */
	public boolean EditPersonStatus(int isNewRegistration, long eventID,long personID) {
		boolean status = false;
		try {
			openForWrite();
			SQLiteStatement statement = database.compileStatement("UPDATE tbl_Person SET NewRegistration=?"+ " WHERE EventID=? AND PersonID=?");
			
			statement.bindLong(1, isNewRegistration);
			statement.bindLong(2,eventID);	
			statement.bindLong(3,personID);
			if (statement.executeUpdateDelete() != -1) {
				status = true;
			} else {
				status = false;
			}
			close();
		} catch (Exception ex) {
			Log.w("EditIsCheckInList",
					"EditIsCheckInList" + ex.getMessage());
			status = false;
		}
		return status;
	}

	/**
	 * Deletes the row identified by the person's own PersonID and EventID; the resource SQL takes
	 * PersonID first and EventID second.
	 */
	public boolean DeletePersonByPersonAndEvent(Events events, Person person) {
		boolean successDelete = false;
		openForWrite();
		SQLiteStatement sqLiteStatement;
		try {
			sqLiteStatement = database
					.compileStatement(context
							.getString(R.string.Delete_A_Person));
			sqLiteStatement.bindLong(1, person.getPersonID());
			sqLiteStatement.bindLong(2, person.getEventID());
			if (sqLiteStatement.executeUpdateDelete() != -1) {
				successDelete = true;
			} else {
				successDelete = false;
			}
		} catch (Exception ex) {
			Log.w("DeletePersonByPersonAndEventException",
					"DeletePersonByPersonAndEventException"
							+ ex.getMessage());
			successDelete = false;
		}
		close();
		return successDelete;
	}

	/**
	 * Same delete as above, taking the two IDs directly instead of reading them from a Person.
	 */
	public boolean DeletePersonByPersonIDAndEventID(long personId,
			long eventID) {
		boolean successDelete = false;
		openForWrite();
		SQLiteStatement sqLiteStatement;
		try {
			sqLiteStatement = database
					.compileStatement(context
							.getString(R.string.Delete_A_Person));
			sqLiteStatement.bindLong(1, personId);
			sqLiteStatement.bindLong(2, eventID);
			if (sqLiteStatement.executeUpdateDelete() != -1) {
				successDelete = true;
			} else {
				successDelete = false;
			}
		} catch (Exception ex) {
			Log.w("DeletePersonByPersonAndEventException",
					"DeletePersonByPersonAndEventException"
							+ ex.getMessage());
			successDelete = false;
		}
		close();
		return successDelete;
	}

	/**
	 * Removes rows by PersonID alone through its own resource statement, so a person listed under
	 * several events is removed from all of them if that statement filters only on PersonID.
	 */
	public boolean DeletePersonByPersonID(long personID) {
		boolean successDelete = false;
		openForWrite();
		SQLiteStatement sqLiteStatement;
		try {
			sqLiteStatement = database
					.compileStatement(context
							.getString(R.string.Delete_A_Person_By_PersonID));
			sqLiteStatement.bindLong(1, personID);
			if (sqLiteStatement.executeUpdateDelete() != -1) {
				successDelete = true;
			} else {
				successDelete = false;
			}
		} catch (Exception ex) {
			Log.w("DeletePersonByPersonIDException",
					"DeletePersonByPersonIDException"
							+ ex.getMessage());
			successDelete = false;
		}
		close();
		return successDelete;
	}

	/**
	 * Removes the persons of one event through the resource statement that takes only the event
	 * ID.
	 */
	public boolean DeletePersonByEvent(long eventID) {
		boolean successDelete = false;
		openForWrite();
		SQLiteStatement sqLiteStatement;
		try {
			sqLiteStatement = database
					.compileStatement(context
							.getString(R.string.Delete_A_Person_By_Event));
			sqLiteStatement.bindLong(1, eventID);
			if (sqLiteStatement.executeUpdateDelete() != -1) {
				successDelete = true;
			} else {
				successDelete = false;
			}
		} catch (Exception ex) {
			Log.w("DeletePersonByEventException",
					"DeletePersonByEventException"
							+ ex.getMessage());
			successDelete = false;
		}
		close();
		return successDelete;
	}

	/**
	 * Loads one person by ID from the resource query, to which the ID is appended as text. If no
	 * row is found, reading column 0 throws, the exception is logged, and the returned Person
	 * keeps PersonID -1 with its other fields unset.
	 */
	public Person getPersonDetails(long PersonID) {
		Person person = new Person();
		// -1 marks "not found" for callers, since it survives any failure before the first column
		// is copied.
		person.setPersonID(-1);
		openForRead();
		try {
			Cursor cursor = database.rawQuery(context
					.getString(R.string.Get_A_Person) + PersonID, null);
			
			cursor.getCount();
			
			cursor.moveToFirst();
			// Columns are read by position, so they must follow the table layout that the insert
			// binds: 0 is PersonID, 1 EventID, through 13 NewRegistration.
			person.setPersonID(cursor.getLong(0));
			person.setEventID(cursor.getLong(1));
			person.setPersonSalutation(cursor.getString(2));
			person.setFirstName(cursor.getString(3));
			person.setLastName(cursor.getString(4));
			person.setPosition(cursor.getString(5));
			person.setCompanyName(cursor.getString(6));
			person.setSynchDateTime(cursor.getString(7));
			person.setPhone(cursor.getString(8));
			person.setAlias(cursor.getString(9));
			person.setEmail(cursor.getString(10));
			person.setIsCheckIn((int) cursor.getLong(11));
			person.setIsCheckOut((int) cursor.getLong(12));
			person.setIsNewRegistration(cursor.getInt(13));
			cursor.close();
		} catch (Exception ex) {
			Log.w("getPersonDetailsException",
					"getPersonDetailsException" + ex.getMessage());
		}
		close();
		return person;
	}

	/**
	 * Clears the whole person table with the resource statement. Returns false if an exception is
	 * caught, since the flag is only set after the statement runs.
	 */
	public boolean DeleteAllPerson() {
		boolean successDelete = false;
		openForWrite();
		try {
			SQLiteStatement statement = database
					.compileStatement(context
							.getString(R.string.Delete_All_Person));
			if (statement.executeUpdateDelete() != -1) {
				successDelete = true;
			} else {
				successDelete = false;
			}
		} catch (Exception ex) {
			Log.w("DeleteAllPersonException",
					"DeleteAllPersonException" + ex.getMessage());
		}
		close();
		return successDelete;
	}

	/**
	 * Returns every stored person in the order the resource query yields; an empty table or a
	 * caught exception gives an empty list, never null.
	 */
	public ArrayList<Person> GetAllPerson() {
		Person person;
		ArrayList<Person> personList = new ArrayList<Person>();
		openForRead();
		try {
			Cursor cursor = database.rawQuery(context
					.getString(R.string.Get_ALL_Person), null);
			// The row count fixes the number of loop passes, so the cursor is moved once per pass;
			// with 0 rows moveToFirst fails harmlessly and the loop never runs.
			int size = cursor.getCount();
			cursor.moveToFirst();
			for (int i = 0; i < size; i++) {
				person = new Person();
				person.setPersonID(cursor.getLong(0));
				person.setEventID(cursor.getLong(1));
				person.setPersonSalutation(cursor.getString(2));
				person.setFirstName(cursor.getString(3));
				person.setLastName(cursor.getString(4));
				person.setPosition(cursor.getString(5));
				person.setCompanyName(cursor.getString(6));
				person.setSynchDateTime(cursor.getString(7));
				person.setPhone(cursor.getString(8));
				person.setAlias(cursor.getString(9));
				person.setEmail(cursor.getString(10));
				person.setIsCheckIn((int) cursor.getLong(11));
				person.setIsCheckOut((int) cursor.getLong(12));
				person.setIsNewRegistration(cursor.getInt(13));
				cursor.moveToNext();
				personList.add(person);
			}

			cursor.close();
		} catch (Exception ex) {
			Log.w("GetAllPersonException",
					"GetAllPersonException" + ex.getMessage());
		}
		close();
		return personList;
	}

	/**
	 * Returns the persons of one event sorted by last name, then first name, with each one marked
	 * for resync.
	 */
	public ArrayList<Person> GetAllPersonByEvent(long eventID) {

		Person person;
		ArrayList<Person> personArray = new ArrayList<Person>();
		openForRead();
		try {
			Cursor cursor = database
					.rawQuery(
							"SELECT * FROM tbl_Person " + "WHERE EventID="
									+ eventID + " ORDER BY LastName, FirstName",
							null);
			int size = cursor.getCount();
			cursor.moveToFirst();
			for (int i = 0; i < size; i++) {
				person = new Person();
				person.setPersonID(cursor.getLong(0));
				person.setEventID(cursor.getLong(1));
				person.setPersonSalutation(cursor.getString(2));
				person.setFirstName(cursor.getString(3));
				person.setLastName(cursor.getString(4));
				person.setPosition(cursor.getString(5));
				person.setCompanyName(cursor.getString(6));
				person.setSynchDateTime(cursor.getString(7));
				person.setPhone(cursor.getString(8));
				person.setAlias(cursor.getString(9));
				person.setEmail(cursor.getString(10));
				person.setIsCheckIn((int) cursor.getLong(11));
				person.setIsCheckOut((int) cursor.getLong(12));
				person.setIsNewRegistration(cursor.getInt(13));
				// Every person from this method carries the resync status "removed"; callers
				// comparing with fresh data can overwrite it for persons that still exist.
				person.setReSyncStatus("removed");
				cursor.moveToNext();
				personArray.add(person);
			}

			cursor.close();
		} catch (Exception ex) {
			Log.w("GetAllPersonByEventException",
					"GetAllPersonByEventException" + ex.getMessage());
		}
		close();
		return personArray;
	}

	/**
	 * Looks up one person by both IDs. Returns a Person with PersonID -1 when nothing matches, and
	 * copies only the first row if several match.
	 */
	public Person getPersonByEventAndPersonID(long personId,long eventID) {

		Person personDetails = new Person();
		personDetails.setPersonID(-1);
		openForRead();
		try {
			Cursor cursor = database
					.rawQuery(
							"SELECT * FROM tbl_Person " + "WHERE EventID="
									+ eventID + " AND PersonID ="+personId+"  ORDER BY LastName, FirstName",
							null);
			int size = cursor.getCount();
			cursor.moveToFirst();
			
			// Guards the column reads so an empty result leaves the -1 marker instead of throwing.
			if (size > 0) {
				personDetails.setPersonID(cursor.getLong(0));
				personDetails.setEventID(cursor.getLong(1));
				personDetails.setPersonSalutation(cursor.getString(2));
				personDetails.setFirstName(cursor.getString(3));
				personDetails.setLastName(cursor.getString(4));
				personDetails.setPosition(cursor.getString(5));
				personDetails.setCompanyName(cursor.getString(6));
				personDetails.setSynchDateTime(cursor.getString(7));
				personDetails.setPhone(cursor.getString(8));
				personDetails.setAlias(cursor.getString(9));
				personDetails.setEmail(cursor.getString(10));
				personDetails.setIsCheckIn((int) cursor.getLong(11));
				personDetails.setIsCheckOut((int) cursor.getLong(12));
				personDetails.setIsNewRegistration(cursor.getInt(13));				
			}

			cursor.close();
		} catch (Exception ex) {
			Log.w("GetAllPersonByEventException",
					"GetAllPersonByEventException" + ex.getMessage());
		}
		close();
		return personDetails;
	}

	/**
	 * Persons of an event, keyed by person ID.
	 */
	public HashMap<String, Person> GetAllPersonByReSyncEvent(long eventID) {

		// Builds the map by converting each PersonID to a string key, for example ID 42 becomes
		// "42". If two rows share a PersonID, the later row replaces the earlier one, and the map
		// has no defined order.
		Person person;
		HashMap<String, Person> personMap = new HashMap<String, Person>();
		openForRead();
		try {
			Cursor cursor = database.rawQuery("SELECT * FROM tbl_Person "
					+ "WHERE EventID=" + eventID, null);
			int size = cursor.getCount();
			cursor.moveToFirst();
			for (int i = 0; i < size; i++) {
				person = new Person();
				person.setPersonID(cursor.getLong(0));
				person.setEventID(cursor.getLong(1));
				person.setPersonSalutation(cursor.getString(2));
				person.setFirstName(cursor.getString(3));
				person.setLastName(cursor.getString(4));
				person.setPosition(cursor.getString(5));
				person.setCompanyName(cursor.getString(6));
				person.setSynchDateTime(cursor.getString(7));
				person.setPhone(cursor.getString(8));
				person.setAlias(cursor.getString(9));
				person.setEmail(cursor.getString(10));
				person.setIsCheckIn((int) cursor.getLong(11));
				person.setIsCheckOut((int) cursor.getLong(12));
				person.setIsNewRegistration(cursor.getInt(13));
				cursor.moveToNext();
				personMap.put(person.getPersonID() + "", person);
			}

			cursor.close();
		} catch (Exception ex) {
			Log.w("GetAllPersonByReSyncEventException",
					"GetAllPersonByReSyncEventException" + ex.getMessage());
		}
		close();
		return personMap;
	}

	/**
	 * 
	 * @param eventID
	 *            (Checked persons)
	 * @return
	 */
	public ArrayList<Person> GetPersonsByCheckIn(long eventID) {
		// Returns persons of the event whose IsCheckIn is 1 or 2, sorted by last and first name;
		// rows with any other value are left out.
		Person person;
		ArrayList<Person> personArray = new ArrayList<Person>();
		openForRead();
		try {
			Cursor cursor = database.rawQuery("SELECT * FROM tbl_Person "
					+ "WHERE EventID=" + eventID
					+ " AND (IsCheckIn=1 OR IsCheckIn=2) "
					+ "ORDER BY LastName, FirstName", null);
			int size = cursor.getCount();
			cursor.moveToFirst();
			for (int i = 0; i < size; i++) {
				person = new Person();
				person.setPersonID(cursor.getLong(0));
				person.setEventID(cursor.getLong(1));
				person.setPersonSalutation(cursor.getString(2));
				person.setFirstName(cursor.getString(3));
				person.setLastName(cursor.getString(4));
				person.setPosition(cursor.getString(5));
				person.setCompanyName(cursor.getString(6));
				person.setSynchDateTime(cursor.getString(7));
				person.setPhone(cursor.getString(8));
				person.setAlias(cursor.getString(9));
				person.setEmail(cursor.getString(10));
				person.setIsCheckIn((int) cursor.getLong(11));
				person.setIsCheckOut((int) cursor.getLong(12));
				person.setIsNewRegistration(cursor.getInt(13));
				cursor.moveToNext();
				personArray.add(person);
			}
			cursor.close();
		} catch (Exception ex) {
			Log.w("GetPersonsByCheckInException",
					"GetPersonsByCheckInException" + ex.getMessage());
		}
		close();
		return personArray;
	}

	/**
	 * 
	 * @param eventID
	 *            Server undo Checked Persons
	 * @return
	 */
	public ArrayList<Person> GetPersonsByServerundoCheckIn(long eventID) {
		// Selects only rows of the event whose IsCheckIn equals 3, the value the Javadoc links to
		// server-side undo; no ORDER BY is given.
		Person person;
		ArrayList<Person> personArray = new ArrayList<Person>();
		openForRead();
		try {
			Cursor cursor = database.rawQuery("SELECT * FROM tbl_Person "
					+ "WHERE EventID=" + eventID + " AND IsCheckIn=3",
					null);
			int size = cursor.getCount();
			cursor.moveToFirst();
			for (int i = 0; i < size; i++) {
				person = new Person();
				person.setPersonID(cursor.getLong(0));
				person.setEventID(cursor.getLong(1));
				person.setPersonSalutation(cursor.getString(2));
				person.setFirstName(cursor.getString(3));
				person.setLastName(cursor.getString(4));
				person.setPosition(cursor.getString(5));
				person.setCompanyName(cursor.getString(6));
				person.setSynchDateTime(cursor.getString(7));
				person.setPhone(cursor.getString(8));
				person.setAlias(cursor.getString(9));
				person.setEmail(cursor.getString(10));
				person.setIsCheckIn((int) cursor.getLong(11));
				person.setIsCheckOut((int) cursor.getLong(12));
				person.setIsNewRegistration(cursor.getInt(13));
				cursor.moveToNext();
				personArray.add(person);
			}
			cursor.close();
		} catch (Exception ex) {
			Log.w("GetPersonsByCheckInException",
					"GetPersonsByCheckInException" + ex.getMessage());
		}
		close();
		return personArray;
	}

	/**
	 * 
	 * @param eventID
	 *            Server undo Checked out Persons
	 * @return
	 */
	public ArrayList<Person> GetPersonsByServerundoCheckOut(long eventID) {
		// Same as the method above but filters on IsCheckOut equal to 3.
		Person person;
		ArrayList<Person> personArray = new ArrayList<Person>();
		openForRead();
		try {
			Cursor cursor = database.rawQuery("SELECT * FROM tbl_Person "
					+ "WHERE EventID=" + eventID + " AND IsCheckOut=3",
					null);
			int size = cursor.getCount();
			cursor.moveToFirst();
			for (int i = 0; i < size; i++) {
				person = new Person();
				person.setPersonID(cursor.getLong(0));
				person.setEventID(cursor.getLong(1));
				person.setPersonSalutation(cursor.getString(2));
				person.setFirstName(cursor.getString(3));
				person.setLastName(cursor.getString(4));
				person.setPosition(cursor.getString(5));
				person.setCompanyName(cursor.getString(6));
				person.setSynchDateTime(cursor.getString(7));
				person.setPhone(cursor.getString(8));
				person.setAlias(cursor.getString(9));
				person.setEmail(cursor.getString(10));
				person.setIsCheckIn((int) cursor.getLong(11));
				person.setIsCheckOut((int) cursor.getLong(12));
				person.setIsNewRegistration(cursor.getInt(13));
				cursor.moveToNext();
				personArray.add(person);
			}
			cursor.close();
		} catch (Exception ex) {
			Log.w("GetPersonsByCheckInException",
					"GetPersonsByCheckInException" + ex.getMessage());
		}
		close();
		return personArray;
	}

	/**
	 * Searches the event's persons by name prefix. Text with a space is split at the first space:
	 * "John Smith" gives first name "John%" AND last name "Smith%", and "Ann Marie Lee" gives
	 * "Ann%" and "Marie Lee%". Text without a space, such as "Jo", matches either name starting
	 * with "Jo". Empty text becomes "%" and matches every person of the event.
	 */
	public ArrayList<Person> gettingAllPersonsBySearch(String searchText,long eventID) {
		String firstName = "";
		String lastName = "";
		Person person;
		ArrayList<Person> personArray = new ArrayList<Person>();
		personArray.clear();
		// The split runs before the database is opened and outside the try, so a null searchText
		// throws to the caller instead of returning an empty list.
		if (searchText.contains(" ")) {
			firstName = searchText.substring(0, searchText.indexOf(" "));
			lastName = searchText.substring(searchText.indexOf(" ") + 1,
					searchText.length());
		}
		openForRead();
		Cursor cursor;
		try {
			if (searchText.contains(" ")) {
				// The name patterns go in as bound arguments, while the event ID is concatenated
				// into the SQL text; results are ordered by first name only.
				cursor = database.rawQuery("SELECT * FROM tbl_Person "+ 
						"WHERE EventID="+ eventID	+ " AND (FirstName LIKE ? AND LastName LIKE ?) ORDER BY FirstName",
						new String[] { firstName + "%", lastName + "%" });

			} else {
				System.out.println("start_query");
				cursor = database.rawQuery("SELECT * FROM tbl_Person "
						+ "WHERE EventID="
						+ eventID
						+ " AND (FirstName LIKE ? OR LastName LIKE ?) ORDER BY FirstName",
						new String[] { searchText + "%", searchText + "%" });
			}

			System.out.println("End Query");
			int size = cursor.getCount();
			cursor.moveToFirst();
			System.out.println("Start Loop");
			for (int i = 0; i < size; i++) {
				person = new Person();
				person.setPersonID(cursor.getLong(0));
				person.setEventID(cursor.getLong(1));
				person.setPersonSalutation(cursor.getString(2));
				person.setFirstName(cursor.getString(3));
				person.setLastName(cursor.getString(4));
				person.setPosition(cursor.getString(5));
				person.setCompanyName(cursor.getString(6));
				person.setSynchDateTime(cursor.getString(7));
				person.setPhone(cursor.getString(8));
				person.setAlias(cursor.getString(9));
				person.setEmail(cursor.getString(10));
				person.setIsCheckIn((int) cursor.getLong(11));
				person.setIsCheckOut((int) cursor.getLong(12));
				person.setIsNewRegistration(cursor.getInt(13));
				cursor.moveToNext();
				personArray.add(person);
			}
			System.out.println("End Loop");
			cursor.close();
		} catch (Exception ex) {
			Log.w("gettingPersonsBySearchException",
					"gettingPersonsBySearchException" + ex.getMessage());
		}
		close();
		return personArray;
	}

	/**
	 * Name search limited to persons whose IsCheckIn is 1 or 2, splitting the text the same way as
	 * gettingAllPersonsBySearch. Here the split is inside the try, so a null searchText is logged
	 * and yields an empty list.
	 */
	public ArrayList<Person> gettingCheckInPersonsBySearch(String searchText,
			long eventID) {
		String firstName = "";
		String lastName = "";
		Person person;
		ArrayList<Person> personArray = new ArrayList<Person>();

		openForRead();
		Cursor cursor;
		try {
			// A leading space, as in " Smith", yields an empty first name whose pattern "%"
			// matches any first name, so only the last name is filtered.
			if (searchText.contains(" ")) {
				firstName = searchText.substring(0, searchText.indexOf(" "));
				lastName = searchText.substring(
						searchText.indexOf(" ") + 1, searchText.length());
				
				cursor = database
						.rawQuery("SELECT * FROM tbl_Person "
								+ "WHERE EventID="
								+ eventID
								+ " AND "
								+ " (IsCheckIn=1 OR "
								+ " IsCheckIn=2) "
								+ "AND (FirstName LIKE ? AND LastName LIKE ?) ORDER BY FirstName",
								new String[] { firstName + "%", lastName + "%" });
			} else {
				cursor = database.rawQuery("SELECT * FROM tbl_Person "
						+ "WHERE EventID="
						+ eventID
						+ " AND "
						+ " (IsCheckIn=1 OR "
						+ " IsCheckIn=2) "
						+ "AND (FirstName LIKE ? OR LastName LIKE ?) ORDER BY FirstName",
						new String[] { searchText + "%", searchText + "%" });
			}

			int size = cursor.getCount();
			cursor.moveToFirst();
			for (int i = 0; i < size; i++) {
				person = new Person();
				person.setPersonID(cursor.getLong(0));
				person.setEventID(cursor.getLong(1));
				person.setPersonSalutation(cursor.getString(2));
				person.setFirstName(cursor.getString(3));
				person.setLastName(cursor.getString(4));
				person.setPosition(cursor.getString(5));
				person.setCompanyName(cursor.getString(6));
				person.setSynchDateTime(cursor.getString(7));
				person.setPhone(cursor.getString(8));
				person.setAlias(cursor.getString(9));
				person.setEmail(cursor.getString(10));
				person.setIsCheckIn((int) cursor.getLong(11));
				person.setIsCheckOut((int) cursor.getLong(12));
				person.setIsNewRegistration(cursor.getInt(13));
				cursor.moveToNext();
				personArray.add(person);
			}
			cursor.close();
		} catch (Exception ex) {
			Log.w("gettingPersonsBySearchException",
					"gettingPersonsBySearchException" + ex.getMessage());
		}
		close();
		return personArray;
	}

	/**
	 * Not Checked In Persons Search By person Text
	 * 
	 * @param searchText
	 * @param eventID
	 * @return
	 */
	public ArrayList<Person> gettingNotCheckInPersonsBySearch(String searchText,
			long eventID) {
		// Name search limited to IsCheckIn equal to 0; unlike GetPersonsByNotCheckIn, rows with
		// value 3 are not included.
		String firstName = "";
		String lastName = "";
		Person person;
		ArrayList<Person> personArray = new ArrayList<Person>();

		openForRead();
		Cursor cursor;

		try {
			if (searchText.contains(" ")) {
				firstName = searchText.substring(0, searchText.indexOf(" "));
				lastName = searchText.substring(
						searchText.indexOf(" ") + 1, searchText.length());

				cursor = database.rawQuery("SELECT * FROM tbl_Person "
						+ "WHERE EventID="
						+ eventID
						+ " AND "
						+ "IsCheckIn=0 AND "
						+ "(FirstName LIKE ? AND LastName LIKE ?) ORDER BY FirstName",
						new String[] { firstName + "%", lastName + "%" });
			} else {
				cursor = database.rawQuery("SELECT * FROM tbl_Person "
						+ "WHERE EventID="
						+ eventID
						+ " AND "
						+ "IsCheckIn=0 AND "
						+ "(FirstName LIKE ? OR LastName LIKE ?) ORDER BY FirstName",
						new String[] { searchText + "%", searchText + "%" });
			}
			int size = cursor.getCount();
			cursor.moveToFirst();
			for (int i = 0; i < size; i++) {
				person = new Person();
				person.setPersonID(cursor.getLong(0));
				person.setEventID(cursor.getLong(1));
				person.setPersonSalutation(cursor.getString(2));
				person.setFirstName(cursor.getString(3));
				person.setLastName(cursor.getString(4));
				person.setPosition(cursor.getString(5));
				person.setCompanyName(cursor.getString(6));
				person.setSynchDateTime(cursor.getString(7));
				person.setPhone(cursor.getString(8));
				person.setAlias(cursor.getString(9));
				person.setEmail(cursor.getString(10));
				person.setIsCheckIn((int) cursor.getLong(11));
				person.setIsCheckOut((int) cursor.getLong(12));
				person.setIsNewRegistration(cursor.getInt(13));
				cursor.moveToNext();
				personArray.add(person);
			}
			cursor.close();
		} catch (Exception ex) {
			Log.w("gettingPersonsBySearchException",
					"gettingPersonsBySearchException" + ex.getMessage());
		}
		close();
		return personArray;
	}

	/**
	 * 
	 * @param eventID
	 *            (UnChecked persons)
	 * @return
	 */
	public ArrayList<Person> GetPersonsByNotCheckIn(long eventID) {
		// Returns persons of the event whose IsCheckIn is 0 or 3, sorted by last and first name,
		// the complement of GetPersonsByCheckIn when the flag only takes the values 0 to 3.
		Person person;
		ArrayList<Person> personArray = new ArrayList<Person>();
		openForRead();
		try {
			Cursor cursor = database
					.rawQuery(
							"SELECT * FROM tbl_Person " + "WHERE EventID="
									+ eventID
									+ " AND (IsCheckIn=0 "
									+ "OR IsCheckIn=3)"
									+ "ORDER BY LastName, FirstName", null);
			int size = cursor.getCount();
			cursor.moveToFirst();
			for (int i = 0; i < size; i++) {
				person = new Person();
				person.setPersonID(cursor.getLong(0));
				person.setEventID(cursor.getLong(1));
				person.setPersonSalutation(cursor.getString(2));
				person.setFirstName(cursor.getString(3));
				person.setLastName(cursor.getString(4));
				person.setPosition(cursor.getString(5));
				person.setCompanyName(cursor.getString(6));
				person.setSynchDateTime(cursor.getString(7));
				person.setPhone(cursor.getString(8));
				person.setAlias(cursor.getString(9));
				person.setEmail(cursor.getString(10));
				person.setIsCheckIn((int) cursor.getLong(11));
				person.setIsCheckOut((int) cursor.getLong(12));
				person.setIsNewRegistration(cursor.getInt(13));
				cursor.moveToNext();
				personArray.add(person);
			}
			cursor.close();
		} catch (Exception ex) {
			Log.w("GetPersonsByNotCheckInException",
					"GetPersonsByNotCheckInException" + ex.getMessage());
		}
		close();
		return personArray;
	}

	/**
	 * Counts the event's persons by loading all their rows and taking the cursor's row count;
	 * returns 0 for an unknown event or when an exception is caught.
	 */
	public int getPersonsCountByEvent(long eventID) {
		int personsCount = 0;
		openForRead();
		try {
			Cursor cursor = database.rawQuery("SELECT * FROM tbl_Person "
					+ "WHERE EventID=" + eventID, null);
			personsCount = cursor.getCount();
			cursor.close();
		} catch (Exception ex) {
			Log.w("getPersonsCountByEventException",
					"getPersonsCountByEventException" + ex.getMessage());
		}
		close();
		return personsCount;
	}

	/**
	 * Stores a writable handle in the shared field; the write methods call it before compiling any
	 * statement.
	 */
	private void openForWrite() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	/**
	 * Stores a readable handle in the shared field; the query methods call it before running any
	 * raw query.
	 */
	private void openForRead() throws SQLException {
		database = dbHelper.getReadableDatabase();
	}

	/**
	 * Closes the helper, which ends the handle that openForWrite or openForRead stored; any
	 * exception is swallowed so that returning a result is never blocked.
	 */
	private void close() {

		try {
			dbHelper.close();
		} catch (Exception ex) {

		}

	}

}
