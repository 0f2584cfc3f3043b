/*
 * Parses one device info response into an Ex_IOCTRLSensorCamDeviceInfoResp and answers queries
 * from that parsed object. The constructor does all the parsing, and every later call reads the
 * same object. Raw relay codes go through mapRelayTrigger, which turns them into small indexes.
 * getFreeSpace passes the parsed free value straight through, and the setters log values read from
 * the stored response.
 */
package app.device.info;

import android.util.Log;

import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLSensorCamDeviceInfoResp;

public class DeviceInfoOV {

    /**
     * Parsed from the raw response bytes starting at offset 0.
     */
    Ex_IOCTRLSensorCamDeviceInfoResp info;

    /**
     * data must hold the whole response, because parsing starts at its first byte.
     */
    public DeviceInfoOV(byte[] data) {
        info = new Ex_IOCTRLSensorCamDeviceInfoResp();
        info.setData(data, 0);
        info.getDoorBellTrack();
        info.getDoorBellVolume();

        // Relay slots 0, 1 and 2 each go through the same mapping; for example, a raw code of 5 in
        // any slot gives 2.
        mapRelayTrigger(info.getRelayTrigger(0));
        mapRelayTrigger(info.getRelayTrigger(1));
        mapRelayTrigger(info.getRelayTrigger(2));
        info.getRecordMode();
    }
    
    /**
     * Returns the parsed free value unchanged.
     */
    public long getFreeSpace() {
    	return info.getFree();
    }

    public void setDoorbellRingtoneAndVolume(int ringtone, int volume) {
        // Logs under the tag "hsc" the doorbell track held in the parsed response.
        Log.v("hsc", "DeviceInfoOV: setDoorbellRingtoneAndVolume = " + this.info.getDoorBellTrack());
    }

    public void setRelayTriggers(int lock1Trigger, int lock2Trigger, int doorbellTrigger) {
        // Logs relay slot 0's code as last received before the three requested codes are mapped.
        int relayTrigger = this.info.getRelayTrigger(0);
        Log.v("hsc", "DeviceInfoOV: setRelayTrigger = " + relayTrigger);
        mapRelayTrigger(lock1Trigger);
        mapRelayTrigger(lock2Trigger);
        mapRelayTrigger(doorbellTrigger);
    }

    /**
     * Maps raw relay codes to indexes: 3 becomes 1, 5 becomes 2, and any other value becomes 0.
     */
    private int mapRelayTrigger(int relay) {
        // Codes without a case, such as 4 or -1, fall to default and give 0, the same as an
        // unknown relay.
        switch (relay) {
            case 3:
                return 1;
            case 5:
                return 2;
            default:
                return 0;
        }
    }

    public void setRecordMode(int recordMode) {
    	
    }
}
