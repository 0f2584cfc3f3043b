/*
 * One shared, eagerly built instance supplies fixed talk settings. All three gains are 1.0, so
 * audio passes at its own level, and the effect switch is the only setting that can change.
 */
package com.lorsatec.sdk.p2p.device.intercom;

import android.media.AudioManager;
import android.media.MediaRecorder;

/**
 * The audio settings of two-way talk, shared by all devices: gains from microphone to device
 * (AtoD) and from device to speaker (DtoA, DtoAOneWay when the phone is only listening), the
 * stream type that plays the device, the source that records the user, and the switch of the
 * echo-cancel, noise and gain effects.
 */
public class AudioRecordPara {
    private static final AudioRecordPara audioRecordPara = new AudioRecordPara();
    /**
     * Volatile, so a switch made on one thread is seen by any thread that reads it next; the
     * effects start switched on.
     */
    private volatile boolean enabled = true;

    public static AudioRecordPara getAudioRecordPara() {
        return audioRecordPara;
    }

    public float getAmpAtoD() {
        return 1.0f;
    }

    public float getAmpDtoA() {
        return 1.0f;
    }

    public float getAmpDtoAOneWay() {
        return 1.0f;
    }

    public int getAudioMode() {
        return AudioManager.STREAM_VOICE_CALL;
    }

    public int getRecordMode() {
        return MediaRecorder.AudioSource.VOICE_COMMUNICATION;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
