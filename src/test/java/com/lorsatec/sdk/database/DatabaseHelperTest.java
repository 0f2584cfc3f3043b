/*
 * Exercises DatabaseHelper's camera table end to end. Rows are inserted with the DID and view
 * password encoded, and one row is updated. The rows are then read back in two ways: by column
 * position, as the app's loaders read them, and through the per-DID query helpers. Deletion is
 * checked through the row count and through a name lookup that returns null.
 */
package com.lorsatec.sdk.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Inserts one TabCameras row with a plain name, an encoded DID and an encoded password, and
     * returns the new row id.
     */
    private long add(String name, String did, String password) {
        ContentValues values = new ContentValues();
        values.put("cam_name", name);
        values.put("dev_id1", DatabaseHelper.encodeString(did));
        values.put("view_pwd", DatabaseHelper.encodeString(password));
        return DatabaseHelper.insert(context, "TabCameras", values);
    }

    @Test
    public void addUpdateDeleteAndLoadByTheAppsColumnPositions() {
        long front = add("Front", "ABCD-123456-EFGHI", "pw1");
        long back = add("Back", "ABCD-654321-EFGHI", "pw2");
        // Encoding must change the text, so the stored value is not the plain password.
        assertNotEquals(DatabaseHelper.encodeString("pw1"), "pw1");

        ContentValues model = new ContentValues();
        model.put("reserv1", "RVDP-TAS");
        model.put("view_pwd", DatabaseHelper.encodeString("new"));
        model.put("talking_volume_switch", 1);
        model.put("intercom_amp", 3.5f);
        // update targets the row by its id and returns the number of rows changed, here 1.
        assertEquals(1, DatabaseHelper.update(context, "TabCameras", model, (int) front));

        DatabaseHelper db = new DatabaseHelper(context);
        assertEquals(2, db.getCount());
        // loadAll returns rows in insertion order with fixed positions: 0 is the row id, 1 the
        // name, 2 the encoded DID, 5 the encoded view password and 7 reserv1.
        Cursor cursor = db.loadAll();
        assertTrue(cursor.moveToNext());
        assertEquals(front, cursor.getLong(0));
        assertEquals("Front", cursor.getString(1));
        assertEquals("ABCD-123456-EFGHI", DatabaseHelper.decodeString(cursor.getString(2)));
        assertEquals("new", DatabaseHelper.decodeString(cursor.getString(5)));
        assertEquals("RVDP-TAS", cursor.getString(7));
        assertTrue(cursor.moveToNext());
        assertEquals(back, cursor.getLong(0));
        assertFalse(cursor.moveToNext());
        cursor.close();

        // Looked up by the plain DID, although the column holds it encoded.
        Cursor one = db.loadSpecificDivice("ABCD-654321-EFGHI");
        assertTrue(one.moveToFirst());
        assertEquals("pw2", DatabaseHelper.decodeString(one.getString(5)));
        one.close();
        assertEquals("Back", db.querySystemName("ABCD-654321-EFGHI"));
        // Only the front row received talking_volume_switch 1 and intercom_amp 3.5. The back row's
        // unset columns read as false and 1.0.
        assertTrue(db.queryTalkingVolumeSwitch("ABCD-123456-EFGHI"));
        assertFalse(db.queryTalkingVolumeSwitch("ABCD-654321-EFGHI"));
        assertEquals(3.5f, db.queryIntercomAmp("ABCD-123456-EFGHI"), 0f);
        assertEquals(1.0f, db.queryIntercomAmp("ABCD-654321-EFGHI"), 0f);

        // delete removes a row by id and returns 1; the other row stays, so the count drops from 2
        // to 1.
        assertEquals(1, DatabaseHelper.delete(context, (int) front));
        assertEquals(1, db.getCount());
        assertNull(db.querySystemName("ABCD-123456-EFGHI"));
        db.close();
    }
}
