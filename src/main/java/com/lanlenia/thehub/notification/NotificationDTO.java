/*
 * Describes a pending notification both as a plain value object and as the SQLite table
 * NotificationStatus, which records the notification ids already received.
 */
package com.lanlenia.thehub.notification;

public class NotificationDTO {

    public static String TABLE_NAME = "NotificationStatus";
    public static String ROW_ID = "RowId";
    public static String ID ="Id";
    public static String COMMAND = "Command";
    public static String CREATED_DATE = "CreatedDate";
    public static String EDITED_DATE = "EditedDate";

    /**
     * RowId INTEGER PRIMARY KEY is the SQLite rowid alias. The UNIQUE constraint on Id makes a
     * second insert of the same id fail, which NotificationRepository reads as a repeat. Both
     * dates default to the local time of the insert.
     */
    public static String CREATE_STATEMENT = "CREATE TABLE [" +TABLE_NAME+"] (\n" +
            "  ["+ROW_ID+"] INTEGER PRIMARY KEY, \n" +
            "  ["+ID+"] INTEGER NOT NULL UNIQUE, \n" +
            "  ["+COMMAND+"] TEXT NOT NULL, \n" +
            "  ["+CREATED_DATE+"] DATETIME NOT NULL DEFAULT (datetime('now','localtime')), \n" +
            "  ["+EDITED_DATE+"] DATETIME NOT NULL DEFAULT (datetime('now','localtime')));";

    private String Id;
    private String command;
    private String createdDate;
    private String editedDate;

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getEditedDate() {
        return editedDate;
    }

    public void setEditedDate(String editedDate) {
        this.editedDate = editedDate;
    }
}
