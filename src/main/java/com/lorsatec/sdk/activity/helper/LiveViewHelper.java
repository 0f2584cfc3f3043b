/*
 * Serves the live view of one P2PDev by sending the arm-setting and battery requests, storing its
 * auto-login choices, and answering which arm screens apply to its model. The arm-setting object
 * is built in the constructor and kept for the object's life, so the status requested through
 * getArmSettingStatus, the reply data handed to setArmSettingStatus and the authorization read by
 * isPasswordAuthorized all go to that one object. The battery helper is created on the first
 * battery request and reused afterwards. Auto-login values are stored per device, keyed by
 * getDev_id1.
 */
package com.lorsatec.sdk.activity.helper;

import android.content.Context;
import android.util.Log;

import com.lorsatec.sdk.database.AutoLoginPreferenceHelper;
import com.lorsatec.sdk.p2p.device.P2PDev;
import com.lorsatec.sdk.p2p.device.extend.CameraBatteryInformation.CameraBatteryInfoHelper;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRL_ArmSetting;
import com.lorsatec.sdk.p2p.device.model.ModelHelperSDK;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public class LiveViewHelper {

    private static final String TAG = "LiveViewHelper";
    private Context mContext;
    private P2PDev mDev;
    /**
     * Built from the device in the constructor and never replaced, so the hashCode logged in the
     * status methods identifies this same object.
     */
    private Ex_IOCTRL_ArmSetting mEx_IOCTRL_ArmSetting;
    /**
     * Null until the first getRemoteCameraBatteryInfo call.
     */
    private CameraBatteryInfoHelper mCameraBatteryInfoHelper;

    public LiveViewHelper(Context context, P2PDev device) {
        mContext = context;
        mDev = device;

        mEx_IOCTRL_ArmSetting = new Ex_IOCTRL_ArmSetting(device);
    }

    /**
     * Expects at least one battery request to have been made beforehand, because only that request
     * creates the battery helper.
     */
    public void finish(){
        mCameraBatteryInfoHelper.finishHelper();
    }

    public String getAdminPassword() {
        Log.d(TAG, "getAdminPassword: ");
        return AutoLoginPreferenceHelper.getAdminPassword(mContext, mDev.getDev_id1());
    }

    public void getArmSettingStatus() {
        Log.d(TAG, "getArmSettingStatus: mEx_IOCTRL_ArmSetting = " + mEx_IOCTRL_ArmSetting.hashCode());
        mEx_IOCTRL_ArmSetting.getArmSettingStatus();
    }

    public boolean getFlagAutoLoginStatus() {
        Log.d(TAG, "getFlagAutoLogin: ");
        return AutoLoginPreferenceHelper.getFlagAutoLoginStatus(mContext, mDev.getDev_id1());
    }

    // 카메라모듈상의 배터리정보를 요청하는 함수
    public void getRemoteCameraBatteryInfo(int channel) {
        getRemoteCameraBatteryInfo(channel, true);
    }

    public void initAutoLoginParameters(){
        Log.d(TAG, "initAutoLoginParameters: ");
        // Auto-login is cleared through cancelAutoLogin under the same device key that
        // getAdminPassword and getFlagAutoLoginStatus read.
        AutoLoginPreferenceHelper.cancelAutoLogin(mContext, mDev.getDev_id1());
    }

    public boolean isPasswordAuthorized() {
        // The result comes from the arm-setting object, which receives its data through
        // setArmSettingStatus.
        return mEx_IOCTRL_ArmSetting.isAuthorized();
    }

    // 보안설정하기 에 속하는 충전/전열 /영상확인화면을 보여준다.
    public boolean isShowArmFunction(@Arm.Support int state) {

        // The checks run in this order: no model gives false, a 720p maximum gives false for every
        // state, SUPPORT_CHECK_MODEL defers to the model, and SUPPORT_FULL gives true. For
        // example, a 1080p model with SUPPORT_NONE falls through to the final false.
        ModelHelperSDK model = mDev.getParam();

        if (model != null) {
            String maxVideoMode = model.getMaxVideoMode();
            if ("720p".equals(maxVideoMode)){
                return false;
            }
            if(state == Arm.SUPPORT_CHECK_MODEL){
                return model.isSupportSecurityDisable();
            }else if(state == Arm.SUPPORT_FULL){
                return true;
            }
        }

        return false;
    }

    public void setAdminPassword(boolean autoLogin, String password) {
        AutoLoginPreferenceHelper.setAutoLogin(mContext, mDev.getDev_id1(), autoLogin, password);
    }

    public int setArmSetting(boolean allowedPassword, String password) {
        Log.d(TAG, "setArmSetting: enable = " + allowedPassword);
        return mEx_IOCTRL_ArmSetting.setArmSetting(allowedPassword, password);
    }

    public void setArmSettingStatus(byte[] data) {
        Log.d(TAG, "setArmSettingStatus: mEx_IOCTRL_ArmSetting = " + mEx_IOCTRL_ArmSetting.hashCode());
        mEx_IOCTRL_ArmSetting.setData(data);
    }

    // 카메라모듈상의 배터리정보를 요청하는 함수
    public void getRemoteCameraBatteryInfo(int channel, boolean firstCall) {
        // The first call builds the helper, and every later call reuses it whatever the channel or
        // firstCall value.
        if(null == mCameraBatteryInfoHelper){
            mCameraBatteryInfoHelper = new CameraBatteryInfoHelper(mContext, mDev) {
                @Override
                public void updateBatteryLevel(int channel, boolean charging, int BatteryCapacity) {
                    Log.d(TAG, "updateBatteryLevel: channel = " + channel + " isCharging = " + charging + " BatteryCapacity = " + BatteryCapacity);
                    // Battery updates reach the screen only when the context implements the
                    // listener; otherwise they are only logged.
                    if (mContext instanceof OnLiveViewHelperListener)
                        ((OnLiveViewHelperListener) mContext).updateCameraBattery(channel, charging, BatteryCapacity);
                }
            };
        }

        mCameraBatteryInfoHelper.getRemoteCameraBatteryInfo(channel, firstCall);
    }

    public interface OnLiveViewHelperListener {
        void updateCameraBattery(int channel, boolean charging, int BatteryCapacity);
    }

    public static class Arm {
        public static final int SUPPORT_CHECK_MODEL = 0;
        public static final int SUPPORT_FULL = 1;
        public static final int SUPPORT_NONE = 2;

        /**
         * This source-only marker has no members, so it labels parameters that take the Arm
         * constants but does not check their values.
         */
        @Retention(RetentionPolicy.SOURCE)
        @Target(ElementType.TYPE_USE)
        public @interface Support {}
    }
}
