/*
 * Checks that MainHelper stores a camera's four-quad slot on its TabCameras row and reads it back
 * by device id. Rows are inserted through addCamera. A device with no saved slot, or with no row
 * at all, reads as -1, and saving -1 for a row clears its slot again.
 */
package com.lorsatec.sdk.activity.helper;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ContentValues;

import com.lorsatec.sdk.database.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainHelperTest {

    /**
     * Inserts a camera row named after its DID, stores the DID encoded as the app stores it, and
     * returns the new row id cast to int.
     */
    private static int addCamera(Activity activity, String did) {
        ContentValues values = new ContentValues();
        values.put("cam_name", did);
        values.put("dev_id1", DatabaseHelper.encodeString(did));
        return (int) DatabaseHelper.insert(activity, "TabCameras", values);
    }

    @Test
    public void quadSlotIsSavedWithTheCameraRowAndReadByDeviceId() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        MainHelper helper = new MainHelper(activity);
        int front = addCamera(activity, "ABCD-123456-EFGHI");
        int back = addCamera(activity, "ABCD-654321-EFGHI");

        assertEquals(-1, helper.getFourQuadIndex("ABCD-123456-EFGHI"));
        helper.saveFourQuadIndexStatus("ABCD-123456-EFGHI", 2, front);
        helper.saveFourQuadIndexStatus("ABCD-654321-EFGHI", 0, back);
        assertEquals(2, helper.getFourQuadIndex("ABCD-123456-EFGHI"));
        assertEquals(0, helper.getFourQuadIndex("ABCD-654321-EFGHI"));
        assertEquals(-1, helper.getFourQuadIndex("ABCD-000000-EFGHI"));

        helper.saveFourQuadIndexStatus("ABCD-123456-EFGHI", -1, front);
        // Saving slot 3 for a DID that has no row, with row id -1, leaves the other camera's slot
        // 0 untouched, as the last assertion checks.
        helper.saveFourQuadIndexStatus("ABCD-000000-EFGHI", 3, -1);
        assertEquals(-1, helper.getFourQuadIndex("ABCD-123456-EFGHI"));
        assertEquals(0, helper.getFourQuadIndex("ABCD-654321-EFGHI"));
    }
}
