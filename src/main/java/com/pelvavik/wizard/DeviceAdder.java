/*
 * Persists one newly set-up camera as a TabCameras row and appends the same P2PDev object to the
 * caller's list, returning where it landed.
 */
package com.pelvavik.wizard;

import android.app.Activity;
import android.content.ContentValues;

import com.lorsatec.sdk.database.DatabaseHelper;
import com.lorsatec.sdk.p2p.device.P2PDev;

import java.util.List;

/**
 * Saves a camera that the wizard has set up and puts it in the camera list.
 */
public class DeviceAdder {

    /**
     * Inserts the camera into TabCameras (its name, and its DID and security code in the encoded
     * form the table keeps), gives the device its row id and appends it to devices. The wizard
     * calls it with action "add_device" and index -1: a new camera at the end of the list.
     *
     * @return the camera's position in devices
     */
    public int add(Activity activity, P2PDev device, String camName, String action, List<P2PDev> devices, int index) {
        ContentValues values = new ContentValues();
        values.put("cam_name", camName);
        values.put("dev_id1", DatabaseHelper.encodeString(device.getDev_id1()));
        values.put("view_pwd", DatabaseHelper.encodeString(device.getView_pwd()));
        // The row id is stored on the device before it joins the list.
        device.set_id(DatabaseHelper.insert(activity, "TabCameras", values));
        devices.add(device);
        // With three cameras already listed, the new one is at index 3.
        return devices.size() - 1;
    }
}
