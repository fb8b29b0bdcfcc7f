/*
 * Wraps the NotificationStatus table: it stores each notification's Id and Command and reports
 * whether the row was new.
 */
package com.lanlenia.thehub.notification;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lanlenia.thehub.database.TheHubDatabase;

class NotificationRepository {

    private TheHubDatabase theHubDatabase;

    NotificationRepository(Context context) {
        theHubDatabase = new TheHubDatabase(context.getApplicationContext());
    }

    boolean insertNotification(NotificationDTO notificationDTO) {
        SQLiteDatabase sqLiteDatabase = theHubDatabase.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put(NotificationDTO.ID, notificationDTO.getId());
        contentValues.put(NotificationDTO.COMMAND, notificationDTO.getCommand());

        // SQLiteDatabase.insert returns -1 instead of throwing when a constraint such as the
        // unique Id rejects the row, so a repeat shows up as a row id that is not positive.
        long rowId = sqLiteDatabase.insert(NotificationDTO.TABLE_NAME,null, contentValues);

        sqLiteDatabase.close();

        if (rowId > 0)
            return true;
        else
            return false;
    }
}
