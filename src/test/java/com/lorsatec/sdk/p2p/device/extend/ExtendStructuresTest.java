/*
 * Exercises the extend IO-control structures and the helpers that hold them. Each test builds raw
 * reply bytes at fixed offsets and hands them to P2PDev.updateRecvIOCtrl with a type. The test
 * then reads the parsed values back through the helper or the structure, or through callbacks that
 * anonymous subclasses record. Requests are checked the same way, by reading their bytes. Helpers
 * are created on the device before any reply is fed, and they are finished at the end of their
 * test.
 */
package com.lorsatec.sdk.p2p.device.extend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lorsatec.sdk.activity.helper.LiveViewHelper;
import com.lorsatec.sdk.general.Packet;
import com.lorsatec.sdk.p2p.device.P2PDev;
import com.lorsatec.sdk.p2p.device.extend.CameraBatteryInformation.CameraBatteryInfoHelper;
import com.lorsatec.sdk.p2p.device.extend.hubcamera.Ex_IOCTRLRemoteCameraList;
import com.lorsatec.sdk.p2p.device.extend.hubcamera.Ex_IOCTRLRemoteCameraParameters;
import com.lorsatec.sdk.p2p.device.extend.hubcamera.HubCameraHelper;
import com.lorsatec.sdk.p2p.device.extend.schedule.Ex_IOCTRL_Schedule;
import com.lorsatec.sdk.p2p.device.extend.schedule.ScheduleHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The IO-control structures that the helpers send and read back, one family a test, fed the way
 * the device listener feeds them (type, device, payload).
 */
@RunWith(RobolectricTestRunner.class)
public class ExtendStructuresTest {
    /**
     * Robolectric's application, given to the helpers that take a Context.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private static P2PDev device() {
        P2PDev dev = new P2PDev();
        // Only the id is set here; the tests feed replies straight through updateRecvIOCtrl.
        dev.setDev_id1("AHUA-000099-DGCEX");
        return dev;
    }

    /**
     * Copies the UTF-8 bytes at offset and leaves the zeroed rest as padding; it does not check
     * that the text fits before the next field.
     */
    private static void text(byte[] data, int offset, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(bytes, 0, data, offset, bytes.length);
    }

    @Test
    public void schedulesAreListedAddedAndMappedToActions() {
        P2PDev dev = device();
        ScheduleHelper helper = new ScheduleHelper(context, dev);
        Ex_IOCTRL_Schedule builder = new Ex_IOCTRL_Schedule();
        // An 8-byte head with the entry count as a little-endian int at offset 4, then two 52-byte
        // entries at 8 and 60 (8 + 52), each built whole by setNewScheduleParameters.
        byte[] list = new byte[8 + 2 * 52];
        System.arraycopy(Packet.intToByteArray_Little(2), 0, list, 4, 4);
        System.arraycopy(builder.setNewScheduleParameters(7, (short) 1, (byte) 6, (byte) 30,
                "wake".getBytes(), (byte) 0x7F, (byte) 1), 0, list, 8, 52);
        System.arraycopy(builder.setNewScheduleParameters(9, (short) 5, (byte) 22, (byte) 0,
                "night".getBytes(), (byte) 0x01, (byte) 0), 0, list, 60, 52);
        dev.updateRecvIOCtrl(519, list);

        assertEquals(2, helper.getScheduleItemSize());
        assertEquals(6, helper.getHour(0));
        assertEquals(30, helper.getMin(0));
        assertEquals("wake", helper.getContent(0));
        assertEquals(0x7F, helper.getWday(0));
        assertTrue(helper.getEnable(0));
        // The action values 1 and 5 come back as positions 4 and 2.
        assertEquals(4, helper.getActionPos(0));
        assertEquals(2, helper.getActionPos(1));
        assertFalse(helper.getEnable(1));
        dev.updateRecvIOCtrl(519, list); // read again
        // Reading the same list twice still leaves two entries, so a list reply replaces the
        // entries rather than appending to them.
        assertEquals(2, helper.getScheduleItemSize());

        // After createSchedule, the add reply of type 517 carries id 11 at offset 4; it makes the
        // list three long, with the new entry last and given that id.
        helper.createSchedule(7, 15, "porch", 0x02, 1, 3);
        byte[] added = new byte[8];
        System.arraycopy(Packet.intToByteArray_Little(11), 0, added, 4, 4);
        dev.updateRecvIOCtrl(517, added);
        assertEquals(3, helper.getScheduleItemSize());
        assertEquals("porch", helper.getContent(2));
        assertEquals(3, helper.getActionPos(2));
        Ex_IOCTRL_Schedule entry = (Ex_IOCTRL_Schedule) helper.getMultiScheduleList().get(2);
        assertEquals(11, entry.getId());
        // The delete request begins with the id as a little-endian int.
        assertArrayEquals(Packet.intToByteArray_Little(11), java.util.Arrays.copyOf(entry.deleteSchedule(entry.getId()), 4));

        // A 4-byte reply holding 1 reads as error code 1, and fed as an add reply it leaves the
        // list at three.
        byte[] failed = Packet.intToByteArray_Little(1);
        assertEquals(1, builder.getErrorCode(failed));
        dev.updateRecvIOCtrl(517, failed);
        assertEquals(3, helper.getScheduleItemSize());
        helper.stopScheduleHelper();
    }

    @Test
    public void hubCamerasBatteryAndNewFirmwareAreReadPerChannel() {
        P2PDev dev = device();
        List<Ex_IOCTRLRemoteCameraList.MultiDeviceInfo> seen = new ArrayList<>();
        List<Ex_IOCTRLRemoteCameraParameters> params = new ArrayList<>();
        // The anonymous subclass records what the helper passes to its two callbacks.
        HubCameraHelper hub = new HubCameraHelper(dev) {
            @Override
            public void getSubCameraDataResponse(List<Ex_IOCTRLRemoteCameraList.MultiDeviceInfo> subCamList) {
                seen.addAll(subCamList);
            }

            @Override
            public void getSubCameraParametersResponse(Ex_IOCTRLRemoteCameraParameters param) {
                params.add(param);
            }
        };
        // A 64-byte head with the count in byte 0, then 64-byte entries with the channel at entry
        // offset 0, the name at +4 and the model at +24. That puts the first entry's fields at 64,
        // 68 and 88, and the second's at 128 and 132.
        byte[] cams = new byte[64 + 2 * 64];
        cams[0] = 2;
        cams[64] = 1;
        text(cams, 68, "Garden");
        text(cams, 88, "CAM-X");
        cams[128] = 3;
        text(cams, 132, "Door");
        dev.updateRecvIOCtrl(HubCameraHelper.MULTI_DEVICE_GET_LIST, cams);
        assertEquals(2, hub.getRemoteCameraCount());
        assertEquals("Garden", seen.get(0).getDeviceName());
        // getSubCameraDeviceInfoByIndex takes a list index, so index 1 is Door on channel 3.
        // getCameraDeviceInfo takes a channel, so channel 1 is Garden, with model CAM-X.
        assertEquals(3, hub.getSubCameraDeviceInfoByIndex(1).getChannel());
        assertEquals("CAM-X", hub.getCameraDeviceInfo(1).getDeviceModel());

        // A parameter reply for channel 3 (byte 0), with 40 at byte 5 and the name at 8.
        byte[] param = new byte[256];
        param[0] = 3;
        param[2] = 1;
        param[5] = 40;
        text(param, 8, "Door");
        dev.updateRecvIOCtrl(HubCameraHelper.MULTI_DEVICE_GET_PARAMETER, param);
        assertEquals(1, params.size());
        assertEquals("Door", params.get(0).getName());
        // The update writes 70 both to the parsed field and to byte 5 of the stored bytes.
        hub.updatePirSensitivity(3, 70);
        assertEquals(70, hub.getCameraParameter(3).getPirSensitivityDay());
        assertEquals(70, hub.getCameraParameter(3).getData()[5]);
        // The same reply with byte 1 set to 1 does not reach the callback again, so only one
        // parameter set is recorded.
        param[1] = 1;
        dev.updateRecvIOCtrl(HubCameraHelper.MULTI_DEVICE_GET_PARAMETER, param);
        assertEquals(1, params.size());

        // A new-firmware reply for channel 3; bytes 4 and 5 hold 9 and 1 and print high part
        // first, as 0.0.1.9.
        byte[] fw = new byte[16];
        fw[0] = 3;
        fw[4] = 9;
        fw[5] = 1;
        fw[8] = 2;
        dev.updateRecvIOCtrl(HubCameraHelper.MULTI_DEVICE_GET_NEW_FW_INFO, fw);
        assertEquals("0.0.1.9", hub.getCameraDeviceInfo(3).getNewFwVersion());
        hub.finishHelper();

        // Holds the channel, charging as 0 or 1, and the level, as last passed to
        // updateBatteryLevel.
        int[] battery = new int[3];
        CameraBatteryInfoHelper batteryHelper = new CameraBatteryInfoHelper(context, dev) {
            @Override
            public void updateBatteryLevel(int channel, boolean doCharge, int batLevel) {
                battery[0] = channel;
                battery[1] = doCharge ? 1 : 0;
                battery[2] = batLevel;
            }
        };
        // Asks for channel 3; the reply for channel 1 that follows is not reported, so the level
        // stays 0.
        batteryHelper.getRemoteCameraBatteryInfo(3, false);
        dev.updateRecvIOCtrl(CameraBatteryInfoHelper.REMOTE_CAMERA_BATTERY_INFO, new byte[]{1, 1, 90, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        assertEquals(0, battery[2]);
        // The matching reply for channel 3: byte 1 set comes back as charging, and byte 2 gives
        // the level 80.
        dev.updateRecvIOCtrl(CameraBatteryInfoHelper.REMOTE_CAMERA_BATTERY_INFO, new byte[]{3, 1, 80, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        assertArrayEquals(new int[]{3, 1, 80}, battery);
        batteryHelper.finishHelper();
    }

    @Test
    public void hubCameraParametersBeforeAnyListReachTheCallback() {
        P2PDev dev = device();
        List<Ex_IOCTRLRemoteCameraParameters> params = new ArrayList<>();
        HubCameraHelper hub = new HubCameraHelper(dev) {
            @Override
            public void getSubCameraDataResponse(List<Ex_IOCTRLRemoteCameraList.MultiDeviceInfo> subCamList) {
            }

            @Override
            public void getSubCameraParametersResponse(Ex_IOCTRLRemoteCameraParameters param) {
                params.add(param);
            }
        };
        // No list was ever fed and byte 0 leaves the channel at 0, yet the reply still reaches the
        // callback.
        byte[] param = new byte[256];
        text(param, 8, "Door");
        dev.updateRecvIOCtrl(HubCameraHelper.MULTI_DEVICE_GET_PARAMETER, param);
        assertEquals("Door", params.get(0).getName());
        hub.finishHelper();
    }

    @Test
    public void settingsRepliesReadBackWhatTheRequestsCarry() {
        LiveViewHelper liveView = new LiveViewHelper(context, device());
        byte[] arm = new byte[44];
        arm[0] = 1;
        arm[1] = 1;
        arm[2] = 2;
        arm[3] = 4;
        // isPasswordAuthorized stays false after this arm reply.
        liveView.setArmSettingStatus(arm);
        assertFalse(liveView.isPasswordAuthorized());
        // Byte 0 set enables arming; bytes 2 and 3 give the siren volume and duration positions.
        Ex_IOCTRL_ArmSetting armSetting = new Ex_IOCTRL_ArmSetting(arm);
        assertTrue(armSetting.isArmEnable());
        assertEquals(2, armSetting.getSirenVolumePosition());
        assertEquals(4, armSetting.getSirenDuringPosition());

        Ex_IOCTRLTimestamp sent = new Ex_IOCTRLTimestamp(true, 5, 12, 6, 1);
        Ex_IOCTRLTimestamp read = new Ex_IOCTRLTimestamp();
        // The request's bytes are read back by a second object, so each value given to the
        // constructor must survive the round trip.
        read.setData(sent.getBytes());
        assertTrue(read.getOsdEnable());
        assertEquals(5, read.getPosition());
        assertEquals(12, read.getBoardColor());
        assertEquals(6, read.getFontColor());
        assertEquals("MM/DD/YYYY hh:mm:ss", read.getOsdFormatString());

        // A 4-byte head with the count in byte 0, then 36-byte entries: the SSID from 0, enctype
        // at 33, and at 34 a value of 40 for home and 90 for office.
        byte[] aps = new byte[4 + 2 * 36];
        aps[0] = 2;
        text(aps, 4, "home");
        aps[4 + 33] = 6;
        aps[4 + 34] = 40;
        text(aps, 40, "office");
        aps[40 + 34] = 90;
        // With true, office (90) comes back ahead of home (40), so list.get(1) is home, with
        // enctype 6.
        List<Ex_SWifiAp> list = Ex_SWifiAp.getListFromData(aps, true);
        assertEquals("office", new String(list.get(0).ssid).trim());
        assertEquals(6, list.get(1).enctype);
        // The join request carries the SSID from byte 0, the password from byte 32 and the enctype
        // at byte 65.
        byte[] join = Ex_IOCTRLSetWifiReq.toBytes(list.get(1).ssid, list.get(1).mode, list.get(1).enctype, "secret".getBytes());
        assertEquals("home", new String(join, 0, 4, StandardCharsets.UTF_8));
        assertEquals("secret", new String(join, 32, 6, StandardCharsets.UTF_8));
        assertEquals(6, join[65]);

        Ex_IOCTRL_LIGHTING lighting = new Ex_IOCTRL_LIGHTING(device());
        // From status 2 the next mode is 0, and byte 1, 55, is kept in the request bytes.
        lighting.setData(new byte[]{2, 55});
        lighting.changeToNextMode();
        assertEquals(0, lighting.getStatus());
        assertEquals(55, lighting.getBytes()[1]);

        Ex_IOCTRL_InstantAlarm alarm = new Ex_IOCTRL_InstantAlarm();
        byte[] event = new byte[24];
        event[0] = 2;
        // 176 is out of the signed byte range, so the cast stores -80; getEventType must still
        // read it back as 176.
        event[4] = (byte) 176;
        event[16] = 1;
        event[17] = 1;
        // The camera index comes from byte 0, the event type from byte 4, and the two flags from
        // bytes 16 and 17.
        alarm.setData_BeNotified(event);
        assertTrue(alarm.isActivated() && alarm.isAlarming());
        assertEquals(2, alarm.getCamIndex());
        assertEquals(176, alarm.getEventType());
        // After a single zero byte, whichever of setStop or setStart the branch calls must return
        // 1.
        alarm.setData(new byte[]{0});
        assertEquals(1, alarm.isAlarming() ? alarm.setStop() : alarm.setStart());
    }
}
