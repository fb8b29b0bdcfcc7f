/*
 * Reads and writes rows of the Download table through the TheHubDatabase helper, and lists the
 * video files kept in the app's private download folder. Each database method opens its own
 * connection from the helper, runs one statement or query, and closes the connection in its
 * finally block, so calls don't depend on one another's order. Errors are logged and swallowed, so
 * callers get -1, an empty list or null instead of an exception. getDownloadFileFromDirectory
 * touches no database and builds DownloadDTOs from file names alone.
 */
package com.lanlenia.thehub.datalayer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lanlenia.thehub.database.TheHubDatabase;
import com.lanlenia.thehub.utils.Logger;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

public class DownloadRepository {

    private static final String TAG = "DownloadRepository";
    /**
     * Each method sets this afresh and closes it in its finally block, so it holds no open
     * connection between calls.
     */
    private SQLiteDatabase sqlDB;
    /**
     * Used only by the two query methods, which close it in their finally blocks.
     */
    private Cursor cursor = null;
    private ContentValues contentValues;
    private Context context;
    private TheHubDatabase theHubDatabase;
    private Logger logger;


    /**
     * Public constructor for DownloadRepository
     *
     * @param context Used to initialize other related components.
     */
    public DownloadRepository(Context context) {
        this.context = context;
        this.logger = Logger.getInstance(this.context);
        this.theHubDatabase = TheHubDatabase.getInstance(this.context);
    }

    /**
     * Responsible for inserting DownloadDTO to the Download Table of SQLite
     * @param downloadDTO contains download Data
     * @return The rowId of inserted record.
     */
    public long insertDownloadData(DownloadDTO downloadDTO) {
        // Stays -1 if getWritableDatabase or insert throws, so callers can tell failure from a
        // real row id.
        long id = -1;

        try {
            sqlDB = this.theHubDatabase.getWritableDatabase();
            contentValues = new ContentValues();

            // Only Name, Url and Status are written, and RowId and ActionDate are not set by this
            // method.
            contentValues.put("Name", downloadDTO.getName());
            contentValues.put("Url", downloadDTO.getUrl());
            contentValues.put("Status", downloadDTO.getStatus());

            // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails without
            // throwing.
            id = sqlDB.insert(downloadDTO.tableName, null, contentValues);
            logger.DEBUG(TAG, "Row ID of Successfully Inserted record into Download Table : " + id);

        } catch (Exception e) {
            e.printStackTrace();
            logger.ERR(TAG, "insertDownloadData : Error in inserting record in Download Table." + e.toString());
        } finally {
            if (sqlDB != null)
                sqlDB.close();
        }
        return id;
    }

    /**
     * Responsible for updating DownloadDTO in the Download Table of SQLite
     * @param downloadDTO contains download Data
     * @return The number of updated records, or -1 on error.
     */
    public long updateDownloadData(DownloadDTO downloadDTO) {
        // On success this holds the number of rows changed, not a row id.
        long id = -1;

        try {
            sqlDB = this.theHubDatabase.getWritableDatabase();
            contentValues = new ContentValues();

            contentValues.put("Name", downloadDTO.getName());
            contentValues.put("Url", downloadDTO.getUrl());
            contentValues.put("Status", downloadDTO.getStatus());

            // The key is joined into the where clause as text. A null RowId gives RowId=null,
            // which matches no row in SQL, so 0 is returned.
            id = sqlDB.update(downloadDTO.tableName, contentValues, "RowId=" + downloadDTO.getRowId(), null);

        } catch (Exception e) {
            e.printStackTrace();
            logger.ERR(TAG, "updateDownloadData : Error in updating record in Download Table." + e.toString());
        } finally {
            if (sqlDB != null)
                sqlDB.close();
        }
        return id;
    }

    /**
     * Responsible for deleting DownloadDTO from the Download Table of SQLite
     * @param downloadDTO contains the RowId of the record to delete
     * @return The number of deleted records, or -1 on error.
     */
    public long deleteDownloadData(DownloadDTO downloadDTO) {
        long id = -1;
        try {
            sqlDB = this.theHubDatabase.getWritableDatabase();
            // RowId is passed as a bound argument, and the result is the number of rows deleted,
            // which is 0 when none matched.
            id = sqlDB.delete(downloadDTO.tableName, "RowId = ?", new String[]{String.valueOf(downloadDTO.getRowId())});
        } catch (Exception e) {
            e.printStackTrace();
            logger.ERR(TAG, "deleteDownloadData : Error in updating record in Download Table." + e.toString());
        } finally {
            if (sqlDB != null)
                sqlDB.close();
        }
        return id;
    }

    /**
     * Get all Download Data from Download  Table.
     *
     * @return the list of Download records
     */
    public List<DownloadDTO> getAllDownloadData() {
        List<DownloadDTO> downloadDataList = new ArrayList<>();

        try {

            // Each column is aliased to its own name so that getColumnIndex below finds it by that
            // name.
            String query = "Select " +
                    "RowId as RowId, " +
                    "Url as Url, " +
                    "Name as Name, " +
                    "ActionDate as ActionDate ," +
                    "Status as Status" +

            " From " + "Download";

            sqlDB = this.theHubDatabase.getReadableDatabase();
            cursor = sqlDB.rawQuery(query, null);

            // moveToNext starts before the first row, so an empty table leaves the loop at once
            // and an empty list is returned.
            while (cursor.moveToNext()) {
                DownloadDTO downloadDTO = new DownloadDTO();

                downloadDTO.setRowId(cursor.getInt(cursor.getColumnIndex("RowId")));
                downloadDTO.setName(cursor.getString(cursor.getColumnIndex("Name")));
                downloadDTO.setUrl(cursor.getString(cursor.getColumnIndex("Url")));
                downloadDTO.setActionDate(cursor.getString(cursor.getColumnIndex("ActionDate")));
                downloadDTO.setStatus(cursor.getString(cursor.getColumnIndex("Status")));


                downloadDataList.add(downloadDTO);
            }
        } catch (Exception e) {
            // The list is still returned after an error, holding whatever rows were added before
            // the failure.
            e.printStackTrace();
            logger.ERR(TAG, "getAllDownloadData : Error in getting all Download List : " + e.toString());
        } finally {
            if (cursor != null)
                cursor.close();

            if (sqlDB != null)
                sqlDB.close();
        }

        return downloadDataList;
    }

    /**
     * Get  Download DTO by RowId
     *
     * @param RowId the RowId of the record
     * @return the matching DownloadDTO, or null if none was found
     */
    public DownloadDTO getDownloadDataByRowId(int RowId) {
        DownloadDTO downloadDTO = null;
        try {

            String query = "Select " +
                    "RowId as RowId, " +
                    "Url as Url," +
                    "Name as Name, " +
                    "ActionDate as ActionDate," +
                    "Status as Status " +
                    " From " + "Download" + " WHERE RowId = " + RowId;


            sqlDB = this.theHubDatabase.getReadableDatabase();
            cursor = sqlDB.rawQuery(query, null);

            // The loop keeps the last row read. When no row has this RowId, downloadDTO stays null
            // and null is returned.
            while (cursor.moveToNext()) {
                downloadDTO = new DownloadDTO();

                downloadDTO.setRowId(cursor.getInt(cursor.getColumnIndex("RowId")));
                downloadDTO.setName(cursor.getString(cursor.getColumnIndex("Name")));
                downloadDTO.setUrl(cursor.getString(cursor.getColumnIndex("Url")));
                downloadDTO.setActionDate(cursor.getString(cursor.getColumnIndex("ActionDate")));
                downloadDTO.setStatus(cursor.getString(cursor.getColumnIndex("Status")));

            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.ERR(TAG, "getDownloadDataByRowId : Error in getting Download by RowId : " + e.toString());
        } finally {
            if (cursor != null)
                cursor.close();

            if (sqlDB != null)
                sqlDB.close();
        }

        return downloadDTO;
    }

    public List<DownloadDTO> getDownloadFileFromDirectory() {
        List<DownloadDTO> downloadList = new ArrayList<>();

        // Resolves to <files dir>/download in internal storage, the same folder the adapter reads
        // videos and thumbnails from.
        String dirpath = this.context.getFilesDir() + File.separator + "download";


        File fileList = new File(dirpath);

        if (fileList != null) {

            // Skip the thumbnail images stored next to the videos
            File[] filenames = fileList.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    // Names containing .jpg are left out, so clip.mp4.jpg is dropped while
                    // clip.mp4 is kept.
                    return !name.contains(".jpg");
                }
            });

            // listFiles returns null when the folder doesn't exist or can't be read, and then an
            // empty list is returned.
            if (filenames != null) {

                for (File file : filenames) {
                    String vediofFilename = file.getName();

                    // Names containing .part fall into the empty branch and are skipped, so only
                    // the other files become entries.
                    if(vediofFilename.contains(".part")){}
                    else {
                        DownloadDTO downloadDTO = new DownloadDTO();
                        downloadDTO.setName(vediofFilename);
                        // Only Name and imageurl are set, and RowId, Url, ActionDate and Status
                        // stay null. For clip.mp4 the image path is <files
                        // dir>/download/clip.mp4.jpg.
                        downloadDTO.setImageurl(dirpath + File.separator + vediofFilename + ".jpg");
                        downloadList.add(downloadDTO);
                        Log.d(TAG, "Files :- " + vediofFilename);
                    }
                }
            }
        }
        // Entries come in the order listFiles returns, which File does not guarantee to be sorted.
        return downloadList;

    }


}
