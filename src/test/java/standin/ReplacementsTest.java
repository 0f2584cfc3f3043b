/*
 * Tests the P2P and codec classes by their results. The P2P test reads device addresses from the
 * DEVICES_PROPERTY system property, first with a dead port alone and then with a CameraStandIn
 * added. It checks the connect codes, a read that waits out its timeout and a read after close.
 * The AES and ADPCM tests check a known answer, zero-filled short keys and a round trip of a tone.
 */
package standin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.decoder.util.AESCodec;
import com.decoder.util.AdpcmCodec;
import com.decoder.util.ImaAdpcmCodec;
import com.p2p.pppp_api.PPPP_APIs;

import org.junit.Test;

import java.net.ServerSocket;

/** The work that the jobs rest on in the replacements of the P2P library and the codecs. */
public class ReplacementsTest {

    @Test
    public void pppp_connectAnswersByDid_readWaitsItsTimeout_closedSessionEndsReads() throws Exception {
        PPPP_APIs.PPPP_Initialize(new byte[0]);
        // Binding port 0 and then closing the socket yields a local port that nothing is likely to
        // listen on, which gives a dead address.
        int freePort;
        try (ServerSocket probe = new ServerSocket(0)) {
            freePort = probe.getLocalPort();
        }
        try (CameraStandIn cameras = new CameraStandIn()) {
            cameras.addCamera("HDXX-000001-ABCDE", "pass1");
            System.setProperty(PPPP_APIs.DEVICES_PROPERTY, "127.0.0.1:" + freePort);
            // With only the dead address listed, -6 is expected.
            assertEquals(-6, PPPP_APIs.PPPP_Connect("HDXX-000001-ABCDE", (byte) 1, 0));
            // Entries are comma-separated host:port pairs; the dead one stays first, so a connect
            // must get past it to reach the cameras.
            System.setProperty(PPPP_APIs.DEVICES_PROPERTY, "127.0.0.1:" + freePort + "," + cameras.devicesSetting());
            assertEquals(-4, PPPP_APIs.PPPP_Connect("HDXX-000002-ZZZZZ", (byte) 1, 0));
            int handle = PPPP_APIs.PPPP_Connect("HDXX-000001-ABCDE", (byte) 1, 0);
            assertTrue(handle >= 0);

            byte[] buffer = new byte[8];
            int[] size = {8};
            long start = System.currentTimeMillis();
            // Channel 3 holds no data, so the read is expected to wait out the whole 300 ms,
            // return -3 and set size[0] to 0. The bound of 290 leaves room for clock granularity.
            assertEquals(-3, PPPP_APIs.PPPP_Read(handle, (byte) 3, buffer, size, 300));
            assertTrue(System.currentTimeMillis() - start >= 290);
            assertEquals(0, size[0]);

            // the device's first packet (the auth challenge, 36 bytes) arrives in pieces as asked
            size[0] = 4;
            assertEquals(0, PPPP_APIs.PPPP_Read(handle, (byte) 0, buffer, size, 2000));
            assertEquals(1, buffer[3]);

            assertEquals(0, PPPP_APIs.PPPP_Close(handle));
            size[0] = 4;
            // A closed handle gives -11, not the -3 of a timeout.
            assertEquals(-11, PPPP_APIs.PPPP_Read(handle, (byte) 0, buffer, size, 10));
        } finally {
            // Cleared even when an assertion fails, so later tests do not inherit the device list.
            System.clearProperty(PPPP_APIs.DEVICES_PROPERTY);
        }
    }

    @Test
    public void aes_matchesTheStandardVector_andDecryptsWithAShortKeyZeroFilled() {
        byte[] key = new byte[16];
        byte[] plain = new byte[16];
        for (int i = 0; i < 16; i++) {
            key[i] = (byte) i;
            plain[i] = (byte) (i * 0x11);
        }
        byte[] out = new byte[32];
        assertEquals(16, AESCodec.AES_Encrypt(128, plain, 16, key, 16, out));
        assertEquals("69c4e0d86a7b0430d8cdb78070b4c55a", hex(out, 16));

        byte[] password = "pass1".getBytes();
        byte[] sealed = new byte[16];
        // AESCodec zero-fills the 5-byte password to 16 bytes, and Arrays.copyOf pads with zeros
        // too. Both keys are therefore equal and the plain block must come back.
        AESCodec.AES_Encrypt(128, plain, 16, password, password.length, sealed);
        byte[] padded = java.util.Arrays.copyOf(password, 16);
        byte[] back = new byte[16];
        assertEquals(16, AESCodec.AES_Decrypt(128, sealed, 16, padded, 16, back));
        assertArrayEquals(plain, back);
    }

    @Test
    public void imaAdpcm_encodedToneDecodesCloseToTheOriginal() {
        byte[] pcm = new byte[640];
        for (int i = 0; i < 320; i++) {
            int value = (int) (6000 * Math.sin(2 * Math.PI * 440 * i / 8000.0));
            pcm[2 * i] = (byte) value;
            pcm[2 * i + 1] = (byte) (value >> 8);
        }
        ImaAdpcmCodec.initEncoder();
        // 320 samples at two a byte fill exactly 160 bytes and leave no odd sample pending.
        byte[] adpcm = new byte[160];
        int[] sizes = new int[2];
        ImaAdpcmCodec.encode(pcm, pcm.length, adpcm, sizes);
        assertEquals(160, sizes[0]);
        assertEquals(0, sizes[1]);

        // Predictor 0 and step index 0 are where initEncoder leaves the encoder, so both sides
        // track the same state.
        AdpcmCodec.resetDecoder(0, 0);
        byte[] decoded = new byte[640];
        assertEquals(640, AdpcmCodec.decode(adpcm, 160, decoded));
        // The first 40 samples are skipped because both sides start at step 7, while the tone's
        // second sample is already about 2030, so the early samples lag.
        for (int i = 40; i < 320; i++) {
            int original = (short) ((pcm[2 * i] & 0xFF) | pcm[2 * i + 1] << 8);
            int got = (short) ((decoded[2 * i] & 0xFF) | decoded[2 * i + 1] << 8);
            assertTrue("sample " + i + ": " + got + " for " + original, Math.abs(got - original) < 600);
        }
    }

    private static String hex(byte[] bytes, int length) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) text.append(String.format("%02x", bytes[i]));
        return text.toString();
    }
}
