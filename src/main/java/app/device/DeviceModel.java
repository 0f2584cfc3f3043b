/*
 * Parses the uid given at construction, then passes the resulting model number to an empty hook.
 */
package app.device;

import com.lorsatec.sdk.p2p.device.model.ModelHelperSDK;

public class DeviceModel extends ModelHelperSDK {
    public DeviceModel(String uid) {
        super();
        parseModel(uid);
        onModelLoaded(getModel());
    }

    private void onModelLoaded(int model) {
    }
}
