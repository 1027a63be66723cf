/*
 * Creates and versions the app's local SQLite database through SQLiteOpenHelper. The constructor
 * reads four table names and four CREATE statements from string resources. The framework then
 * calls onCreate when the database file is new, or onUpgrade when the stored version is lower than
 * DATABASE_VERSION. An upgrade drops every table and rebuilds it with the same resource SQL, so
 * locally stored rows do not survive a version bump.
 */
package com.app.clmandroid.databasecreator;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.app.clmandroid.ui.R;

/**
 * This class creates a local SQLite database in the android device and also
 * manages db updation
 */
public class ClmAndroidDb extends SQLiteOpenHelper{

    //Database details.
    private static final String databaseName = "ClmAndroid.db";
    /**
     * Raising this number makes the helper call onUpgrade on devices that hold an older file,
     * which empties all four tables.
     */
    private static final int DATABASE_VERSION = 2;

    private String createTableEvents = null;
    private String createTablePerson = null;
    private String createTableSession = null;
    private String createTableCheckin = null;

    private String tableCheckin = null;
    private String tableEvents = null;
    private String tablePerson = null;
    private String tableSession = null;

    /**
     * This constructor creates an object of the database.
     *
     * @param context
     *            this is the application context
     */
    public ClmAndroidDb(Context context) {
        super(context, databaseName, null, DATABASE_VERSION);
        
        // The helper opens the database lazily, so filling the statement fields here, before any
        // getWritableDatabase or getReadableDatabase call, is what lets onCreate and dropTable see
        // SQL and names instead of null.
        setStatements(context);

    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDb) {

        Log.e("DB Creating", "Creating Tables..");
        
        sqLiteDb.execSQL(createTableEvents);
        
        sqLiteDb.execSQL(createTableSession);
        
        sqLiteDb.execSQL(createTablePerson);
        
        sqLiteDb.execSQL(createTableCheckin);
        
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDb, int oldVersion,
            int newVersion) {

        Log.e("DB Upgrade", "OnUpgrade Called");

        // Both version arguments are ignored, so every upgrade path resets the schema the same
        // way.
        dropTable(sqLiteDb);
    }

    private void dropTable(SQLiteDatabase sqLiteDb) {
        
        Log.e("DB upgrade", "Droping Tables..");
        
        sqLiteDb.execSQL("DROP TABLE IF EXISTS " + tableEvents);
        
        sqLiteDb.execSQL("DROP TABLE IF EXISTS " + tablePerson);

        sqLiteDb.execSQL("DROP TABLE IF EXISTS " + tableCheckin);

        sqLiteDb.execSQL("DROP TABLE IF EXISTS " + tableSession);

        // Recreates the tables after the drops. IF EXISTS above keeps a drop from failing when a
        // table is absent.
        onCreate(sqLiteDb);
    }
    
    private void setStatements(Context ctx){

        tableEvents = ctx.getString(R.string.tbl_Events);

        tablePerson = ctx.getString(R.string.tbl_Person);

        tableCheckin = ctx.getString(R.string.tbl_Checkin);

        tableSession = ctx.getString(R.string.tbl_Session);
        
        createTableEvents = ctx.getString(
                R.string.Create_Table_Events);
        createTableSession = ctx.getString(
                R.string.Create_Table_Session);
        createTablePerson = ctx.getString(
                R.string.Create_Table_Person);
        createTableCheckin = ctx.getString(
                R.string.Create_Table_Checkin);
        
    }
}
