/*
 * Pins down the byte-level rules that P2PDev's stream and model code uses. FIFO copies what it
 * queues, keeps order and drops from the head. The stream and frame heads read little-endian
 * fields at fixed offsets. ModelHelperSDK turns a model string into a number and capability flags.
 * Firmware versions compare part by part. Each test builds its object from raw bytes or strings
 * and needs no device or Android runtime.
 */
package com.lorsatec.sdk.p2p.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lorsatec.sdk.p2p.device.extend.AVFrameHead;
import com.lorsatec.sdk.p2p.device.extend.AVStreamIOHead;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLDeviceInfoResp;
import com.lorsatec.sdk.p2p.device.extend.FWVersion;
import com.lorsatec.sdk.p2p.device.model.ModelHelperSDK;

import org.junit.Test;

/**
 * The rules the stream and model jobs rest on: the packet queue, the packet heads, model strings
 * and firmware versions.
 */
public class StreamRulesTest {

    @Test
    public void fifoCopiesKeepsOrderAndDropsTheOldest() {
        FIFO fifo = new FIFO();
        byte[] buffer = {1, 2, 3, 4};
        // Only the first three bytes are queued; buffer[0] is changed afterwards, and the {1, 2,
        // 3} read later shows the queue kept its own copy.
        fifo.addLast(2, buffer, 3);
        buffer[0] = 9;
        fifo.addLast(2, buffer, 2);
        fifo.addLast(2, new byte[]{7}, 1);
        assertEquals(3, fifo.getNum());
        // The byte total is 3 + 2 + 1 = 6.
        assertEquals(6, fifo.getTotalReceiveByte());
        assertArrayEquals(new byte[]{1, 2, 3}, fifo.removeHead());

        // With {9, 2} and {7} left, keeping one entry drops the older {9, 2}.
        fifo.removeRemainCount(1);
        assertArrayEquals(new byte[]{7}, fifo.removeHead());
        assertNull(fifo.removeHead());
        assertTrue(fifo.isEmpty());
        // On an empty queue this must return without throwing.
        fifo.removeRemainCount(5);

        fifo.addLast(3, buffer, 4);
        fifo.removeAll();
        assertEquals(0, fifo.getNum());
        assertEquals(0, fifo.getTotalReceiveByte());
    }

    @Test
    public void headsReadTheLayoutTheSendersWrite() {
        // as sendAudioDataToDevice writes an ADPCM frame of 320 bytes with the on/off flag 2
        byte[] packet = new byte[20];
        packet[0] = 0x50;
        packet[1] = 0x01;
        packet[3] = 3;
        packet[5] = 5;
        packet[7] = 2;
        packet[12] = 0x40;
        packet[13] = 0x01;
        packet[16] = 0x10;
        packet[17] = 0x27;
        AVStreamIOHead stream = new AVStreamIOHead();
        stream.setData(packet);
        // Bytes 0 and 1 read little-endian give 0x0150 = 336, and byte 3 gives the IO type.
        assertEquals(336, stream.getDataSize());
        assertEquals(3, stream.getStreamIOType());
        AVFrameHead frame = new AVFrameHead();
        // The frame head starts at offset 4, so bytes 4 and 5 give codec 0x0500 = 1280, byte 7
        // gives 2, bytes 12 and 13 give 0x0140 = 320, and bytes 16 and 17 give 0x2710 = 10000.
        frame.setData(packet, 4);
        assertEquals(1280, frame.getCodecID());
        assertEquals(2, frame.getOnlineNum());
        assertEquals(320, frame.getDataSize());
        assertEquals(10000, frame.getTimeStamp());

        byte[] video = new byte[16];
        video[0] = 3;
        video[2] = 1;
        video[5] = 1;
        // At offset 0 the same object reads new fields from the new array: codec 3 from byte 0,
        // the flag from byte 2, and the remote-recording value from byte 5.
        frame.setData(video, 0);
        assertEquals(3, frame.getCodecID());
        assertEquals(1, frame.getFlag());
        assertEquals(1, frame.isRemoteRecording());
    }

    @Test
    public void modelStringsChooseTheModelAndItsCapabilities() {
        ModelHelperSDK model = new ModelHelperSDK();
        // Before any parse, the helper is model 0 with the .avi suffix.
        assertEquals(0, model.getModel());
        assertEquals(".avi", model.getVideoSubName());

        model.parseModel("HD-IPCAM-2");
        assertEquals(2, model.getModel());
        assertTrue(model.isSupportMultiCamera());
        assertTrue(model.isSupportPTZ());
        assertFalse(model.isSupportWideScreen());

        // The lower-case string parses too; this model reports .mp4 and wide screen, but no
        // multi-camera.
        model.parseModel("rvdp-gm-11");
        assertEquals(11, model.getModel());
        assertTrue(model.isRVDP());
        assertEquals(".mp4", model.getVideoSubName());
        assertTrue(model.isSupportWideScreen());
        assertFalse(model.isSupportMultiCamera());

        model.parseModel("OV788");
        assertEquals(788, model.getModel());
        assertFalse(model.isRVDP());
        // A null string resets the model to 0 rather than keeping 788.
        model.parseModel(null);
        assertEquals(0, model.getModel());
    }

    @Test
    public void firmwareVersionsCompareFromTheMostSignificantPart() {
        Ex_IOCTRLDeviceInfoResp info = new Ex_IOCTRLDeviceInfoResp();
        byte[] reply = new byte[56];
        reply[32] = 7;
        reply[33] = 3;
        reply[34] = 0;
        reply[35] = 1;
        // The version sits at reply bytes 32 to 35 and prints from byte 35 down, so 7, 3, 0, 1
        // reads 1.0.3.7.
        info.setData(reply, 0);
        FWVersion device = info.getFWVersionObj();
        assertEquals("1.0.3.7", device.toString());
        assertEquals(info.getFWVersion(), device.toString());
        assertEquals(1, device.compareTo(FWVersion.create(false, new byte[]{1, 0, 2, 9})));
        assertEquals(-1, device.compareTo(FWVersion.create(false, new byte[]{1, 1})));
        // With true the bytes are in the reply's order, so 7, 3, 0, 1 is the same version and
        // compares as 0.
        assertEquals(0, device.compareTo(FWVersion.create(true, new byte[]{7, 3, 0, 1})));
    }
}
