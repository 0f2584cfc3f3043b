/*
 * Stand-in for the IP cameras (a device, not rebuilt): a plain program that answers to device IDs
 * and view passwords through the PPPP replacement (com.p2p.pppp_api) on a free loopback port, and
 * does the device's side of what P2PDev does: the authentication exchange, device info, an answer
 * to each IO-control request (settings it is given are kept and come back on the next fetch), the
 * live stream (H.264 frames of a colour-bar test picture made with jcodec's encoder, and PCM
 * audio), playback and download of its recorded events, and it takes talk audio and firmware
 * uploads. It also answers the LAN search probe (LanSearchManager) with each of its device IDs.
 *
 * Wire format (from P2PDev): each packet is a 4-byte head (size of what follows in bytes 0-2, the
 * stream type in byte 3), then a 16-byte head and the payload. Heads of IO and AV packets are
 * AES-encrypted with the session key and the payload is XORed with the key in head byte 4.
 *
 * From the command line (after mvn -q -o compile):
 *   java -cp target/classes:$HOME/.m2/repository/org/jcodec/jcodec/0.2.5/jcodec-0.2.5.jar \
 *       standin.CameraStandIn [--port N] DID:viewPassword [DID:viewPassword ...]
 * It prints the pppp.devices and lansearch.address settings that point the app at it.
 */
package standin;

import com.decoder.util.AESCodec;
import com.p2p.pppp_api.PPPP_APIs;
import com.p2p.pppp_api.PPPP_Link;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.VideoEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

public class CameraStandIn implements Closeable {

    /** One camera: what it answers to and the settings it keeps. */
    public static class Camera {
        public final String did;
        public volatile String viewPassword;
        public volatile String adminPassword = "admin";
        public volatile String model = "GM8126-3";
        /** Firmware version, least significant part first (1.0.5.0). */
        public volatile byte[] firmware = {0, 5, 0, 1};
        /** SD card size in KB (0: no card); IO 41 records on it for 10 s, flagged in the frames. */
        public volatile int sdCardKB = 32 * 1024;
        volatile long recordingUntil = 0;
        /** PTZ presets stored (IO 9 action 13) and the one last gone to (action 12), -1 none. */
        public final boolean[] presets = new boolean[3];
        public volatile int position = -1;
        /** Moves asked for (IO 9 actions 1 up, 2 down, 3 left, 4 right), and doors opened (IO 142). */
        public final int[] moves = new int[5];
        public volatile int doorOpenings = 0;
        /** Sessions watching the live video, reported to each new viewer (IO 101). */
        public final java.util.Set<Object> viewers = ConcurrentHashMap.newKeySet();
        /** The payloads of the settings last set, by the IO type that fetches them. */
        final Map<Integer, byte[]> settings = new ConcurrentHashMap<>();
        /** IO 18's switches: email alert, event notify, auto-delete, soft AP, Wi-Fi ctrl, JPEG. */
        final byte[] switches = new byte[8];
        final List<byte[]> schedules = new ArrayList<>();
        int nextScheduleId = 1;
        volatile String wifiSsid = "";
        /** False: no Wi-Fi network in the camera's range, its AP list (IO 28) is empty. */
        public volatile boolean wifiInRange = true;
        /** Cloud storage: the plan (IO 174, with what IO 172 set) and its deadline (IO 170). */
        public volatile String cloudType = "Basic";
        public volatile String cloudDeadline = "2027-12-31";
        /** Recorded events, UTC ms. */
        final long[] events;
        /** Talk audio and firmware data taken from the app. */
        public final ByteArrayOutputStream talkAudio = new ByteArrayOutputStream();
        public final ByteArrayOutputStream firmwareUpload = new ByteArrayOutputStream();

        Camera(String did, String viewPassword) {
            this.did = did;
            this.viewPassword = viewPassword;
            long now = System.currentTimeMillis() / 1000 * 1000;
            // These three events are fixed for the camera's lifetime: a recording started by IO 41
            // never adds to them, unlike a real camera's list.
            events = new long[]{now - 3600_000L, now - 2 * 3600_000L, now - 3 * 3600_000L};
        }
    }

    private static final int FRAME_INTERVAL_MS = 100;
    private static final int GOP = 10;
    private static final byte AV_XOR_KEY = 0x5A;
    private static volatile List<byte[]> gopFrames;

    private final ServerSocket server;
    private final DatagramSocket searchSocket;
    private final Map<String, Camera> cameras = new ConcurrentHashMap<>();
    private final List<PPPP_Link> links = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private volatile boolean running = true;

    /** Starts on free loopback ports: TCP for sessions, UDP for the LAN search. */
    public CameraStandIn() throws IOException {
        this(0);
    }

    public CameraStandIn(int port) throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        server = new ServerSocket();
        server.bind(new InetSocketAddress(loopback, port));
        searchSocket = new DatagramSocket(new InetSocketAddress(loopback, 0));
        daemon(this::accept, "CameraStandIn-accept");
        daemon(this::answerSearches, "CameraStandIn-search");
    }

    public Camera addCamera(String did, String viewPassword) {
        Camera camera = new Camera(did, viewPassword);
        cameras.put(did, camera);
        return camera;
    }

    /** The value of the pppp.devices setting that reaches these cameras. */
    public String devicesSetting() {
        return "127.0.0.1:" + server.getLocalPort();
    }

    /** The value of the lansearch.address setting that reaches these cameras. */
    public String searchSetting() {
        return "127.0.0.1:" + searchSocket.getLocalPort();
    }

    @Override
    public void close() {
        running = false;
        try {
            server.close();
        } catch (IOException ignored) {
        }
        searchSocket.close();
        synchronized (links) {
            for (PPPP_Link link : links) link.close();
        }
    }

    public static void main(String[] args) throws Exception {
        int port = 0;
        List<String> specs = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--port")) port = Integer.parseInt(args[++i]);
            else specs.add(args[i]);
        }
        if (specs.isEmpty()) {
            System.err.println("usage: CameraStandIn [--port N] DID:viewPassword [DID:viewPassword ...]");
            System.exit(2);
        }
        CameraStandIn standIn = new CameraStandIn(port);
        for (String spec : specs) {
            int colon = spec.indexOf(':');
            standIn.addCamera(spec.substring(0, colon), spec.substring(colon + 1));
        }
        System.out.println("-Dpppp.devices=" + standIn.devicesSetting()
                + " -Dlansearch.address=" + standIn.searchSetting());
        Thread.currentThread().join();
    }

    private static void daemon(Runnable body, String name) {
        Thread thread = new Thread(body, name);
        thread.setDaemon(true);
        thread.start();
    }

    private void accept() {
        while (running) {
            try {
                Socket socket = server.accept();
                socket.setSoTimeout(2000);
                String did = new DataInputStream(socket.getInputStream()).readUTF();
                Camera camera = cameras.get(did);
                socket.getOutputStream().write(camera == null ? 1 : 0);
                if (camera == null) {
                    socket.close();
                    continue;
                }
                socket.setSoTimeout(0);
                PPPP_Link link = new PPPP_Link(socket);
                synchronized (links) {
                    links.add(link);
                }
                Session session = new Session(camera, link);
                daemon(session::receiveIO, "CameraStandIn-io-" + did);
                daemon(session::receiveAV, "CameraStandIn-av-" + did);
            } catch (IOException e) {
                if (!running) return;
            }
        }
    }

    private void answerSearches() {
        byte[] buffer = new byte[256];
        while (running) {
            try {
                DatagramPacket probe = new DatagramPacket(buffer, buffer.length);
                searchSocket.receive(probe);
                String text = new String(probe.getData(), 0, probe.getLength(), StandardCharsets.US_ASCII);
                if (!text.equals(com.lorsatec.sdk.p2p.device.LanSearchManager.PROBE)) continue;
                for (String did : cameras.keySet()) {
                    byte[] answer = (text + did).getBytes(StandardCharsets.US_ASCII);
                    searchSocket.send(new DatagramPacket(answer, answer.length, probe.getSocketAddress()));
                }
            } catch (IOException e) {
                if (!running) return;
            }
        }
    }

    /** The test picture, encoded once: a GOP of an IDR frame (with SPS and PPS) and P frames. */
    static List<byte[]> gopFrames() {
        if (gopFrames == null) {
            synchronized (CameraStandIn.class) {
                if (gopFrames == null) {
                    int width = 320, height = 240;
                    int[][] bars = {{235, 128, 128}, {210, 16, 146}, {170, 166, 16}, {145, 54, 34},
                            {106, 202, 222}, {81, 90, 240}, {41, 240, 110}, {16, 128, 128}};
                    Picture picture = Picture.create(width, height, ColorSpace.YUV420J);
                    for (int plane = 0; plane < 3; plane++) {
                        byte[] data = picture.getPlaneData(plane);
                        int w = picture.getPlaneWidth(plane);
                        for (int i = 0; i < data.length; i++) {
                            data[i] = (byte) (bars[(i % w) * 8 / w][plane] - 128);
                        }
                    }
                    H264Encoder encoder = H264Encoder.createH264Encoder();
                    encoder.setKeyInterval(GOP);
                    List<byte[]> frames = new ArrayList<>();
                    for (int i = 0; i < GOP; i++) {
                        VideoEncoder.EncodedFrame frame = encoder.encodeFrame(picture,
                                ByteBuffer.allocate(encoder.estimateBufferSize(picture)));
                        ByteBuffer data = frame.getData();
                        byte[] bytes = new byte[data.remaining()];
                        data.get(bytes);
                        frames.add(bytes);
                    }
                    gopFrames = frames;
                }
            }
        }
        return gopFrames;
    }

    static void putInt(byte[] b, int offset, int value) {
        for (int i = 0; i < 4; i++) b[offset + i] = (byte) (value >> (8 * i));
    }

    static int getInt(byte[] b, int offset) {
        return (b[offset] & 0xFF) | (b[offset + 1] & 0xFF) << 8 | (b[offset + 2] & 0xFF) << 16 | b[offset + 3] << 24;
    }

    static String text(byte[] b, int offset, int length) {
        int end = offset;
        while (end < Math.min(b.length, offset + length) && b[end] != 0) end++;
        return new String(b, offset, end - offset, StandardCharsets.UTF_8);
    }

    static void putText(byte[] b, int offset, int length, String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(bytes, 0, b, offset, Math.min(bytes.length, length));
    }

    /** One app connected to one camera. */
    private class Session {
        final Camera camera;
        final PPPP_Link link;
        final byte[] challenge = new byte[16];
        final byte[] sessionKey = new byte[16];
        volatile boolean authorized = false;
        volatile boolean video = false;
        volatile boolean audio = false;
        volatile Thread streamer;
        volatile Thread recording;

        Session(Camera camera, PPPP_Link link) {
            this.camera = camera;
            this.link = link;
            random.nextBytes(challenge);
            random.nextBytes(sessionKey);
            sendAuth(1, challenge);
        }

        /* channel 0: authentication and IO-control requests */
        void receiveIO() {
            byte[] head = new byte[4];
            while (running && link.state() == 0) {
                byte[] body = readPacket(0, head);
                if (body == null) continue;
                int type = head[3];
                if (type == 6) {
                    if (!authorized) sendAuth(1, challenge);
                } else if (type == 1) {
                    checkAuthAnswer(body);
                } else if (type == 4 && authorized && decrypt(body)) {
                    int ioType = (body[0] & 0xFF) | (body[1] & 0xFF) << 8;
                    int size = Math.min((body[2] & 0xFF) | (body[3] & 0xFF) << 8, body.length - 16);
                    handleIO(ioType, Arrays.copyOfRange(body, 16, 16 + size));
                }
            }
            stopStreams();
        }

        /* channels 1 and 2 from the app: talk audio and firmware data */
        void receiveAV() {
            byte[] head = new byte[4];
            while (running && link.state() == 0) {
                for (int channel = 1; channel <= 2; channel++) {
                    if (link.available(channel) < 4) continue;
                    byte[] body = readPacket(channel, head);
                    if (body == null || !decrypt(body)) continue;
                    int size = Math.min(getInt(body, 8), body.length - 16);
                    // The data is only collected. Uploaded firmware is never applied, so firmware
                    // keeps whatever value it was given, and talk audio is never played.
                    ByteArrayOutputStream to = head[3] == 5 ? camera.firmwareUpload : camera.talkAudio;
                    synchronized (to) {
                        to.write(body, 16, size);
                    }
                }
                sleep(10);
            }
        }

        /** Reads one packet from channel: the 4-byte head into head, the rest returned. */
        byte[] readPacket(int channel, byte[] head) {
            int[] size = {4};
            int ret = link.read(channel, head, size, 500);
            if (size[0] == 0 && ret != 0) return null;
            while (ret == PPPP_APIs.ERROR_PPPP_TIME_OUT && size[0] < 4 && link.state() == 0) {
                int[] more = {4 - size[0]};
                byte[] rest = new byte[more[0]];
                ret = link.read(channel, rest, more, 500);
                System.arraycopy(rest, 0, head, size[0], more[0]);
                size[0] += more[0];
            }
            if (size[0] < 4) return null;
            byte[] body = new byte[(head[0] & 0xFF) | (head[1] & 0xFF) << 8 | (head[2] & 0xFF) << 16];
            int got = 0;
            while (got < body.length && link.state() == 0) {
                byte[] part = new byte[body.length - got];
                int[] want = {part.length};
                link.read(channel, part, want, 500);
                System.arraycopy(part, 0, body, got, want[0]);
                got += want[0];
            }
            return got == body.length ? body : null;
        }

        void sendAuth(int authType, byte[] block) {
            byte[] packet = new byte[4 + 16 + 16];
            putInt(packet, 0, 32);
            packet[3] = 1;
            packet[4] = (byte) authType;
            packet[6] = 16;
            System.arraycopy(block, 0, packet, 20, 16);
            link.write(0, packet, packet.length);
        }

        /* the app's answer: the challenge encrypted with the view password */
        void checkAuthAnswer(byte[] body) {
            if (authorized || body.length < 32 || body[0] != 2) return;
            byte[] password = camera.viewPassword.getBytes(StandardCharsets.UTF_8);
            byte[] expected = new byte[16];
            AESCodec.AES_Encrypt(128, challenge, 16, password, password.length, expected);
            if (Arrays.equals(expected, Arrays.copyOfRange(body, 16, 32))) {
                byte[] sealed = new byte[16];
                AESCodec.AES_Encrypt(128, sessionKey, 16, password, password.length, sealed);
                authorized = true;
                sendAuth(3, sealed);
            } else {
                sendAuth(4, new byte[16]);
            }
        }

        /** Decrypts the 16-byte head after the 4-byte head in place, then un-XORs the payload. */
        boolean decrypt(byte[] body) {
            if (body.length < 16) return false;
            byte[] plain = new byte[16];
            if (AESCodec.AES_Decrypt(128, body, 16, sessionKey, 16, plain) <= 0) return false;
            System.arraycopy(plain, 0, body, 0, 16);
            for (int i = 16; i < body.length; i++) body[i] ^= plain[4];
            return true;
        }

        /**
         * Builds, XORs and encrypts one packet of a stream type around a 16-byte head. File data
         * (type 5) goes out plain: P2PDev decrypts only IO, video and audio packets.
         */
        synchronized int send(int channel, int streamType, byte[] head16, byte[] payload, int length) {
            byte[] packet = new byte[20 + length];
            putInt(packet, 0, 16 + length);
            packet[3] = (byte) streamType;
            byte key = streamType == 5 ? 0 : head16[4];
            for (int i = 0; i < length; i++) packet[20 + i] = (byte) (payload[i] ^ key);
            byte[] sealed = new byte[16];
            if (streamType == 5) {
                sealed = head16;
            } else {
                AESCodec.AES_Encrypt(128, head16, 16, sessionKey, 16, sealed);
            }
            System.arraycopy(sealed, 0, packet, 4, 16);
            return link.write(channel, packet, packet.length);
        }

        void sendIO(int ioType, byte[] payload) {
            byte[] head = new byte[16];
            head[0] = (byte) ioType;
            head[1] = (byte) (ioType >> 8);
            head[2] = (byte) payload.length;
            head[3] = (byte) (payload.length >> 8);
            head[4] = (byte) (ioType * 7 + 1);
            send(0, 4, head, payload, payload.length);
        }

        void sendFrame(int channel, int streamType, int codec, int flag, byte[] data, int length,
                       int timestamp, int percent) {
            byte[] head = new byte[16];
            head[0] = (byte) codec;
            head[1] = (byte) (codec >> 8);
            head[2] = (byte) flag;
            head[3] = 1;
            head[4] = AV_XOR_KEY;
            head[5] = (byte) (channel == 1 && streamType == 2 && System.currentTimeMillis() < camera.recordingUntil ? 1 : 0);
            head[6] = (byte) percent;
            putInt(head, 8, length);
            putInt(head, 12, timestamp);
            send(channel, streamType, head, data, length);
        }

        /** A reply of at least minSize bytes starting with data. */
        byte[] reply(byte[] data, int minSize) {
            return Arrays.copyOf(data, Math.max(data.length, minSize));
        }

        void handleIO(int type, byte[] p) {
            switch (type) {
                case 1: { // video start; the viewers' count goes to the new viewer
                    video = true;
                    camera.viewers.add(this);
                    byte[] online = new byte[32];
                    putInt(online, 0, camera.viewers.size());
                    sendIO(101, online);
                    startStreamer();
                    break;
                }
                case 2:
                    video = false;
                    camera.viewers.remove(this);
                    break;
                case 3: // audio start
                    audio = true;
                    startStreamer();
                    break;
                case 4:
                    audio = false;
                    break;
                case 5:
                    sendIO(6, deviceInfo());
                    break;
                case 7:
                    playbackControl(p);
                    break;
                case 10:
                    sendIO(11, eventList(p));
                    break;
                case 13: // email alert on/off, with JPEG
                    camera.switches[0] = p.length > 0 ? p[0] : 0;
                    camera.switches[5] = p.length > 1 ? p[1] : 0;
                    sendIO(14, new byte[8]);
                    break;
                case 15: // event notification on/off
                    camera.switches[1] = p.length > 0 ? p[0] : 0;
                    sendIO(16, new byte[8]);
                    break;
                case 17:
                    sendIO(18, camera.switches.clone());
                    break;
                case 21: // view password: old at 0, new at 32
                    sendIO(22, changePassword(p, false));
                    break;
                case 27:
                    sendIO(28, apList());
                    break;
                case 29: // Wi-Fi: SSID at 0
                    // Only the SSID is kept: no network is joined and nothing else in the request
                    // is read, so apList shows it as connected at once.
                    camera.wifiSsid = text(p, 0, 32);
                    sendIO(30, new byte[8]);
                    break;
                case 9: // PTZ: byte 0 the action (12 go to, 13 record, 16 calibrate), byte 1 the preset
                    // Moves are only counted and calibrate (16) is ignored, so nothing turns as it
                    // would on a real camera.
                    if (p.length > 0 && p[0] >= 1 && p[0] <= 4) camera.moves[p[0]]++;
                    if (p.length > 1 && p[1] >= 0 && p[1] < 3 && p[0] == 13) camera.presets[p[1]] = true;
                    if (p.length > 1 && p[1] >= 0 && p[1] < 3 && p[0] == 12 && camera.presets[p[1]]) camera.position = p[1];
                    break;
                case 180: { // the presets: count, then 1 for each one stored
                    byte[] list = new byte[8];
                    putInt(list, 0, camera.presets.length);
                    for (int i = 0; i < camera.presets.length; i++) list[4 + i] = (byte) (camera.presets[i] ? 1 : 0);
                    sendIO(181, list);
                    break;
                }
                case 41: // manual recording, when there is a card
                    // This only flags live frames for 10 s: nothing is stored and no event is
                    // added, where a real camera records to its card.
                    if (camera.sdCardKB > 0) camera.recordingUntil = System.currentTimeMillis() + 10_000;
                    sendIO(42, new byte[8]);
                    break;
                case 142: { // door lock: byte 0 the lock, bytes 8-23 the admin password; reply byte 2 1 = opened
                    byte[] result = new byte[8];
                    result[0] = p.length > 0 ? p[0] : 0;
                    result[2] = (byte) (text(p, 8, 16).equals(camera.adminPassword) ? 1 : 0);
                    camera.doorOpenings += result[2];
                    sendIO(143, result);
                    break;
                }
                case 47: { // admin password check
                    byte[] result = new byte[8];
                    result[0] = (byte) (text(p, 0, 32).equals(camera.adminPassword) ? 0 : 1);
                    sendIO(48, result);
                    break;
                }
                case 49: // admin password: old at 0, new at 32
                    sendIO(50, changePassword(p, true));
                    break;
                case 186: { // arm: byte 0 armed, 2-3 siren, 4-35 admin password
                    byte[] result = reply(p, 44);
                    boolean accepted = text(result, 4, 32).equals(camera.adminPassword);
                    if (accepted) camera.settings.put(188, Arrays.copyOf(result, 4));
                    result[1] = (byte) (accepted ? 0 : 1);
                    sendIO(187, result);
                    break;
                }
                case 188:
                    sendIO(189, reply(camera.settings.getOrDefault(188, new byte[0]), 44));
                    break;
                case 170: { // the cloud storage's deadline
                    byte[] limit = new byte[64];
                    putText(limit, 0, 32, camera.cloudDeadline);
                    sendIO(171, limit);
                    break;
                }
                case 174: { // the events kept at 0, overwrite at 4, the plan from 8
                    byte[] parameters = reply(camera.settings.getOrDefault(174, new byte[8]), 64);
                    putText(parameters, 8, 32, camera.cloudType);
                    sendIO(175, parameters);
                    break;
                }
                case 516: case 518: case 520: case 522:
                    sendIO(type + 1, schedule(type, p));
                    break;
                case 40962:
                    sendIO(40962, subCameras());
                    break;
                case 40963: { // a hub camera's parameters, kept by channel
                    byte[] kept = reply(p, 256);
                    kept[1] = 0;
                    camera.settings.put(40964 << 8 | (kept[0] & 0xFF), kept);
                    sendIO(40963, reply(new byte[]{kept[0]}, 16));
                    break;
                }
                case 40964: {
                    int channel = p.length > 0 ? p[0] & 0xFF : 0;
                    byte[] kept = camera.settings.get(40964 << 8 | channel);
                    if (kept == null) {
                        kept = new byte[256];
                        kept[0] = (byte) channel;
                        putText(kept, 8, 32, "Camera " + (channel + 1));
                    }
                    sendIO(40964, kept);
                    break;
                }
                case 40448: { // a hub camera's battery: channel, charging, percent
                    // The reply is always 80 percent and not charging, for any channel, where a
                    // real hub camera reports its own battery.
                    sendIO(40448, reply(new byte[]{p.length > 0 ? p[0] : 0, 0, 80}, 16));
                    break;
                }
                case 40965: {
                    byte[] info = new byte[16];
                    info[0] = p.length > 0 ? p[0] : 0;
                    System.arraycopy(camera.firmware, 0, info, 4, 4);
                    sendIO(40965, info);
                    break;
                }
                default:
                    settingRequest(type, p);
            }
        }

        /**
         * Any other request. A set request whose fetch request is known (SET_x / GET_x pairs)
         * keeps its payload for that fetch; a fetch answers with what was kept (or zeros). Types
         * below 0x8600 answer with the next type (a set with result 0, success), the newer ones
         * with their own (a set with what it kept).
         */
        void settingRequest(int type, byte[] p) {
            // Kept settings only come back on the next fetch: the picture, the clock and the
            // stream stay the same whatever brightness, mode or time zone is set.
            int replyType = type >= 0x8600 ? type : type + 1;
            int fetch = fetchOf(type);
            if (fetch >= 0) {
                camera.settings.put(fetch, p.clone());
                sendIO(replyType, type >= 0x8600 ? reply(p, 16) : new byte[64]);
            } else {
                byte[] kept = camera.settings.getOrDefault(type, new byte[0]);
                sendIO(replyType, reply(kept, type == 45 ? 264 : 64));
            }
        }

        int fetchOf(int set) {
            int[][] pairs = {{43, 45}, {65, 67}, {69, 71}, {75, 77}, {97, 152}, {112, 114}, {160, 162},
                    {172, 174}, {194, 196}, {198, 200}, {202, 204}, {208, 210}, {34305, 34304}, {41473, 41472},
                    // SettingAdvancedHelper: video mode / environment, brightness, time zone, motion detection
                    {23, 25}, {130, 128}, {54, 56}, {31, 33}};
            for (int[] pair : pairs) if (pair[0] == set) return pair[1];
            return -1;
        }

        byte[] changePassword(byte[] p, boolean admin) {
            byte[] result = new byte[8];
            String old = text(p, 0, 32);
            String now = text(p, 32, 32);
            if (p.length < 64 || now.isEmpty()
                    || !old.equals(admin ? camera.adminPassword : camera.viewPassword)) {
                result[0] = 1;
            } else if (admin) {
                camera.adminPassword = now;
            } else {
                camera.viewPassword = now;
            }
            return result;
        }

        byte[] deviceInfo() {
            byte[] info = new byte[88];
            putText(info, 0, 16, camera.model);
            putText(info, 16, 16, "StandIn");
            System.arraycopy(camera.firmware, 0, info, 32, 4);
            putInt(info, 36, 1);
            putInt(info, 40, camera.sdCardKB);
            putInt(info, 44, camera.sdCardKB / 2);
            System.arraycopy(camera.firmware, 0, info, 56, 4);
            putText(info, 60, 16, "1.0");
            return info;
        }

        /* The recordings of the period asked for: a GM request (24 bytes) gives its start at 4-11
           and its end at 12-19 in UTC, an OV request (8 bytes) the end of an hour in local time.
           The reply: bytes 0-3 camera, 4-7 count, 8 index, 9 end flag, 10 count in this reply,
           then 12-byte records: Ex_DayTime_t of the event (in the request's time), type, status */
        byte[] eventList(byte[] p) {
            boolean ov = p.length < 24;
            TimeZone zone = ov ? TimeZone.getDefault() : TimeZone.getTimeZone("UTC");
            long end = dayTime(p, ov ? 0 : 12, zone);
            long start = ov ? end - end % 3600_000L : dayTime(p, 4, zone);
            List<Long> events = new ArrayList<>();
            for (long event : camera.events) {
                if (event >= start && event <= end) events.add(event);
            }
            byte[] list = new byte[12 + 12 * events.size()];
            putInt(list, 4, events.size());
            list[9] = 1;
            list[10] = (byte) events.size();
            Calendar time = Calendar.getInstance(zone);
            for (int i = 0; i < events.size(); i++) {
                time.setTimeInMillis(events.get(i));
                int o = 12 + 12 * i;
                list[o] = (byte) time.get(Calendar.YEAR);
                list[o + 1] = (byte) (time.get(Calendar.YEAR) >> 8);
                list[o + 2] = (byte) (time.get(Calendar.MONTH) + 1);
                list[o + 3] = (byte) time.get(Calendar.DAY_OF_MONTH);
                list[o + 4] = (byte) time.get(Calendar.DAY_OF_WEEK);
                list[o + 5] = (byte) time.get(Calendar.HOUR_OF_DAY);
                list[o + 6] = (byte) time.get(Calendar.MINUTE);
                list[o + 7] = (byte) time.get(Calendar.SECOND);
                list[o + 8] = 1;
            }
            return list;
        }

        /** An Ex_DayTime_t at offset, in ms since the epoch. */
        long dayTime(byte[] p, int offset, TimeZone zone) {
            Calendar time = Calendar.getInstance(zone);
            time.clear();
            time.set((p[offset] & 0xFF) | (p[offset + 1] & 0xFF) << 8, p[offset + 2] - 1, p[offset + 3],
                    p[offset + 5], p[offset + 6], p[offset + 7]);
            return time.getTimeInMillis();
        }

        byte[] apList() {
            // This is a fixed list, not a scan: two made-up networks, plus the SSID last set when
            // it is not one of them.
            String[] ssids = {"StandIn-WiFi", "StandIn-Guest", camera.wifiSsid};
            int count = !camera.wifiInRange ? 0 : camera.wifiSsid.isEmpty() || camera.wifiSsid.startsWith("StandIn-") ? 2 : 3;
            byte[] list = new byte[4 + 36 * count];
            putInt(list, 0, count);
            for (int i = 0; i < count; i++) {
                int o = 4 + 36 * i;
                putText(list, o, 32, ssids[i]);
                list[o + 33] = 6;
                list[o + 34] = (byte) (90 - 20 * i);
                list[o + 35] = (byte) (ssids[i].equals(camera.wifiSsid) ? 1 : 0);
            }
            return list;
        }

        byte[] schedule(int type, byte[] p) {
            byte[] result = new byte[8];
            synchronized (camera.schedules) {
                int id = p.length >= 4 ? getInt(p, 0) : 0;
                byte[] record = p.length >= 52 ? Arrays.copyOf(p, 52) : null;
                int index = -1;
                for (int i = 0; i < camera.schedules.size(); i++) {
                    if (getInt(camera.schedules.get(i), 0) == id) index = i;
                }
                if (type == 516 && record != null) {
                    putInt(record, 0, camera.nextScheduleId);
                    camera.schedules.add(record);
                    putInt(result, 4, camera.nextScheduleId++);
                } else if (type == 518) {
                    result = new byte[8 + 52 * camera.schedules.size()];
                    putInt(result, 4, camera.schedules.size());
                    for (int i = 0; i < camera.schedules.size(); i++) {
                        System.arraycopy(camera.schedules.get(i), 0, result, 8 + 52 * i, 52);
                    }
                } else if (type == 520 && record != null && index >= 0) {
                    camera.schedules.set(index, record);
                } else if (type == 522 && index >= 0) {
                    camera.schedules.remove(index);
                } else {
                    putInt(result, 0, 1);
                }
            }
            return result;
        }

        /* 64-byte head with the count, then 64-byte records: channel, name, model, versions */
        byte[] subCameras() {
            // The list always has two sub-cameras, whatever is attached, and the fixed version
            // strings stay the same when firmware changes.
            int count = 2;
            byte[] list = new byte[64 + 64 * count];
            putInt(list, 0, count);
            for (int i = 0; i < count; i++) {
                int o = 64 + 64 * i;
                list[o] = (byte) i;
                byte[] kept = camera.settings.get(40964 << 8 | i);
                putText(list, o + 4, 20, kept != null ? text(kept, 8, 32) : "Camera " + (i + 1));
                putText(list, o + 24, 16, camera.model);
                putText(list, o + 40, 12, "1.0.5.0");
                putText(list, o + 52, 12, "1.0");
            }
            return list;
        }

        /* IO 7: bytes 8-11 the command (0 play, 3 stop, 16 download, 19 cancel), 12-19 the time */
        void playbackControl(byte[] p) {
            // The time at 12-19 is never read, so playback and download always send the same test
            // GOP for any event asked for.
            int command = p.length >= 12 ? getInt(p, 8) : -1;
            Thread running = recording;
            if (running != null) {
                recording = null;
                running.interrupt();
            }
            byte[] reply = new byte[12];
            reply[0] = (byte) command;
            if (command == 0) {
                sendIO(8, reply);
                recording = new Thread(() -> sendRecording(3));
                recording.setDaemon(true);
                recording.start();
            } else if (command == 16) {
                int size = 0;
                for (byte[] frame : gopFrames()) size += frame.length;
                putInt(reply, 4, size);
                sendIO(8, reply);
                recording = new Thread(() -> sendRecording(4));
                recording.setDaemon(true);
                recording.start();
            } else {
                sendIO(8, reply);
            }
        }

        /* a recorded event: the GOP as video frames (playback, channel 3) or file data (channel 4) */
        void sendRecording(int channel) {
            List<byte[]> frames = gopFrames();
            int total = 0;
            for (byte[] frame : frames) total += frame.length;
            int sent = 0;
            for (int i = 0; i < frames.size() && recording == Thread.currentThread(); i++) {
                byte[] frame = frames.get(i);
                sent += frame.length;
                if (channel == 3) {
                    sendFrame(3, 2, 3, i == 0 ? 0 : 1, frame, frame.length, i * FRAME_INTERVAL_MS, 0);
                } else {
                    sendFrame(4, 5, 0, 0, frame, frame.length, i, sent * 100 / total);
                }
                sleep(FRAME_INTERVAL_MS);
            }
            if (recording == Thread.currentThread()) {
                byte[] end = new byte[12];
                end[0] = (byte) (channel == 3 ? 4 : 20);
                putInt(end, 4, total);
                sendIO(8, end);
            }
        }

        synchronized void startStreamer() {
            if (streamer != null) return;
            streamer = new Thread(this::stream, "CameraStandIn-stream-" + camera.did);
            streamer.setDaemon(true);
            streamer.start();
        }

        /* the live stream on channel 1: 10 frames a second, a 440 Hz tone as 8 kHz PCM */
        void stream() {
            List<byte[]> frames = gopFrames();
            byte[] pcm = new byte[1600];
            long start = System.currentTimeMillis();
            int index = 0;
            long samples = 0;
            while (true) {
                synchronized (this) {
                    if (!running || link.state() != 0 || !(video || audio)) {
                        streamer = null;
                        return;
                    }
                }
                int timestamp = (int) (System.currentTimeMillis() - start);
                if (video) {
                    byte[] frame = frames.get(index % frames.size());
                    sendFrame(1, 2, 3, index % frames.size() == 0 ? 0 : 1, frame, frame.length, timestamp, 0);
                    index++;
                } else {
                    index = 0;
                }
                if (audio) {
                    for (int i = 0; i < pcm.length / 2; i++, samples++) {
                        int value = (int) (8000 * Math.sin(2 * Math.PI * 440 * samples / 8000));
                        pcm[2 * i] = (byte) value;
                        pcm[2 * i + 1] = (byte) (value >> 8);
                    }
                    sendFrame(1, 3, 1279, 0, pcm, pcm.length, timestamp, 0);
                }
                sleep(FRAME_INTERVAL_MS);
            }
        }

        void stopStreams() {
            camera.viewers.remove(this);
            video = false;
            audio = false;
            recording = null;
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
