/*
 * Feeds hand-built device replies straight into a P2PDev's command set through
 * p2pDevOpt.myDoIOCtrl. It then checks what each reply changes on the device and what reaches the
 * device's listeners. Every device comes from device(), which registers two listeners: a reply
 * listener that records type and data in replies, and a P2P listener that records the command and
 * its integer parameter in commands. The third test uses a DID whose command set is
 * P2PDevOVSeriesOpt, and packet() builds the head that all three tests feed in. Assertions read
 * fixed or newest entries of the lists, so the order of the calls matters.
 */
package com.lorsatec.sdk.p2p.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lorsatec.sdk.general.Packet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Device replies as the receive thread hands them to a device's command set: a 16-byte
 * AVIOCtrlHead (type, payload size) and the payload.
 */
@RunWith(RobolectricTestRunner.class)
public class IOCtrlReplyTest {
    /**
     * One entry per reply passed to the receive listener: the type as an Integer and the data
     * handed over, which may be null.
     */
    private final List<Object[]> replies = new ArrayList<>();
    /**
     * One entry per command event: the command and its parameter, or Integer.MIN_VALUE when the
     * parameter is not an Integer.
     */
    private final List<int[]> commands = new ArrayList<>();

    /**
     * Writes the type and the payload length little-endian into bytes 0-1 and 2-3 of a 16-byte
     * head, then copies the payload after it. For type 257 with a 1-byte payload, the head starts
     * 1, 1, 1, 0. Only the low 16 bits of each value are written.
     */
    static byte[] packet(int type, byte[] payload) {
        byte[] data = new byte[16 + payload.length];
        data[0] = (byte) type;
        data[1] = (byte) (type >> 8);
        data[2] = (byte) payload.length;
        data[3] = (byte) (payload.length >> 8);
        System.arraycopy(payload, 0, data, 16, payload.length);
        return data;
    }

    private P2PDev device(String did) {
        P2PDev dev = new P2PDev();
        dev.setDev_id1(did);
        dev.assembleUID();
        dev.regRecvIOCtrlListener((type, obj, data) -> replies.add(new Object[]{type, data}));
        dev.addP2PListener(new P2PListener() {
            @Override
            public void onCommandReceived(long id, int cmd, Object param, P2PDev d) {
                commands.add(new int[]{cmd, param instanceof Integer ? (Integer) param : Integer.MIN_VALUE});
            }

            @Override
            public void onStatusUpdated(long id, int status, Object param, P2PDev d) {
            }
        });
        return dev;
    }

    @Test
    public void gmRepliesUpdateTheDeviceAndReachTheListeners() {
        P2PDev dev = device("AHUA-000099-DGCEX");

        byte[] camIndex = Packet.intToByteArray_Little(2);
        // Type 0 carries a little-endian int, and its value 2 becomes the current camera index.
        dev.p2pDevOpt.myDoIOCtrl(0, packet(0, camIndex));
        assertEquals(2, dev.m_nCurCamIndex);

        // switches: email alert, no notify, auto-delete 2, no soft AP, Wi-Fi control, JPEG mail
        dev.p2pDevOpt.myDoIOCtrl(0, packet(18, new byte[]{1, 0, 2, 0, 1, 1, 0, 0}));
        assertTrue(dev.isEmailAlert());
        assertFalse(dev.isEventNotify());
        assertEquals(2, dev.getAutoDelRec());
        assertTrue(dev.isWifiCtrl());
        assertTrue(dev.isEmailWithJPEG());
        // The switches reply still reaches the reply listener, as type 18 with null data.
        assertEquals(18, replies.get(0)[0]);
        assertNull(replies.get(0)[1]);

        byte[] online = new byte[32];
        online[0] = 3;
        dev.p2pDevOpt.myDoIOCtrl(0, packet(101, online));
        // With first byte 3, type 101 raises COMMAND_RESP_LIVE_VIEW_CONNECTION_FULL for the P2P
        // listener; it is the first command event recorded.
        assertEquals(P2PDev.COMMAND_RESP_LIVE_VIEW_CONNECTION_FULL, commands.get(0)[0]);

        dev.p2pDevOpt.myDoIOCtrl(0, packet(143, new byte[]{2, 0, 1}));
        // Type 143 with payload 2, 0, 1 gives COMMAND_RESP_OPEN_DOOR_LOCK_2 with parameter 1.
        assertArrayEquals(new int[]{P2PDev.COMMAND_RESP_OPEN_DOOR_LOCK_2, 1}, commands.get(1));

        // a payload longer than the packet is dropped
        byte[] bad = packet(30, new byte[8]);
        // Byte 2 now claims a 40-byte payload, but only 8 bytes follow the head, 24 bytes in all,
        // so no listener hears of it.
        bad[2] = 40;
        int before = replies.size();
        dev.p2pDevOpt.myDoIOCtrl(0, bad);
        assertEquals(before, replies.size());
    }

    @Test
    public void gmDeviceInfoSetsTheModelAfterTheSwitches() {
        P2PDev dev = device("AHUA-000099-DGCEX");
        // The info request is made first, and the all-zero switches reply arrives before the info
        // reply; this test is about that order.
        dev.fetchDeviceInfo();
        dev.p2pDevOpt.myDoIOCtrl(0, packet(18, new byte[8]));

        byte[] info = new byte[56];
        byte[] model = "IPCAM-RVDP-6".getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(model, 0, info, 0, model.length);
        info[32] = 1;
        info[33] = 5;
        info[34] = 0;
        info[35] = 1;
        // Bytes 40-43 hold 2048 little-endian, which comes back as the total SD card capacity.
        System.arraycopy(Packet.intToByteArray_Little(2048), 0, info, 40, 4);
        dev.p2pDevOpt.myDoIOCtrl(0, packet(6, info));

        // The model string written at offset 0 comes back as is, and the device's parameters then
        // report model 6 and RVDP.
        assertEquals("IPCAM-RVDP-6", dev.getModelOfDevInfo());
        assertEquals(6, dev.getParam().getModel());
        assertTrue(dev.getParam().isRVDP());
        assertTrue(dev.isIntercomSupported());
        assertTrue(dev.isNewFirmware());
        assertEquals("IPCAM-RVDP-6", dev.getDeviceInfo().getDeviceModel());
        assertEquals(2048, dev.getDeviceInfo().getTotalSDCardCapacity());
        // The info reply is the last one passed to the listeners, as type 6.
        assertEquals(6, replies.get(replies.size() - 1)[0]);
    }

    @Test
    public void ovRepliesSetDeviceInfoEventsAndChimeTrack() {
        P2PDev dev = device("DOAB-000123-XYZAB");
        // This DID gets the OV command set, whose type 6 layout differs from the one in the test
        // above.
        assertTrue(dev.p2pDevOpt instanceof P2PDevOVSeriesOpt);

        byte[] info = new byte[72];
        System.arraycopy("OV788".getBytes(StandardCharsets.US_ASCII), 0, info, 0, 5);
        // Offset 16 holds the text that getModelOfDevInfo returns.
        System.arraycopy("RVDP-OAS".getBytes(StandardCharsets.US_ASCII), 0, info, 16, 8);
        System.arraycopy(Packet.intToByteArray_Little(640), 0, info, 32, 4);
        System.arraycopy(Packet.intToByteArray_Little(2105), 0, info, 36, 4);
        // The 1000 at offset 44 comes back as the remaining capacity.
        System.arraycopy(Packet.intToByteArray_Little(1000), 0, info, 44, 4);
        info[48] = 2;
        info[49] = 15;
        info[50] = (byte) 0x80;
        info[51] = 2;
        info[52] = (byte) 0x68;
        info[53] = 1;
        info[56] = (byte) 0xAB;
        info[61] = 0x01;
        info[62] = 1;
        dev.p2pDevOpt.myDoIOCtrl(0, packet(6, info));

        assertEquals("RVDP-OAS", dev.getModelOfDevInfo());
        assertEquals(640, dev.getFrameWidth());
        assertEquals(360, dev.getFrameHeight());
        assertEquals(15, dev.getFrameRateSetting());
        assertEquals(2, dev.getBatteryMode());
        assertEquals(1000, dev.getRemainingCapacity());
        // Byte 56 is 0xAB, byte 61 is 0x01 and the bytes between are zero, so the six bytes from
        // offset 56 read back as ab0000000001.
        assertEquals("ab0000000001", dev.getLowerMac());
        assertTrue(dev.isStatusLedSupported());
        assertTrue(dev.isDoorOpenSupported());
        assertTrue(dev.isFirmwareUpdateSupported());
        assertEquals("RVDP-OAS", dev.getDeviceInfo().getDeviceModel());

        // one page of the event list, the last of an hour-long request: 2 events, one in range
        long end = 1700000000000L - 1700000000000L % 3600000 + 1800000;
        long begin = end - 1800000;
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTimeInMillis(begin + 60000);
        // A 12-byte head is followed by two 12-byte entries. Byte 10 holds the entry count, 2, and
        // each entry starts with an 8-byte time.
        byte[] page = new byte[12 + 24];
        page[9] = 1;
        page[10] = 2;
        byte[] inRange = com.lorsatec.sdk.p2p.device.extend.Ex_DayTime_t.parseContentSensorCam(
                c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH) + 1, c.get(java.util.Calendar.DAY_OF_MONTH),
                c.get(java.util.Calendar.HOUR_OF_DAY), c.get(java.util.Calendar.MINUTE), c.get(java.util.Calendar.SECOND));
        System.arraycopy(inRange, 0, page, 12, 8);
        // The second entry is dated 2001, far outside the window.
        System.arraycopy(com.lorsatec.sdk.p2p.device.extend.Ex_DayTime_t.parseContentSensorCam(2001, 1, 1, 0, 0, 0), 0, page, 24, 8);
        // The request is made before the page arrives, so the page can be matched against its
        // window.
        dev.fetchEventList(0, begin, end, 0);
        dev.p2pDevOpt.myDoIOCtrl(0, packet(11, page));
        byte[] list = (byte[]) replies.get(replies.size() - 1)[1];
        assertEquals(11, replies.get(replies.size() - 1)[0]);
        // Only the in-range event is passed on: 12 + 12 = 24 bytes, with the count at byte 10
        // lowered from 2 to 1 and byte 9 still 1.
        assertEquals(24, list.length);
        assertEquals(1, list[10]);
        assertEquals(1, list[9]);

        // the device counts chime tracks from 1, the app from 0
        dev.p2pDevOpt.myDoIOCtrl(0, packet(257, new byte[]{3}));
        // Track 3 from the device reaches the listener as 2.
        assertEquals(2, ((byte[]) replies.get(replies.size() - 1)[1])[0]);
    }
}
