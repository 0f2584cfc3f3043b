/*
 * Talks to one cloud web server per domain; getWebController caches controllers, so every caller
 * for a domain shares the same setters and token. Callers set the name, password and device id,
 * then call login, getDIDStatus or getDriveObject. Each call builds its request on the calling
 * thread, runs it on a single worker thread and posts the result to the main looper. login stores
 * the server's token, and later requests read it when they run.
 */
package com.lorsatec.sdk.cloud.web;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lorsatec.sdk.utils.ConnectionHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.Serializable;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Client of the cloud web server named by a domain: account login, whether a device id is bound
 * to the cloud, and the device's cloud drive. There is one controller per domain; requests run on
 * a worker thread and every result is delivered on the main thread.
 */
public class JswOmgWebController {

    /** result: -1 not bound, 0 or more bound (the server's status code), below -1 the request failed. */
    public interface OnDIDStatusListener {
        void onDIDStatus(int result, String status);
    }

    /** object is null when the drive could not be fetched. */
    public interface OnDriveObjectListener {
        void onDriveObject(DriveObject object);
    }

    /** The recordings that the cloud drive holds for one device id. */
    public static class DriveObject implements Serializable {
        /**
         * Filled only on the worker inside getDriveObject, before the object is posted to the main
         * thread.
         */
        private final ArrayList<DriveItem> items = new ArrayList<>();

        public List<DriveItem> getItems() {
            return items;
        }
    }

    public static class DriveItem implements Serializable {
        private final String name;
        private final long time;
        private final String url;

        DriveItem(String name, long time, String url) {
            this.name = name;
            this.time = time;
            this.url = url;
        }

        public String getName() {
            return name;
        }

        /** Recording time, in ms since the epoch. */
        public long getTime() {
            return time;
        }

        public String getUrl() {
            return url;
        }
    }

    /**
     * Guarded by getWebController's class lock; entries are never removed, so a controller lasts
     * as long as the process.
     */
    private static final Map<String, JswOmgWebController> controllers = new HashMap<>();

    private final String baseUrl;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single thread runs requests in the order they were submitted. For example, login followed
     * at once by getDIDStatus sends the status request only after the token is stored, because the
     * token is read when the request runs.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * Read on the main thread when a login result is delivered, so the listener in place at
     * delivery time gets the result.
     */
    private OnOmgWebListener listener;
    private String name;
    private String password;
    private String did;
    /**
     * volatile because it is written on the worker and read by isLogined on any thread.
     */
    private volatile String token;

    private JswOmgWebController(String domain) {
        baseUrl = "https://" + domain;
    }

    public static synchronized JswOmgWebController getWebController(Context context, String domain) {
        // Any code that uses the same domain string gets the same controller, setters included.
        JswOmgWebController controller = controllers.get(domain);
        if (controller == null) {
            controller = new JswOmgWebController(domain);
            controllers.put(domain, controller);
        }
        return controller;
    }

    public void setListener(OnOmgWebListener listener) {
        this.listener = listener;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public boolean isLogined() {
        return token != null;
    }

    /** Logs in with the name and password set; the listener hears the result. */
    public void login() {
        // The form is copied on the calling thread, so a setName after login does not change the
        // login already queued. A null name or password is sent as "".
        ContentValues form = new ContentValues();
        form.put("name", name == null ? "" : name);
        form.put("password", password == null ? "" : password);
        worker.execute(() -> {
            JswOmgWebFailEnum fail;
            try {
                ConnectionHelper.Answer answer = ConnectionHelper.exchange(baseUrl + "/api/login", form, null);
                if (answer.code == 200) {
                    // Set before the result is posted, so isLogined is already true when
                    // onLoginSuccess runs. A 200 reply without a "token" key throws and is
                    // reported as SERVER_ERROR.
                    token = new JSONObject(answer.body).getString("token");
                    fail = null;
                } else if (answer.code == 404) {
                    fail = JswOmgWebFailEnum.ACCOUNT_NOT_FOUND;
                } else if (answer.code == 401) {
                    fail = JswOmgWebFailEnum.WRONG_PASSWORD;
                } else {
                    fail = JswOmgWebFailEnum.SERVER_ERROR;
                }
            } catch (IOException e) {
                fail = JswOmgWebFailEnum.NETWORK_ERROR;
            } catch (Exception e) {
                fail = JswOmgWebFailEnum.SERVER_ERROR;
            }
            JswOmgWebFailEnum result = fail;
            mainHandler.post(() -> {
                // When no listener is set at delivery time, the login result is dropped.
                if (listener == null) {
                    return;
                }
                if (result == null) {
                    listener.onLoginSuccess();
                } else {
                    listener.onLoginFail(result);
                }
            });
        });
    }

    /** Asks whether the device id set is bound to the cloud. */
    public void getDIDStatus(OnDIDStatusListener statusListener) {
        // The device id is encoded when the call is made, so a later setDid does not affect a
        // request already queued.
        String url = baseUrl + "/api/did/status?did=" + encode(did);
        worker.execute(() -> {
            // Stays -2 when the reply is not 200 or anything throws; otherwise it takes the
            // server's "result" value as is.
            int result = -2;
            String status;
            try {
                ConnectionHelper.Answer answer = ConnectionHelper.exchange(url, null, token);
                if (answer.code == 200) {
                    JSONObject json = new JSONObject(answer.body);
                    result = json.getInt("result");
                    status = json.optString("status");
                } else {
                    status = "HTTP " + answer.code;
                }
            } catch (Exception e) {
                status = e.toString();
            }
            int finalResult = result;
            String finalStatus = status;
            // Always called, even on failure; for example, a 500 reply gives -2 and "HTTP 500".
            mainHandler.post(() -> statusListener.onDIDStatus(finalResult, finalStatus));
        });
    }

    /** Fetches the cloud drive of the device id set. */
    public void getDriveObject(OnDriveObjectListener driveListener) {
        String url = baseUrl + "/api/drive?did=" + encode(did);
        worker.execute(() -> {
            DriveObject drive = null;
            try {
                ConnectionHelper.Answer answer = ConnectionHelper.exchange(url, null, token);
                // Any reply other than 200 leaves drive as null.
                if (answer.code == 200) {
                    JSONArray items = new JSONObject(answer.body).getJSONArray("items");
                    drive = new DriveObject();
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.getJSONObject(i);
                        // A single item missing a field throws, and the whole drive becomes null
                        // rather than a partial list.
                        drive.items.add(new DriveItem(item.getString("name"), item.getLong("time"),
                                ConnectionHelper.serverUrl(baseUrl + item.getString("path"))));
                    }
                }
            } catch (Exception e) {
                drive = null;
            }
            DriveObject result = drive;
            mainHandler.post(() -> driveListener.onDriveObject(result));
        });
    }

    private static String encode(String value) {
        try {
            // A null value is encoded as "". URLEncoder gives form encoding, so a space becomes
            // "+".
            return URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8.name());
        } catch (IOException e) {
            return "";
        }
    }
}
