/*
 * Supports a multi-camera live view with four tasks: it remembers the last selected subcamera
 * index, saves a device's last frame as a JPEG, and relays remote camera battery levels. The index
 * lives in the app's private preferences file, which is named after the package. Battery requests
 * create a fresh CameraBatteryInfoHelper on every call and finish the one from the call before.
 * finishHelper ends the current helper and does nothing if no request was ever made.
 */
package com.lorsatec.sdk.activity.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import com.lorsatec.sdk.p2p.device.P2PDev;
import com.lorsatec.sdk.p2p.device.extend.CameraBatteryInformation.CameraBatteryInfoHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public abstract class LiveViewQuadHelper{

    /**
     * A preference key that callers can pass to getPreviousSubcameraIndex and setSubcameraIndex.
     */
    public static String MY_SUBCAMERA_INDEX = "MY_SUBCAMERA_INDEX";

    private String TAG = LiveViewQuadHelper.class.getSimpleName();

    private Context mContext = null;
    private CameraBatteryInfoHelper mCameraBatteryInfoHelper;

    private volatile int nFrmCount = 0;

    public LiveViewQuadHelper(Context context) {
        mContext = context;
    }

    public void finishHelper(){
        if(null != mCameraBatteryInfoHelper)
            mCameraBatteryInfoHelper.finishHelper();
    }

    public int getPreviousSubcameraIndex(String PreferenceName){
        SharedPreferences pref = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        // When the key has never been written, the index falls back to 0.
        int index = pref.getInt(PreferenceName, 0);

        Log.d(TAG, "getPreviousSubcameraIndex: mIndex = " + index);
        return index;
    }

    public void getRemoteCameraBatteryInfo(P2PDev dev, int channel) {
        // Calls without a flag are treated as first calls.
        getRemoteCameraBatteryInfo(dev, channel, true);
    }

    public boolean saveImage(Bitmap bitmap, String dev_id){
        Log.d(TAG, "saveImage: ");
        // The missing directory levels are created. A SecurityException while creating them makes
        // the save fail.
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+ "/MyCamera/HubCamera");

        if(!dir.exists()) {
            try {
                // If mkdirs returns false without throwing, the stream below fails to open and the
                // method returns false.
                dir.mkdirs();
            }
            catch(SecurityException e){
                return false;
            }
        }

        // Each device gets one file that is overwritten on every save. For example, dev_id "A1"
        // gives ".../MyCamera/HubCamera/LastFrame_A1.jpg".
        String fileName = dir.getAbsoluteFile().toString() + "/LastFrame_" + dev_id + ".jpg";
        Log.d(TAG, "**saveImage: fileName = " + fileName);

        if(fileName != null && fileName.length() > 0) {
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(fileName);
                // The frame is written as JPEG at quality 80.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                out.flush();
                out.close();
            } catch (Exception e) {
                // Any failure while opening, compressing, flushing or closing is caught here; the
                // stream is closed if it was opened, and the method returns false.
                if(out != null) {
                    try {
                        out.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
                return false;
            }
            return true;
        }
        return false;
    }

    public void setSubcameraIndex(String PreferenceName, int index){
        Log.d(TAG, "setSharedPreferences: mPreperenceName = " + PreferenceName + "  index = " + index);
        SharedPreferences pref = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a getPreviousSubcameraIndex call right after it already sees the new index.
        pref.edit().putInt(PreferenceName, index).apply();
    }

    // 카메라모듈상의 배터리정보를 요청하는 함수
    public void getRemoteCameraBatteryInfo(P2PDev dev, int channel, boolean firstCall) {
        // Each call finishes the helper of the call before and builds a new one, so finishHelper
        // finishes the only one still listening.
        if(null != mCameraBatteryInfoHelper)
            mCameraBatteryInfoHelper.finishHelper();
        mCameraBatteryInfoHelper = new CameraBatteryInfoHelper(mContext, dev) {
            @Override
            public void updateBatteryLevel(int channel, boolean charging, int BatteryCapacity) {
                Log.d(TAG, "updateBatteryLevel: channel = " + channel + " isCharging = " + charging + " BatteryCapacity = " + BatteryCapacity);
                // Updates are forwarded only when the context implements this class's listener
                // interface; otherwise they are only logged.
                if (mContext instanceof OnLiveViewHelperListener)
                    ((OnLiveViewHelperListener) mContext).updateCameraBattery(channel, charging, BatteryCapacity);
            }
        };
        // The request for this channel goes to the newly built helper, so only its updates are
        // forwarded.
        mCameraBatteryInfoHelper.getRemoteCameraBatteryInfo(channel, firstCall);
    }

    public interface OnLiveViewHelperListener {
        void updateCameraBattery(int channel, boolean charging, int BatteryCapacity);
    }

}
