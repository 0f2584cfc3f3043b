/*
 * Caches the "audioAec" preference, default true, in static fields loaded on first read; the
 * setter updates the cache and commits the value through BaseManager.
 */
package app.device;

import android.content.Context;

import com.lorsatec.sdk.general.BaseManager;

public class AudioSettings extends BaseManager {

    private static boolean audioAecEnabled;
    private static boolean loaded;

    public static boolean isAudioAecEnabled(Context context) {
        loadPreferences(context, "com.velvalia.model.appPreference");
        return audioAecEnabled;
    }
    private static void loadPreferences(Context ctx, String fileName) {
        // A set made before any read leaves loaded false, so the next read loads the value from
        // the file again.
        if (!loaded) {
            audioAecEnabled = BaseManager.getPreferences(ctx, fileName).getBoolean("audioAec", true);
            loaded = true;
        }
    }

    public static void setAudioAecEnabled(Context ctx, boolean aec) {
        audioAecEnabled = aec;
        BaseManager.commitBoolean(ctx, "com.velvalia.model.appPreference", "audioAec", aec);
    }
}
