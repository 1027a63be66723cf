/*
 * Stores and reads session rows, each holding a session id, an event id and a synch date-time,
 * using SQL text kept in string resources. Public methods open the helper shared through the
 * application object, run one statement and close the helper again. Nothing here catches
 * exceptions, so SQL or cursor failures reach the caller. The readers map cursor columns 0 to 2 in
 * the same order that saveSession binds them.
 */
package com.app.clmandroid.dataaccesslayer;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.app.clmandroid.databasecreator.ClmAndroidDb;
import com.app.clmandroid.domain.Session;
import com.app.clmandroid.ui.MainClass;
import com.app.clmandroid.ui.R;

import java.util.ArrayList;

public class SessionDAL {
	
	/**
	 * Shared with the other DAL classes through the application object, so close() here acts on
	 * the same helper.
	 */
	private ClmAndroidDb dbHelper;
	private Context context;
	private SQLiteDatabase database;
	private MainClass mainClass;

	public SessionDAL(Context context) {
		super();
		this.context = context;
		mainClass = (MainClass) this.context.getApplicationContext();
		if (dbHelper != null)
			dbHelper.close();
		dbHelper = mainClass.getClmAndroidDb();
	}
	
	/**
	 * Binds session id, event id and synch time as parameters 1 to 3 of the resource insert. It
	 * returns true unless SQLite reports -1 for the row id.
	 */
	public boolean saveSession(Session session) {
		boolean isInsert = false;

		openForWrite();
		SQLiteStatement statement = database.compileStatement(context
				.getString(R.string.Insert_Into_Session));
		statement.bindLong(1, session.getSessionID());
		statement.bindLong(2, session.getEventID());
		statement.bindString(3, session.getSynchDateTime());

		long id = statement.executeInsert();
		if (id != -1)
			isInsert = true;
		close();

		return isInsert;
	}
	
	// Editing sessions is not supported; always reports failure.
	public boolean editSession(Session session) {
		return false;

	}

	/**
	 * Deletes by session id only; the other fields of the argument are ignored.
	 */
	public boolean deleteSession(Session session) {
		boolean isDelete = false;

		openForWrite();
		SQLiteStatement statement = database.compileStatement(context
				.getString(R.string.Delete_A_Session));
		statement.bindLong(1, session.getSessionID());
		// Holds the number of rows affected, so deleting an id that is not present still returns
		// true.
		long id = statement.executeUpdateDelete();
		if (id != -1)
			isDelete = true;
		close();

		return isDelete;

	}

	/**
	 * The resource statement takes no parameters; the result is true whenever it runs without
	 * throwing.
	 */
	public boolean deleteAllSession() {
		boolean isDelete = false;

		openForWrite();
		SQLiteStatement statement = database.compileStatement(context
				.getString(R.string.Delete_All_Session));
		long id = statement.executeUpdateDelete();
		if (id != -1)
			isDelete = true;
		close();

		return isDelete;

	}
	
	/**
	 * Removes every session of the event.
	 */
	public boolean deleteSessionByEvent(long eventId) {
		boolean isDelete = false;

		openForWrite();
		SQLiteStatement statement = database.compileStatement(context
				.getString(R.string.Delete_Session_By_Event));
		statement.bindLong(1, eventId);
		long id = statement.executeUpdateDelete();
		if (id != -1)
			isDelete = true;
		close();

		return isDelete;

	}

	/**
	 * Walks the cursor by the count taken first, filling one Session per row in resource query
	 * order.
	 */
	public ArrayList<Session> getAllSession() {
		ArrayList<Session> sesionList = new ArrayList<Session>();
		openForRead();

		Cursor cur = database.rawQuery(
				context.getString(R.string.Get_ALL_Session), null);
		int noOfSession = cur.getCount();
		cur.moveToFirst();

		for (int i = 0; i < noOfSession; i++) {
			Session session = new Session();
			session.setSessionID(cur.getLong(0));
			session.setEventID(cur.getLong(1));
			session.setSynchDateTime(cur.getString(2));
			sesionList.add(session);
			cur.moveToNext();
		}
		cur.close();
		close();
		return sesionList;
	}
	
	public ArrayList<Session> getAllSessionByEvent(long eventId) {
		ArrayList<Session> sesionList = new ArrayList<Session>();
		openForRead();

		Cursor cur = database.rawQuery(
				context.getString(R.string.Get_Session_By_Event)+eventId, null);
		int noOfSession = cur.getCount();
		cur.moveToFirst();

		for (int i = 0; i < noOfSession; i++) {
			Session session = new Session();
			session.setSessionID(cur.getLong(0));
			session.setEventID(cur.getLong(1));
			session.setSynchDateTime(cur.getString(2));
			sesionList.add(session);
			cur.moveToNext();
		}
		cur.close();
		close();
		return sesionList;
	}

	private void openForWrite() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	private void openForRead() throws SQLException {
		database = dbHelper.getReadableDatabase();
	}

	/**
	 * Exceptions from closing are swallowed so that a read or write that already finished still
	 * returns its result.
	 */
	private void close() {
		try {
			dbHelper.close();
		} catch (Exception e) {

		}
	}

}
