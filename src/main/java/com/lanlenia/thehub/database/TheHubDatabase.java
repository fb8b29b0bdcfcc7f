/*
 * Opens the app's SQLite file TheHub.db through one shared helper and creates the Download and
 * notification-status tables when the file is first created. getInstance lazily builds the
 * instance from the application context, and the constructor opens the database for writing at
 * once, which is when SQLiteOpenHelper runs onCreate for a new file.
 */
package com.lanlenia.thehub.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.lanlenia.thehub.notification.NotificationDTO;

/**
 * This TheHubDatabase class is responsible to create the database tables of the application.
 **/
public class TheHubDatabase extends SQLiteOpenHelper {
    private static final int VERSION = 1;
    private static final String TAG = "TheHubDatabase";
    private static final String DB_NAME = "TheHub.db";
    SQLiteDatabase db;
    /**
     * The single instance; getInstance is synchronized so concurrent first calls create only one.
     */
    private static TheHubDatabase theHubDatabase = null;

    public TheHubDatabase(Context context) {
        super(context, DB_NAME, null, VERSION);
        // Opening here makes the first getInstance call do disk work and run onCreate if the file
        // is new.
        db = this.getWritableDatabase();
    }

    public static synchronized TheHubDatabase getInstance(final Context context) {
        if (theHubDatabase == null) {
            theHubDatabase = new TheHubDatabase(context.getApplicationContext());
        }
        return theHubDatabase;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        /*-create the Download table for storing the file identifier downloaded in the local storage---*/
        StringBuilder query = new StringBuilder();
        query.append("CREATE TABLE IF NOT EXISTS Download");
        query.append("(");
        query.append("RowId INTEGER PRIMARY KEY AUTOINCREMENT,");
        query.append("Name TEXT,");
        query.append("Url TEXT,");
        // ActionDate has no declared type and defaults to the local time of the insert.
        query.append("ActionDate NOT NULL DEFAULT (datetime('now','localtime')),");
        query.append("Status TEXT");
        query.append(")");
        db.execSQL(query.toString());
        Log.d(TAG, "Table Created");
        /*------------------------------create Notification status table--------------------------*/
        query = new StringBuilder();
        query.append(NotificationDTO.CREATE_STATEMENT);
        db.execSQL(query.toString());
        Log.i(TAG, "Table NotificationStatus Created.");
    }

    /**
     * Does nothing, so raising VERSION changes no existing tables.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
