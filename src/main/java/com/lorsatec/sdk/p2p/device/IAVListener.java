/*
 * Three callbacks: two carry a status code with two integer arguments and the device, and the
 * third carries each decoded frame as a Bitmap.
 */
package com.lorsatec.sdk.p2p.device;

import android.graphics.Bitmap;

/**
 * Receives a device's connection and stream news (the 5xxx codes of P2PDev, with the device as
 * obj) and its decoded video frames.
 */
public interface IAVListener {
    void updateAVInfo(int what, Object obj, int arg1, int arg2);

    void updateAVInfo2(int what, Object obj, int arg1, int arg2);

    void updateVFrame(Bitmap bitmap, Object obj);
}
