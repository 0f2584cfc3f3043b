/*
 * startSearch runs search on a named thread and then passes the list, possibly empty, to whatever
 * listener is set at that moment. search sends the probe at the start and every 500 ms. Between
 * probes it waits on receive with a timeout that ends at the next probe or at the search end,
 * whichever comes first. A reply must begin with the probe text and carry something after it; the
 * rest, trimmed, is the device ID. A repeat of a known ID is ignored, so each device keeps the
 * address of its first answer. A bad address setting or a socket error is logged, and the devices
 * found so far are returned.
 */
package com.lorsatec.sdk.p2p.device;

import android.content.Context;
import android.util.Log;

import com.lorsatec.sdk.p2p.device.extend.SearchLAN_Result;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedList;

/**
 * Finds the cameras on the local network: sends a UDP probe to the search address and gathers the
 * device IDs that answer within SEARCH_TIME_MS. The search address is the system property
 * "lansearch.address" (host:port; a network's broadcast address on a phone), 127.0.0.1:32108
 * when unset. The listener gets the results once, on the search thread.
 */
public class LanSearchManager {

    public interface OnSearchListener {
        void onSearch(LinkedList<SearchLAN_Result> results);
    }

    public static final String ADDRESS_PROPERTY = "lansearch.address";
    /** A probe is this text; a camera answers with it followed by its device ID. */
    public static final String PROBE = "LAN_SEARCH";

    private static final String TAG = "LanSearchManager";
    private static final String DEFAULT_ADDRESS = "127.0.0.1:32108";
    private static final int SEARCH_TIME_MS = 2000;
    private static final int PROBE_INTERVAL_MS = 500;

    private OnSearchListener listener;

    /** The context is not needed: the search address comes from the setting. */
    public LanSearchManager(Context context) {
    }

    public void setOnSearchListener(OnSearchListener listener) {
        this.listener = listener;
    }

    public void startSearch() {
        new Thread(() -> {
            LinkedList<SearchLAN_Result> results = search();
            // The listener runs on the search thread, not the main thread, and each search builds
            // a new list.
            if (listener != null) listener.onSearch(results);
        }, TAG).start();
    }

    private LinkedList<SearchLAN_Result> search() {
        LinkedList<SearchLAN_Result> results = new LinkedList<>();
        String address = System.getProperty(ADDRESS_PROPERTY, DEFAULT_ADDRESS);
        byte[] probe = PROBE.getBytes(StandardCharsets.US_ASCII);
        try (DatagramSocket socket = new DatagramSocket()) {
            // Splits at the last colon. An address with no colon makes substring throw, and a port
            // that is not a number makes parseInt throw; the RuntimeException catch below turns
            // either into an empty result.
            int colon = address.lastIndexOf(':');
            InetSocketAddress target = new InetSocketAddress(address.substring(0, colon),
                    Integer.parseInt(address.substring(colon + 1)));
            // Allows sending to a broadcast address.
            socket.setBroadcast(true);
            long end = System.currentTimeMillis() + SEARCH_TIME_MS;
            // Starting at 0 makes the first pass of the loop send a probe at once.
            long nextProbe = 0;
            // An answer longer than 256 bytes is cut to this size.
            byte[] buffer = new byte[256];
            while (System.currentTimeMillis() < end) {
                long now = System.currentTimeMillis();
                if (now >= nextProbe) {
                    socket.send(new DatagramPacket(probe, probe.length, target));
                    nextProbe = now + PROBE_INTERVAL_MS;
                }
                // For example, 300 ms after a probe with 1500 ms left, the timeout is 200 ms, so
                // the next probe goes out on time. The floor of 1 avoids a timeout of 0, which
                // would block receive with no limit.
                socket.setSoTimeout((int) Math.max(1, Math.min(nextProbe, end) - now));
                DatagramPacket answer = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(answer);
                } catch (SocketTimeoutException e) {
                    // A timeout only means it is time to probe again or to stop; the loop then
                    // checks the deadline again.
                    continue;
                }
                String text = new String(answer.getData(), 0, answer.getLength(), StandardCharsets.US_ASCII);
                // Rejects packets that are not answers and a bare echo of the probe with no ID;
                // for example, "LAN_SEARCHXYZ" gives the ID "XYZ".
                if (!text.startsWith(PROBE) || text.length() == PROBE.length()) continue;
                String did = text.substring(PROBE.length()).trim();
                boolean known = false;
                // Compares against every entry already found, so the same ID from a second address
                // is dropped.
                for (SearchLAN_Result result : results) known |= result.getDevId().equals(did);
                if (!known) results.add(new SearchLAN_Result(did, answer.getAddress().getHostAddress()));
            }
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "LAN search at " + address + " failed: " + e);
        }
        return results;
    }
}
