/*
 * Turns device callbacks into Messages on the main looper. An IO-control reply is posted with its
 * type as what and its payload as obj; a status update is posted with its code as what and its two
 * integers as args. handleMessage rebuilds either one as a Callback, so a status update reaches
 * onCallback with its code only and its integers dropped. Reply types and status codes share what,
 * so onCallback tells them apart by value alone. updateAVInfo2 and updateVFrame do nothing unless
 * a subclass overrides them.
 */
package com.lorsatec.sdk.p2p.device;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * A listener to register on a P2PDev through both regAVListener and regRecvIOCtrlListener: it
 * moves the device's IO-control replies and connection codes to the main thread and hands each to
 * onCallback. Frames arrive on the device's thread through updateVFrame.
 */
public abstract class P2PDevHandler extends Handler implements IAVListener, IRecvIOCtrlListener {

    public P2PDevHandler() {
        super(Looper.getMainLooper());
    }

    public abstract void onCallback(P2PDevData.Callback callbackData);

    public Handler getHandler() {
        return this;
    }

    @Override
    public void handleMessage(Message msg) {
        onCallback(new P2PDevData.Callback(msg.what, msg.obj instanceof byte[] ? (byte[]) msg.obj : null));
    }

    @Override
    public void onRecvIOCtrlData(int ioCtrlType, Object obj, byte[] data) {
        obtainMessage(ioCtrlType, data).sendToTarget();
    }

    @Override
    public void updateAVInfo(int what, Object obj, int arg1, int arg2) {
        obtainMessage(what, arg1, arg2).sendToTarget();
    }

    @Override
    public void updateAVInfo2(int what, Object obj, int arg1, int arg2) {
    }

    @Override
    public void updateVFrame(Bitmap bitmap, Object obj) {
    }
}
