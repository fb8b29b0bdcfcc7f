/*
 * Checks DownloadRepository against the app's SQLite database under Robolectric. Inserts return
 * row ids that grow with each insert, and a stored row reads back with an action date filled in.
 * Update and delete act on the row matching the DTO's row id and return the number of rows
 * affected, while ids that do not exist give null or 0. It also checks the DownloadDTO JSON round
 * trip and that the database creates both tables.
 */
package com.lanlenia.thehub.datalayer;

import static org.junit.Assert.*;

import android.database.Cursor;

import com.lanlenia.thehub.database.TheHubDatabase;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class DownloadRepositoryTest {
    private DownloadRepository repository;

    @Before
    public void setUp() {
        repository = new DownloadRepository(RuntimeEnvironment.getApplication());
    }

    /**
     * Builds a DTO whose URL is derived from the file name. A null row id is used for new rows,
     * and a null name or status where only the id matters.
     */
    private static DownloadDTO dto(Integer rowId, String name, String status) {
        DownloadDTO d = new DownloadDTO();
        d.setRowId(rowId);
        d.setName(name);
        d.setUrl("http://localhost:8089/files/" + name);
        d.setStatus(status);
        return d;
    }

    @Test
    public void storesUpdatesListsAndDeletesRows() {
        // insertDownloadData returns the new row id as a long, narrowed to int for the lookups
        // below.
        int first = (int) repository.insertDownloadData(dto(null, "a.mp4", "Started"));
        int second = (int) repository.insertDownloadData(dto(null, "b.mp4", "Started"));
        assertTrue(first > 0 && second > first);

        DownloadDTO row = repository.getDownloadDataByRowId(first);
        assertEquals("a.mp4", row.getName());
        assertEquals("http://localhost:8089/files/a.mp4", row.getUrl());
        assertEquals("Started", row.getStatus());
        // The helper never sets an action date, so a non-null value here was filled in on insert.
        assertNotNull(row.getActionDate());

        assertEquals(1, repository.updateDownloadData(dto(first, "a.mp4", "Done")));
        assertEquals("Done", repository.getDownloadDataByRowId(first).getStatus());
        // The second row keeps its status, so the update touched only the row whose id it was
        // given.
        assertEquals("Started", repository.getDownloadDataByRowId(second).getStatus());

        // Deleting needs only the row id, and the return value is the number of rows removed.
        assertEquals(1, repository.deleteDownloadData(dto(second, null, null)));
        assertNull(repository.getDownloadDataByRowId(second));
        boolean listed = false;
        for (DownloadDTO d : repository.getAllDownloadData()) {
            assertNotEquals(Integer.valueOf(second), d.getRowId());
            // The loop checks that the deleted row is absent from the full list and that the first
            // row appears with its updated status.
            listed |= d.getRowId() == first && "Done".equals(d.getStatus());
        }
        assertTrue(listed);
    }

    @Test
    public void rowsThatDoNotExistAreLeftAlone() {
        assertNull(repository.getDownloadDataByRowId(987654));
        assertEquals(0, repository.updateDownloadData(dto(987654, "x.mp4", "Done")));
        assertEquals(0, repository.deleteDownloadData(dto(987654, null, null)));
        // A DTO without a row id deletes nothing.
        assertEquals(0, repository.deleteDownloadData(dto(null, null, null)));
    }

    @Test
    public void dtoJsonRoundTrip() throws Exception {
        DownloadDTO d = dto(5, "a.mp4", null);
        d.setActionDate("2024-01-02 03:04:05");
        JSONObject json = d.toJSONObject();
        assertEquals(5, json.getInt("RowId"));
        // A null field is written as JSONObject.NULL rather than being left out of the object.
        assertEquals(JSONObject.NULL, json.get("Status"));
        // toDtoObject returns a general type, so the result is cast back to DownloadDTO.
        DownloadDTO back = (DownloadDTO) new DownloadDTO().toDtoObject(d.toJSONString());
        assertEquals(Integer.valueOf(5), back.getRowId());
        assertEquals("a.mp4", back.getName());
        assertEquals("http://localhost:8089/files/a.mp4", back.getUrl());
        assertEquals("2024-01-02 03:04:05", back.getActionDate());
        assertNull(back.getStatus());

        // A DTO that was never saved comes back with null row id and date, while the fields that
        // were set survive.
        DownloadDTO unsaved = (DownloadDTO) new DownloadDTO().toDtoObject(dto(null, "a.mp4", null).toJSONString());
        assertNull(unsaved.getRowId());
        assertEquals("a.mp4", unsaved.getName());
        assertNull(unsaved.getActionDate());
    }

    @Test
    public void databaseCreatesDownloadAndNotificationStatusTables() {
        // sqlite_master lists the schema's tables, so a count of 2 means both named tables exist.
        Cursor c = TheHubDatabase.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name IN ('Download','NotificationStatus')", null);
        assertEquals(2, c.getCount());
        c.close();
    }
}
