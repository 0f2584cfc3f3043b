/*
 * Runs one download on its own thread. run copies packets from the device's FIFO into a temporary
 * file and polls every 10 ms while the queue is empty. stopThread clears a volatile flag from
 * another thread and then joins. run reads that flag only once the queue is drained, so nothing
 * already queued is lost. Only the device's end check, followed by a successful rename, keeps the
 * file.
 */
package com.lorsatec.sdk.p2p.device;

import android.util.Log;

import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLPlayRecordResp;
import com.lorsatec.sdk.p2p.device.model.ModelHelperSDK;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a recording downloaded from the device's SD card (GM series, channel 4) to the storage
 * folder: the file packets that the receive thread queues in the device's file FIFO go to
 * "video_<time>.tmp", which gets its real extension once the device has signalled the end and the
 * FIFO is empty. A download stopped before its end leaves no file. For ".mp4" recordings, whose
 * progress and end replies the command set keeps from the listeners, progress (0x0F, percent at
 * byte 2) and the end (20) are reported here as reply type 8.
 */
public class ThreadDownload extends Thread {
    private static final String TAG = "ThreadDownload";
    private final P2PDev dev;
    private final String devId;
    private final String videoName;
    private final String videoTempName;
    private final boolean reportProgress;
    private final int fileSize;
    /**
     * Volatile because stopThread clears it from another thread; run also clears it on exit, so
     * isDownloading turns false before the thread has fully died.
     */
    private volatile boolean bDownloading = true;

    public ThreadDownload(P2PDev dev, String devId, ModelHelperSDK param, long playbackUTCTime, int fileSize) {
        this.dev = dev;
        this.devId = devId;
        this.fileSize = fileSize;
        // Both names share one stem: with sub-name ".avi" a stem S gives "S.avi" and "S.tmp"; only
        // the sub-name ".mp4" turns on progress reports.
        String name = dev.parseVideoName(playbackUTCTime);
        String subName = param.getVideoSubName();
        videoName = name + subName;
        videoTempName = name + ".tmp";
        reportProgress = ".mp4".equals(subName);
    }

    public String getVideoName() {
        return videoName;
    }

    public String getVideoTempName() {
        return videoTempName;
    }

    public boolean isDownloading() {
        // False for a thread never started or already finished, even while the flag is still set.
        return bDownloading && isAlive();
    }

    @Override
    public void run() {
        String folder = dev.getStoragePath();
        File tempFile = new File(folder, videoTempName);
        FIFO fifo = dev.getFifoFile();
        long written = 0;
        boolean ended = false;
        // try-with-resources closes the stream before the rename or delete below, whether the loop
        // ends normally or by exception.
        try (FileOutputStream out = new FileOutputStream(tempFile)) {
            while (true) {
                // The queue is checked first on each pass, so every queued packet is written
                // before the end check or the stop flag can end the loop.
                byte[] data = fifo.removeHead();
                if (data != null) {
                    out.write(data);
                    written += data.length;
                    // A fileSize of 0 or less turns progress off and keeps the division safe;
                    // fileSize 2000 and 500 bytes written give 500*100/2000 = 25, and min caps any
                    // overshoot at 100.
                    if (reportProgress && fileSize > 0) {
                        int percent = (int) Math.min(100, written * 100 / fileSize);
                        dev.updateRecvIOCtrl(8, new Ex_IOCTRLPlayRecordResp(percent, written).getByte());
                    }
                } else if (dev.checkIfDownloadEnd()) {
                    ended = true;
                    break;
                } else if (!bDownloading) {
                    break;
                } else {
                    Thread.sleep(10);
                }
            }
        } catch (IOException | InterruptedException e) {
            Log.w(TAG, devId + " download failed: " + e);
        }
        // A failed rename also deletes the temp file and sends no end reply.
        if (ended && tempFile.renameTo(new File(folder, videoName))) {
            if (reportProgress) {
                // A 12-byte IO 8 style reply with command 20 and every other byte zero.
                byte[] end = new byte[12];
                end[0] = 20;
                dev.updateRecvIOCtrl(8, end);
            }
        } else {
            tempFile.delete();
        }
        bDownloading = false;
    }

    /**
     * Writes what is still queued, then waits for the thread to end.
     */
    public void stopThread() {
        bDownloading = false;
        // Skips join when called on the download thread itself, which would wait on itself
        // forever; other callers block until the file is renamed or deleted.
        if (isAlive() && Thread.currentThread() != this) {
            try {
                join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
