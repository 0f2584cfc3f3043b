/*
 * Holds the integer command codes exchanged with a device over the control channel. Each constant
 * names one message, and most requests are paired with a response whose code is one higher, so a
 * SET_WIFI_REQ (0x1d) is answered by SET_WIFI_RESP (0x1e). The class has no instances and no
 * behaviour, and callers compare an incoming type against these constants or pass one when
 * sending. Codes are grouped by feature rather than sorted, and the same number can belong to more
 * than one feature group.
 */
package com.lorsatec.sdk.p2p.device.io;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ControlType {
  /**
   * Zero is taken by PUSH_CAM_INDEX alone in this class, so an int command field that was never
   * assigned matches it.
   */
  public static final int PUSH_CAM_INDEX        = 0x0;
  /**
   * The four start/stop codes are bare commands. Their acknowledgements are the VIDEO_*_RESP and
   * AUDIO_*_RESP codes in the 0x00c0 block further down, not the next integer.
   */
  public static final int VIDEO_START           = 0x01;
  public static final int VIDEO_STOP            = 0x02;
  public static final int AUDIO_START           = 0x03;
  public static final int AUDIO_STOP            = 0x04;
  /**
   * Device info is a typical pair: the response is the request plus one, 0x05 then 0x06.
   */
  public static final int GET_DEVINFO_REQ       = 0x05;
  public static final int GET_DEVINFO_RESP      = 0x06;
  public static final int PLAYBACK_CONTROL_REQ             = 0x07;
  public static final int PLAYBACK_CONTROL_RESP            = 0x08;
  /**
   * PTZ_COMMAND has no response code next to it, so it is sent one way.
   */
  public static final int PTZ_COMMAND    = 0x09;
  /**
   * The event list request and reply follow the plus-one rule, and EVENT_NOTIFY takes the next
   * code with no request of its own.
   */
  public static final int LIST_EVENT_REQ  = 0x00A;
  public static final int LIST_EVENT_RESP = 0x00B;
  public static final int EVENT_NOTIFY    = 0x00C;
  public static final int DOWNLOAD_EVENT_REQ    = 0x0bc;
  public static final int DOWNLOAD_EVENT_RESP    = 0x01;
  /**
   * For arm state, the set pair sits just below the get pair: 0xBA/0xBB, then 0xBC/0xBD. Each
   * reply is one above its request.
   */
  public static final int GET_ARM_REQ    			  = 0x00BC;
  public static final int GET_ARM_RESP   			  = 0x00BD;
  public static final int SET_ARM_REQ    			  = 0x00BA;
  public static final int SET_ARM_RESP   			  = 0x00BB;
  public static final int SET_PASSWORD_REQ 	  = 0x015;
  public static final int SET_PASSWORD_RESP	  = 0x016;
  /**
   * Speaker start and stop are consecutive, but their replies live at 0x00c4/0x00c5, so a handler
   * cannot find them by adding one.
   */
  public static final int SPEAKER_START	    	= 0x013;
  public static final int SPEAKER_STOP	    	= 0x014;
  public static final int SPEAKER_START_RESP	= 0x00c4;
  public static final int SPEAKER_STOP_RESP	  = 0x00c5;
  public static final int GET_ON_OFF_VALUE_REQ    		= 0x0011;
  public static final int GET_ON_OFF_VALUE_RESP    		= 0x0012;
  public static final int GET_EMAIL_REQ    		  = 0x02d;
  public static final int GET_EMAIL_RESP    		  = 0x02e;

  // 发邮件信息
  public static final int SET_EMAIL_REQ    		  = 0x02b;
  public static final int SET_EMAIL_RESP  		  = 0x02c;
  /**
   * Wi-Fi scan and set follow the plus-one rule: list is 0x1b/0x1c and set is 0x1d/0x1e.
   */
  public static final int LIST_WIFI_AP_REQ   		  = 0x01b;
  public static final int LIST_WIFI_AP_RESP  		  = 0x01c;
  public static final int SET_WIFI_REQ  	  		  = 0x01d;
  public static final int SET_WIFI_RESP 		  	  = 0x01e;
  public static final int GET_VIDEO_PARAMETER_REQ     = 0x0019; //取得视频品质
  public static final int GET_VIDEO_PARAMETER_RESP 	= 0x001A;
  /**
   * These are the acknowledgements for AUDIO_START/STOP and VIDEO_START/STOP. The *_BUSY_RESP
   * codes are separate replies rather than one above any request.
   */
  public static final int AUDIO_START_RESP		      = 0x00c2;
  public static final int AUDIO_STOP_RESP		        = 0x00c3;
  public static final int AUDIO_BUSY_RESP 		      = 0x00cd;
  public static final int VIDEO_START_RESP        	= 0x00c0;
  public static final int VIDEO_STOP_RESP     		  = 0x00c1;
  public static final int VIDEO_BUSY_RESP     		  = 0x00cc;

  /**
   * Admin password check and change are two consecutive request/response pairs, 0x2f to 0x32.
   */
  public static final int AUTH_ADMIN_PASSWORD_REQ    	= 0x002f;
  public static final int AUTH_ADMIN_PASSWORD_RESP   	= 0x0030;
  public static final int SET_ADMIN_PASSWORD_REQ    	= 0x0031;
  public static final int SET_ADMIN_PASSWORD_RESP   	= 0x0032;

  /**
   * SIREN_SING is a one-way command, and only the status query has a request/response pair.
   */
  public static final int SIREN_SING    	            = 0x00d4;
  public static final int SIREN_GET_STATUS_REQ	      = 0x00d5;
  public static final int SIREN_GET_STATUS_RESP	      = 0x00d6;


  public static final int SET_RVDP_GATE_DOOR_REQ			    = 0x008e;
  public static final int SET_RVDP_GATE_DOOR_RESP			    = 0x008f;

  /**
   * This is the set pair for the door bell, and the matching get pair is GET_RVDP_DOOR_BELL at
   * 0x98/0x99.
   */
  public static final int SET_RVDP_DOOR_BELL_REQ     = 0x0061;
  public static final int SET_RVDP_DOOR_BELL_RESP    = 0x0062;


  /**
   * The cloud codes interleave: set parameters at 0xAC/0xAD lie between limit at 0xAA/0xAB and get
   * parameters at 0xAE/0xAF.
   */
  public static final int GET_CLOUD_LIMIT_REQ    			= 0x00AA;
  public static final int GET_CLOUD_LIMIT_RESP   			= 0x00AB;
  public static final int GET_CLOUD_PARM_REQ    			= 0x00AE;
  public static final int GET_CLOUD_PARM_RESP   			= 0x00AF;
  public static final int SET_CLOUD_PARM_REQ    			= 0x00AC;
  public static final int SET_CLOUD_PARM_RESP   			= 0x00AD;

  // 录像
  public static final int RECORD_START						            = 0x00b4;
  public static final int RECORD_STOP						              = 0x00b5;
  /**
   * MANU_REC_START has no stop or response code of its own.
   */
  public static final int MANU_REC_START									= 0x0029;


  // 格式化存储卡
  public static final int FORMAT_EXT_STORAGE_REQ  = 0x0027;
  public static final int FORMAT_EXT_STORAGE_RESP = 0x0028;

  // 获取时区
  public static final int GET_TIMEZONE_REQ 		  	      = 0x0038;
  public static final int GET_TIMEZONE_RESP 		      	= 0x0039;

  /**
   * PUSH_APP_UTC_TIME is a one-way push with no reply code.
   */
  public static final int PUSH_APP_UTC_TIME 		      	= 0x0035;

  public static final int GET_VIDEO_BRIGHTNESS_REQ = 0x0080;
  public static final int GET_VIDEO_BRIGHTNESS_RESP = 0x0081;

  // 固件升级相关
  public static final int UPGRADE_FIRMWARE_REQ = 0x006e; // 固件升级请求
  public static final int UPGRADE_FIRMWARE_RESP = 0x006f; // 固件升级回馈

  /**
   * This pair is distinct from GET_DEVINFO_REQ/RESP at 0x05/0x06 and uses its own codes.
   */
  public static final int GET_ONET_DEVINFO_REQ = 0x0064;
  public static final int GET_ONET_DEVINFO_RESP = 0x0065;

  public static final int REMOVE_EVENT_LIST_REQ = 0x006a; // 删除全部事件
  public static final int REMOVE_EVENT_LIST_RESP = 0x006b; // 删除全部事件回馈

  /**
   * Single-event removal follows the remove-all pair (0x6a/0x6b) as 0x6c/0x6d.
   */
  public static final int REMOVE_EVENT_REQ = 0x006c;
  public static final int REMOVE_EVENT_RESP = 0x006d;

  // 获取设备侦测模式
  public static final int GET_DETECT_MODE_REQ = 0x0043;
  public static final int GET_DETECT_MODE_RESP = 0x0044;

  // 设置侦测模式
  public static final int SET_DETECT_MODE_REQ = 0x0041;
  public static final int SET_DETECT_MODE_RESP = 0x0042;

  /**
   * The timestamp switch uses four consecutive codes, the set pair first and then the get pair.
   */
  public static final int SET_TIMESTAMP_SWITCH_REQ = 0x0070;
  public static final int SET_TIMESTAMP_SWITCH_RESP = 0x0071;
  public static final int GET_TIMESTAMP_SWITCH_REQ = 0x0072;
  public static final int GET_TIMESTAMP_SWITCH_RESP = 0x0073;

  public static final int SET_DOORBELL_SETTING_REQ = 0x00e6;
  public static final int SET_DOORBELL_SETTING_RESP = 0x00e7;

  /**
   * Upload runs in three steps, each answered one code higher: start the file (0xee), transfer it
   * (0xf0), then start the firmware upgrade (0xf4).
   */
  public static final int UPLOAD_FILE_START_REQ = 0x00ee;
  public static final int UPLOAD_FILE_START_RESP = 0x00ef;
  public static final int UPLOAD_FILE_TRANSFER_REQ = 0x00f0;
  public static final int UPLOAD_FILE_TRANSFER_RESP = 0x00f1;
  public static final int UPLOAD_START_FW_UPGRADE_REQ = 0x00f4;
  public static final int UPLOAD_START_FW_UPGRADE_RESP = 0x00f5;

  public static final int SEND_FIRMWARE_IMAGE_STATUS_REQ = 0x0055;
  public static final int SEND_FIRMWARE_IMAGE_STATUS_RESP = 0x0056;

  // 获取device 信息
  public static final int GET_DEVICE_CUSTOM_INFO_REQ = 0x0053;
  /**
   * Here the response (0x52) is one below the request (0x53), and 0x54 is a second reply type, so
   * the plus-one rule does not hold for this group.
   */
  public static final int GET_DEVICE_CUSTOM_INFO_RESP = 0x0052;
  public static final int GET_DEVICE_CUSTOM_INFO_RESP_COMPENSATE = 0x0054;

  public static final int SET_RVDP_MELODY_VOLUME_REQ = 0x0049;			// 音量
  public static final int SET_RVDP_MELODY_VOLUME_RESP = 0x004A;

  /**
   * The push-server get pair is 0x47/0x48, and the set pair just below is 0x45/0x46.
   */
  public static final int GET_APNS_SERVER_PUSH_REQ = 0x0047;
  public static final int GET_APNS_SERVER_PUSH_RESP = 0x0048;

  public static final int SET_APNS_SERVER_PUSH_REQ = 0x0045;
  public static final int SET_APNS_SERVER_PUSH_RESP = 0x0046;

  /**
   * For motion sensitivity, the get pair is 0x4d/0x4e and the set request is 0x4b, two below.
   */
  public static final int GET_MOTION_SENSITIVITY_REQ = 0x004d;
  public static final int GET_MOTION_SENSITIVITY_RESP = 0x004e;
  public static final int SET_MOTION_SENSITIVITY_REQ = 0x004b;

  public static final int SET_RVDP_MELODY_TRACK_REQ = 0x009a;			// 选曲
  public static final int SET_RVDP_MELODY_TRACK_RESP = 0x009b;
  /**
   * The switch status get pair sits directly after the melody track pair.
   */
  public static final int GET_RVDP_SWITCH_STATUS_REQ = 0x009c;
  public static final int GET_RVDP_SWITCH_STATUS_RESP = 0x009d;
  public static final int GET_RVDP_DOOR_BELL_REQ  = 0x0098;
  public static final int GET_RVDP_DOOR_BELL_RESP = 0x0099;

  /**
   * The motion mask uses four consecutive codes, set first (0xa0/0xa1) and then get (0xa2/0xa3).
   */
  public static final int SET_MOTION_MASK_REQ                   = 0x00a0;
  public static final int SET_MOTION_MASK_RESP                  = 0x00a1;
  public static final int GET_MOTION_MASK_REQ                   = 0x00a2;
  public static final int GET_MOTION_MASK_RESP                  = 0x00a3;

  public static final int GET_MOTION_DETECT_REQ = 0x021;
  public static final int GET_MOTION_DETECT_RESP = 0x022;

  /**
   * For audio settings, get is 0xc8/0xc9 and set is 0xc6/0xc7.
   */
  public static final int GET_AUDIO_SETTING_REQ = 0x00c8;
  public static final int GET_AUDIO_SETTING_RESP = 0x00c9;
  public static final int SET_AUDIO_SETTING_REQ = 0x00c6;
  public static final int SET_AUDIO_SETTING_RESP = 0x00c7;

  /**
   * The GPIO, relay and extended Wi-Fi codes carry the same numbers as the audio, video and
   * speaker acknowledgements above (0xc0 to 0xcd). A code's meaning therefore depends on which
   * exchange is in progress.
   */
  public static final int EXTERN_GPIO_CTRL_REQ = 0x00c0;
  public static final int EXTERN_GPIO_CTRL_RESP = 0x00c1;

  public static final int GET_RVDP_EXTERN_RELAY_REQ = 0x00c4;
  public static final int GET_RVDP_EXTERN_RELAY_RESP = 0x00c5;
  public static final int SET_RVDP_EXTERN_RELAY_REQ = 0x00c2;
  public static final int SET_RVDP_EXTERN_RELAY_RESP = 0x00c3;

  /**
   * The RF list codes 0xb4/0xb5 share their numbers with RECORD_START/RECORD_STOP, and pairing and
   * add-device sit just below at 0xb0 to 0xb3.
   */
  public static final int GET_RF_DEVICE_LIST_REQ = 0x00b4;
  public static final int GET_RF_DEVICE_LIST_RESP = 0x00b5;
  public static final int SET_RF_PAIRING_REQ = 0x00b0;
  public static final int SET_RF_PAIRING_RESP = 0x00b1;
  public static final int SET_RF_ADD_DEVICE_REQ = 0x00b2;
  public static final int SET_RF_ADD_DEVICE_RESP = 0x00b3;

  /**
   * For lighting, get is 0xd2/0xd3 and set is 0xd0/0xd1.
   */
  public static final int GET_LIGHTING_SETTING_REQ		= 0x00d2;
  public static final int GET_LIGHTING_SETTING_RESP		= 0x00d3;
  public static final int SET_LIGHTING_SETTING_REQ		  = 0x00d0;
  public static final int SET_LIGHTING_SETTING_RESP		  = 0x00d1;

  public static final int GET_WIFI_EXTERN_REQ		                = 0x00cc;
  public static final int GET_WIFI_EXTERN_RESP		              = 0x00cd;
  public static final int SET_WIFI_EXTERN_REQ		                = 0x00ca;
  public static final int SET_WIFI_EXTERN_RESP		              = 0x00cb;

  /**
   * Relay time and chime track form one consecutive run from 0xfe to 0x101.
   */
  public static final int SET_RELAY_TIME_REQ		                = 0x00fe;
  public static final int SET_RELAY_TIME_RESP		                = 0x00ff;
  public static final int SET_RF433_DOOR_CHIME_TRACK_REQ        = 0x0100;
  public static final int SET_RF433_DOOR_CHIME_TRACK_RESP       = 0x0101;

  public static final int APP_LINK_REQ                          = 0x00de;
  public static final int APP_LINK_RESP                         = 0x00df;
  // 电源类型
  public static final int POWER_TYPE_REQ                        = 0x00e0;
  public static final int POWER_TYPE_RESP                       = 0x00e1;

  /**
   * The door-open codes reuse the numbers 0xd0 to 0xd3 of the lighting settings above.
   */
  public static final int	DOOR_OPEN_REQ		                      = 0x00d0;
  public static final int	DOOR_OPEN_RESP		                    = 0x00d1;

  public static final int	DOOR_OPEN_WITHOUT_POWER_REQ	          = 0x00d2;
  public static final int	DOOR_OPEN_WITHOUT_POWER_RESP	        = 0x00d3;

  public static final int GET_EXT_SETTING_REQ                   = 0x00ea;
  public static final int GET_EXT_SETTING_RESP                  = 0x00eb;

  //Optex door signs
  public static final int OPTEX_RF_GET_DC_INFO_REQ              = 0x0104;
  public static final int OPTEX_RF_GET_DC_INFO_RESP             = 0x0105;
  public static final int OPTEX_RF_PAIRING_REQ                  = 0x0106;
  public static final int OPTEX_RF_PAIRING_RESP                 = 0x0107;
  public static final int OPTEX_RF_LEARNING_REQ                 = 0x0108;
  public static final int OPTEX_RF_LEARNING_RESP                = 0x0109;
  public static final int OPTEX_RF_SET_DC_TRACK_REQ             = 0x010a;
  public static final int OPTEX_RF_SET_DC_TRACK_RESP            = 0x010b;
  public static final int OPTEX_RF_SET_DC_RELAY_TIME_REQ        = 0x010c;
  public static final int OPTEX_RF_SET_DC_RELAY_TIME_RESP       = 0x010d;
  public static final int OPTEX_RF_OPEN_DC_LOCK_REQ             = 0x010e;
  public static final int OPTEX_RF_OPEN_DC_LOCK_RESP            = 0x010f;
  public static final int OPTEX_RF_SET_DC_NAME_REQ              = 0x0110;
  public static final int OPTEX_RF_SET_DC_NAME_RESP             = 0x0111;
  public static final int OPTEX_RF_DELETE_DEVICE_REQ            = 0x0112;
  public static final int OPTEX_RF_DELETE_DEVICE_RESP           = 0x0113;
  //OPTEX door signs END


  public static final int GET_PICTURE_RESP                      = 0x00ad;
  public static final int GET_WK_LIGHTING_SETTING_RESP          = 0x021b;

  /**
   * There is a single Companion instance with no members, so every code is reached as a static
   * field of ControlType.
   */
  public static final Companion Companion = new Companion(null);

  public static final class Companion {
    private Companion() {
    }

    /**
     * This public constructor takes an unused DefaultConstructorMarker and only delegates to the
     * private one, so the static field above can build the instance.
     */
    public Companion(DefaultConstructorMarker defaultConstructorMarker) {
      this();
    }
  }
}
