/*
 * Runs the transfer on the AsyncTask background thread. It resolves the address through
 * ConnectionHelper.serverUrl, checks the response code, and then copies the body into the
 * destination file in 8 KB blocks while publishing percent progress. A status other than 200
 * returns before the file is opened, so no file is touched. An exception or a stop falls through
 * to deleting the file and returning -1. The stop flag is volatile because stop is called from
 * another thread, and the copy loop checks it before every read. Because stop also cancels the
 * task, AsyncTask hands the result to onCancelled rather than onPostExecute.
 */
package com.lorsatec.sdk.general;

import android.content.Context;
import android.os.AsyncTask;

import com.lorsatec.sdk.utils.ConnectionHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the URL given to execute() (through ConnectionHelper.serverUrl) into the file named at
 * construction. The result is 0 when
 * the whole file arrived, 404 when the server has no such file, and any other value (the HTTP
 * status, or -1) on failure or stop; a partial file is deleted. Progress is the percent done.
 */
public class DownloadFileAsyncTask extends AsyncTask<String, Integer, Integer> {
    protected final Context context;
    private final String destFile;
    private boolean trustAllHosts = false;
    private volatile boolean stopped = false;

    public DownloadFileAsyncTask(Context context, String destFile) {
        this.context = context;
        this.destFile = destFile;
    }

    public void setTrustAllHosts(boolean trustAllHosts) {
        this.trustAllHosts = trustAllHosts;
    }

    public void stop() {
        stopped = true;
        // Passing false does not interrupt the thread; the current block finishes, and the flag
        // ends the loop.
        cancel(false);
    }

    @Override
    protected Integer doInBackground(String... urls) {
        File file = new File(destFile);
        HttpURLConnection connection = null;
        try {
            if (trustAllHosts) {
                ConnectionHelper.trustAllHosts();
            }
            connection = (HttpURLConnection) new URL(ConnectionHelper.serverUrl(urls[0])).openConnection();
            // Sets 5 s limits on connecting and on each read. A stalled server raises
            // SocketTimeoutException, which ends in the -1 path.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                return status;
            }
            // This is -1 when the server sends no length, and then no progress is published.
            long total = connection.getContentLengthLong();
            long done = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while (!stopped && (n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (total > 0) {
                        // For example, 4096 of 16384 bytes gives 25. The product is computed in
                        // long, so large files do not overflow.
                        publishProgress((int) (done * 100 / total));
                    }
                }
            }
            if (!stopped) {
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Reached after a stop or an exception, so a partially written file is removed before -1
        // is returned.
        file.delete();
        return -1;
    }
}
