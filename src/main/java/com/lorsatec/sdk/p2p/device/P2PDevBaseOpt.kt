/*
 * Turns app-level device commands into binary IO-control requests sent through a P2PDev, and
 * decodes the packets the device sends back. Outgoing methods build small payloads such as stream
 * selectors, password blocks and time stamps, and return whatever tag sendIOCtrl_outer gives.
 * Incoming auth packets run a challenge-response with the view password. When that succeeds, a
 * two-step fetch starts: the on/off values are requested first, and their response triggers the
 * device-info request. Incoming IO-control packets are checked against their 16-byte header, then
 * each type is either stored on P2PDev or copied and forwarded through updateRecvIOCtrl, which
 * also shares state such as the current camera index and download flags.
 */
package com.lorsatec.sdk.p2p.device

import android.util.Log

import com.decoder.util.AESCodec
import com.lorsatec.sdk.general.Packet
import com.lorsatec.sdk.p2p.device.auth.AuthType
import com.lorsatec.sdk.p2p.device.extend.AVIOCtrlHead
import com.lorsatec.sdk.p2p.device.extend.Ex_AuthHead
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLAVStream
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLDeviceInfoResp
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLEmailSetting
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLGetOnetDevInfoResp
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLListEventReq
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLOnOffValue
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLPlayRecordResp
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRL_ArmSetting
import com.lorsatec.sdk.p2p.device.extend.CameraBatteryInformation.CameraBatteryInfoHelper
import com.lorsatec.sdk.p2p.device.extend.hubcamera.Ex_IOCTRLRemoteCameraList
import com.lorsatec.sdk.p2p.device.extend.hubcamera.Ex_IOCTRLRemoteCameraParameters
import com.lorsatec.sdk.p2p.device.extend.hubcamera.HubCameraHelper
import com.lorsatec.sdk.p2p.device.io.ControlType
import com.lorsatec.sdk.p2p.device.io.DeviceInfo
import com.lorsatec.sdk.p2p.device.io.Record

import java.util.Arrays
import java.util.Calendar
import java.util.TimeZone

/**
 * Base implementation of the device hook and operation interfaces for one P2PDev. It is open, so
 * subclasses can override the methods that here return -1 or do nothing.
 */
open class P2PDevBaseOpt(val p2pDev: P2PDev) : P2PDevHookInterface,P2PDevOptInterface{

    /**
     * Set only by fetchDeviceInfo and cleared by the next GET_ON_OFF_VALUE_RESP. While it is true,
     * that response is consumed to seed deviceInfo and chain the device-info request, instead of
     * being forwarded.
     */
    private var fetchOnOffValueAndDeviceInfo = false

    companion object {
        /**
         * Log tag built from the class's simple name.
         */
        protected val TAG = P2PDevBaseOpt::class.simpleName

        /**
         * Total length of the door-lock request: byte 0 holds the lock index, bytes 1 to 7 stay
         * zero, and bytes 8 to 23 hold the password.
         */
        protected const val INT_PAW_TRAN_LENGTH = 24
        /**
         * Most password bytes copied into the door-lock request; longer passwords are cut to their
         * first 16 bytes.
         */
        protected const val INT_PAW_MAX_LENGTH = 16
    }

    /**
     * Sends the on/off request with no payload and returns the send tag. The response is handled
     * in myDoIOCtrl under GET_ON_OFF_VALUE_RESP.
     */
    private fun internalFetchOnOffValue(): Int {
        val nTagRet = p2pDev.sendIOCtrl_outer(ControlType.GET_ON_OFF_VALUE_REQ, null, 0)
        return nTagRet
    }

    /**
     * Starts the two-step fetch. It arms the flag and asks for the on/off values, and the
     * device-info request goes out only after that response arrives. Calling it again before the
     * response just re-arms the same flag.
     */
    override fun fetchDeviceInfo(): Int {
        fetchOnOffValueAndDeviceInfo = true
        return internalFetchOnOffValue()
    }

    /**
     * Second step of the fetch chain, sent from the on/off response handler; its reply is merged
     * in the GET_DEVINFO_RESP branch.
     */
    protected fun internalFetchDeviceInfo(): Int {
        // The request carries a 4-byte zero payload, not an empty one.
        val nTagRet = p2pDev.sendIOCtrl_outer(ControlType.GET_DEVINFO_REQ, ByteArray(4).apply { Arrays.fill(this, 0.toByte()) }, 4)
        return nTagRet
    }

    /**
     * Packs the filter, time range and event status through Ex_IOCTRLListEventReq with a fixed
     * zero byte argument. eventStatus is narrowed to a byte, so only its low 8 bits are sent.
     */
    override fun fetchEventList(filter: Int, begin_time: Long, end_time: Long, eventStatus: Int): Int {
        val content = Ex_IOCTRLListEventReq.parseConent(filter, begin_time, end_time, 0.toByte(), eventStatus.toByte())
        return p2pDev.sendIOCtrl_outer(ControlType.LIST_EVENT_REQ, content, content.size)
    }

    /**
     * Sends the stream payload for the current camera index, which PUSH_CAM_INDEX packets update.
     */
    override fun manualRecord(): Int {
        val bytes = Ex_IOCTRLAVStream(p2pDev.m_nCurCamIndex).bytes
        val nTagRet = p2pDev.sendIOCtrl_outer(ControlType.MANU_REC_START, bytes, bytes.size)
        return nTagRet
    }

    /**
     * Handles auth packets. The Ex_AuthHead is read from the start of pIOData, and its payload
     * begins at offset 16. Auth types other than REQ, OK and FAILED are ignored.
     */
    override fun myDoAuth(sessionHandle: Int, pIOData: ByteArray) {
        val head = Ex_AuthHead()
        head.setData(pIOData)
        Log.v(TAG, "myDoAuth, AuthType = " + head.authType)
        when (head.authType) {
            // REQ needs at least 32 bytes, the 16-byte header plus a 16-byte challenge; shorter
            // packets get no reply.
            AuthType.AUTH_TYPE_REQ -> if (pIOData.size >= 32) {
                // Output buffer for the encryption; only its first 16 bytes are sent back.
                val blockPaw = ByteArray(32)
                val bytesPaw = p2pDev.view_pwd.toByteArray(Charsets.UTF_8)
                val blockRand = ByteArray(20)
                Arrays.fill(blockPaw, 0.toByte())
                // The 16 challenge bytes go into a 20-byte buffer, whose last 4 bytes stay zero.
                System.arraycopy(pIOData, 16, blockRand, 0, 16)
                // AES with 128 over the 16 challenge bytes and the view password's UTF-8 bytes. A
                // positive return value is treated as success.
                val ret = AESCodec.AES_Encrypt(128, blockRand, 16, bytesPaw, bytesPaw.size, blockPaw)
                if (ret > 0) {
                    // Replies with 16 bytes of the result. If the encryption fails, nothing is
                    // sent and the device gets no answer.
                    p2pDev.sendAuthCtrl_outer(AuthType.AUTH_TYPE_RESP, blockPaw, 16)
                }
            }
            // OK requires the header to declare at least 16 payload bytes and the packet to hold
            // them after the 16-byte header.
            AuthType.AUTH_TYPE_OK -> if (head.dataSize >= 16 && pIOData.size >= 32) {
                val bytesPaw = p2pDev.view_pwd.toByteArray(Charsets.UTF_8)
                val blockRand = ByteArray(20)
                System.arraycopy(pIOData, 16, blockRand, 0, 16)
                // Decrypts the device's block with the view password straight into the session key
                // buffer on P2PDev.
                val ret = AESCodec.AES_Decrypt(128, blockRand, 16, bytesPaw, bytesPaw.size, p2pDev.m_bytSessionKey)
                if (ret > 0) {
                    // The flags are set before fetchDeviceInfo and the listener update, so both
                    // already see a connected, keyed session.
                    p2pDev.m_bSessionKeyOk = true
                    p2pDev.m_nConnInfo = P2PDev.CONN_INFO_CONNECTED
                    p2pDev.m_bAuthRespFromDev = true
                    // Sends the on/off request, which in turn leads to the device-info request.
                    fetchDeviceInfo()
                    p2pDev.updateAVListenerInfo(P2PDev.CONN_INFO_CONNECTED, p2pDev.m_handleSession, 0)
                }
            }
            // On a wrong password, the state and listener are updated and the response flag is
            // set. No key or fetch is touched.
            AuthType.AUTH_TYPE_FAILED -> {
                p2pDev.m_nConnInfo = P2PDev.CONN_INFO_CONNECT_WRONG_PWD
                p2pDev.updateAVListenerInfo(P2PDev.CONN_INFO_CONNECT_WRONG_PWD, p2pDev.m_handleSession, 0)
                p2pDev.m_bAuthRespFromDev = true
            }
            else -> {
            }
        }
    }

    /**
     * Builds a 64-byte block with the old password in bytes 0 to 31 and the new one in bytes 32 to
     * 63, zero-padded. It returns the send tag, and the reply arrives as SET_ADMIN_PASSWORD_RESP.
     */
    override fun setAdminPassword(oldPassword: String, newPassword: String): Int {
        var ntagRet: Int = -1

        // Width of each password slot. Each UTF-8 password must fit in 32 bytes to stay in its own
        // slot, and a new password over 32 bytes makes the arraycopy throw.
        val nPasswordLength: Int = 32
        val pBuf = ByteArray(nPasswordLength * 2)
        run {
            java.util.Arrays.fill(pBuf, 0.toByte())
            val bOldPass = oldPassword.toByteArray(Charsets.UTF_8)
            // The old password is copied first. If it is longer than 32 bytes, its tail is
            // overwritten by the new password copied next.
            System.arraycopy(bOldPass, 0, pBuf, 0, bOldPass.size)

            val bNewPass = newPassword.toByteArray(Charsets.UTF_8)
            System.arraycopy(bNewPass, 0, pBuf, nPasswordLength, bNewPass.size)

            ntagRet = p2pDev.sendIOCtrl_outer(ControlType.SET_ADMIN_PASSWORD_REQ, pBuf, pBuf.size)
        }
        return ntagRet
    }

    /**
     * Starts audio for the current camera index.
     */
    override fun startAudio(): Int {
        val bytes = Ex_IOCTRLAVStream(p2pDev.m_nCurCamIndex).bytes
        val nTagRet = p2pDev.sendIOCtrl_outer(ControlType.AUDIO_START, bytes, bytes.size)
        return nTagRet
    }

    /**
     * Always asks for channel 0 with the fixed arguments 2 and 0, whatever the current camera
     * index is.
     */
    override fun startGetOnePicture(): Int {
        val bytes = Ex_IOCTRLAVStream(0, 2, 0).bytes
        val nTagRet = p2pDev.sendIOCtrl_outer(ControlType.VIDEO_START, bytes, bytes.size)
        return nTagRet
    }

    /**
     * The payload is built from audioDirection in the single-argument constructor, where other
     * methods pass the camera index.
     */
    override fun startIntercom(audioDirection: Int): Int {
        val bytes = Ex_IOCTRLAVStream(audioDirection).bytes
        val nTagRet = p2pDev.sendIOCtrl_outer(ControlType.SPEAKER_START, bytes, bytes.size)
        return nTagRet
    }

    /**
     * Starts the stream through startAV, with toMono mapped to 1 or 0. It always returns 0, since
     * startAV's outcome is not read here.
     */
    override fun startLiveViewStream(cameraIndex: Int, started: Boolean, showing: Boolean, toMono: Boolean): Int {
        p2pDev.startAV(1, 0, cameraIndex, 0L, if (toMono) 1 else 0, showing)
        return 0
    }

    /**
     * Video start for the current camera index using the constructor's default quality and mode.
     */
    override fun startVideo(): Int {
        val bytes = Ex_IOCTRLAVStream(p2pDev.m_nCurCamIndex).bytes
        val nTagRet = p2pDev.sendIOCtrl_outer(ControlType.VIDEO_START, bytes, bytes.size)
        return nTagRet
    }

    /**
     * Same request as startVideo(), but with an explicit quality and mode in the payload.
     */
    override fun startVideo(videoQuality: Int, videoMode: Int): Int {
        val bytes = Ex_IOCTRLAVStream(p2pDev.m_nCurCamIndex, videoQuality, videoMode).bytes
        val nTagRet = p2pDev.sendIOCtrl_outer(ControlType.VIDEO_START, bytes, bytes.size)
        return nTagRet
    }

    /**
     * Stops audio on the current camera index, so it should match the index used to start it.
     */
    override fun stopAudio(): Int {
        val bytes = Ex_IOCTRLAVStream(p2pDev.m_nCurCamIndex).bytes
        val nTagRet = p2pDev.sendIOCtrl_outer(ControlType.AUDIO_STOP, bytes, bytes.size)
        return nTagRet
    }

    /**
     * Only a cancel sends anything (Record.DOWNLOAD_CANCEL through the download channel);
     * otherwise it returns 0 and sends nothing.
     */
    override fun stopDownload(isCancel: Boolean): Int {
        return if (isCancel) p2pDev.sendIOCtrl_download(Record.DOWNLOAD_CANCEL) else 0
    }

    /**
     * Uses the ordinary video-stop request, which targets the current camera index.
     */
    override fun stopGetOnePicture(): Int {
        return stopVideo()
    }

    /**
     * Stops the speaker stream for the current camera index.
     */
    override fun stopIntercom(): Int {
        val bytes = Ex_IOCTRLAVStream(p2pDev.m_nCurCamIndex).bytes
        val nTagRet = p2pDev.sendIOCtrl_outer(ControlType.SPEAKER_STOP, bytes, bytes.size)
        return nTagRet
    }

    /**
     * Stops streaming through stopAV and always returns 0.
     */
    override fun stopLiveViewStream(): Int {
        p2pDev.stopAV()
        return 0
    }

    /**
     * Sends VIDEO_STOP for the current camera index.
     */
    override fun stopVideo(): Int {
        val bytes = Ex_IOCTRLAVStream(p2pDev.m_nCurCamIndex).bytes
        val nTagRet = p2pDev.sendIOCtrl_outer(ControlType.VIDEO_STOP, bytes, bytes.size)
        return nTagRet
    }

    /**
     * Pushes the current UTC time to the device in whole seconds.
     */
    override fun syncDateTime(): Int {
        val c = Calendar.getInstance(TimeZone.getTimeZone("gmt"))
        // getTimeInMillis is epoch milliseconds whatever the zone, and integer division drops the
        // rest; for example, 1700000000123 becomes 1700000000.
        val second = c.getTimeInMillis() / 1000
        // Encoded little-endian by Packet before sending.
        val buffer = Packet.longToByteArray_Little(second)
        val nTagRet = p2pDev.sendIOCtrl_outer(ControlType.PUSH_APP_UTC_TIME, buffer, buffer.size)
        return nTagRet
    }

    /**
     * This and the other Optex methods return -1 and send nothing unless a subclass overrides
     * them.
     */
    override fun deleteOptexDIDevice(index: Int): Int {
        return -1
    }

    override fun fetchOptexDoorChimeInfo(): Int {
        return -1
    }

    /**
     * Connection hooks and releaseResources do nothing here; subclasses may override them.
     */
    override fun myDoConnectAfterConnected() {
    }

    override fun myDoConnectBeforeCheck() {
    }

    override fun releaseResources() {
    }

    override fun setOptexDIName(index: Int, name: String): Int {
        return -1
    }

    override fun setOptexDoorChimeRingtone(ringtone: Int): Int {
        return -1
    }

    override fun startOptexDIPairing(): Int {
        return -1
    }

    /**
     * Shared by openDoorLock1 and openDoorLock2. The lock index written here comes back in byte 0
     * of SET_RVDP_GATE_DOOR_RESP, where it picks which notification fires.
     */
    private fun openDoorLock(lockIndex: Int, adminPassword: String): Int {
        val bStrPaw = adminPassword.toByteArray(Charsets.UTF_8)
        val bData = ByteArray(INT_PAW_TRAN_LENGTH)
        java.util.Arrays.fill(bData, 0.toByte())
        // The index is narrowed to one byte; callers here pass only 1 or 2.
        bData[0] = lockIndex.toByte()
        // Copies at most 16 bytes, starting at offset 8. For example, a 20-byte password fills
        // bytes 8 to 23 with its first 16 bytes, and a 5-byte one fills bytes 8 to 12, leaving the
        // rest zero.
        System.arraycopy(bStrPaw, 0, bData, 8, if (bStrPaw.size <= INT_PAW_MAX_LENGTH) bStrPaw.size else INT_PAW_MAX_LENGTH)
        return p2pDev.sendIOCtrl_outer(ControlType.SET_RVDP_GATE_DOOR_REQ, bData, bData.size)
    }

    override fun openDoorLock1(adminPassword: String): Int {
        return openDoorLock(1, adminPassword)
    }

    override fun openDoorLock2(adminPassword: String): Int {
        return openDoorLock(2, adminPassword)
    }

    // Copies the payload that follows the 16-byte header and hands it to the device.
    private fun updateRecvIOCtrl(head: AVIOCtrlHead, pIOData: ByteArray) {
        // Relies on myDoIOCtrl's size check having already confirmed that dataSize bytes follow
        // the header.
        val data = ByteArray(head.dataSize)
        System.arraycopy(pIOData, 16, data, 0, head.dataSize)
        p2pDev.updateRecvIOCtrl(head.ioCtrlType, data)
    }

    /**
     * Dispatches one incoming IO-control packet by its type. Most branches copy the payload after
     * the 16-byte header and forward it through p2pDev.updateRecvIOCtrl once a per-type minimum
     * size is met. Packets below that minimum are dropped with no callback. Some types also update
     * P2PDev state or fire notifyOnCommandRecieved.
     */
    override fun myDoIOCtrl(sessionHandle: Int, pIOData: ByteArray) {
        val head = AVIOCtrlHead()
        head.setData(pIOData, 0)
        Log.v(TAG, "myDoIOCtrl = 0x" + Integer.toHexString(head.ioCtrlType))
        // Guards every later copy from offset 16. For example, a 40-byte packet accepts dataSize
        // values from 0 to 24, and a dataSize of 25 or a negative one is logged and dropped.
        if (head.dataSize < 0 || head.dataSize > pIOData.size - 16) {
            Log.e(TAG, "myDoIOCtrl, invalid data size = " + head.dataSize)
            return
        }
        when (head.ioCtrlType) {
            // Needs a 4-byte little-endian int at offset 16.
            ControlType.PUSH_CAM_INDEX -> {
                if (head.dataSize >= 4) {
                    val camIndex = Packet.byteArrayToInt_Little(pIOData, 16)
                    println("AUTH_AV_IO_Proto.IOCTRL_TYPE_PUSH_CamIndex, nCamIndex=" + camIndex)
                    // This becomes the camera index used by every later stream request built from
                    // m_nCurCamIndex.
                    p2pDev.m_nCurCamIndex = camIndex
                    p2pDev.updateAVListenerInfo(P2PDev.STATUS_INFO_CAM_INDEX_FROM_DEV, 0, camIndex)
                }
            }
            // Second step of the fetch chain; it replaces stDevInfo with a fresh parse each time.
            ControlType.GET_DEVINFO_RESP -> if (head.dataSize >= Ex_IOCTRLDeviceInfoResp.DATA_LENGTH_MINIMUM) {
                val byUser = ByteArray(head.dataSize)
                System.arraycopy(pIOData, 16, byUser, 0, head.dataSize)

                p2pDev.stDevInfo = Ex_IOCTRLDeviceInfoResp()
                p2pDev.stDevInfo.setData(byUser, 0)
                p2pDev.strModelOfDevInfo = p2pDev.stDevInfo.model
                // The model string is passed on to the device parameters before anything else
                // reads them.
                p2pDev.mParam.parseModel(p2pDev.strModelOfDevInfo)
                // Manual recording status is derived from the device's total field being above
                // zero.
                p2pDev.m_bManuRecStatus = (p2pDev.stDevInfo.total > 0)
                val new_version_str = p2pDev.stDevInfo.getFWVersion().replace(".", "").let {
                    return@let if (it.length == 4) it.substring(0, 3) + "0" + it.substring(3, 4) else it
                }
                val new_version = Integer.parseInt(new_version_str)
                // 10500 and above - new firmware
                p2pDev.b_new_firmware = new_version >= 10500
                // If the on/off step already created deviceInfo, it is extended; otherwise a new
                // one is built from the device info alone.
                val deviceInfo = p2pDev.deviceInfo
                if (deviceInfo == null) {
                    p2pDev.deviceInfo = DeviceInfo(p2pDev.stDevInfo)
                } else deviceInfo.appendDeviceInfo(p2pDev.stDevInfo)
                p2pDev.updateRecvIOCtrl(head.ioCtrlType, byUser)
            }
            // Playback responses drive the download thread as well as being forwarded. Which
            // actions run depends on the cmd value and on whether the video sub-name is ".mp4".
            ControlType.PLAYBACK_CONTROL_RESP -> {
                if (head.dataSize <= 0 || head.dataSize < Ex_IOCTRLPlayRecordResp.LENGTH) {
                    return
                }
                // Parsed in place from offset 16; the size check above ensures at least
                // Ex_IOCTRLPlayRecordResp.LENGTH payload bytes.
                val pbResp = Ex_IOCTRLPlayRecordResp(pIOData, 16)
                val cmd = pbResp.getCmd().toInt()
                Log.d(TAG, toString() + ", AUTH_AV_IO_Proto.IOCTRL_TYPE_RECORD_PLAYCONTROL_RESP@" + Integer.toHexString(cmd))
                // With cmd 16, a download thread sized from the reported file size is started, and
                // only if none exists yet.
                if (cmd == 16) {
                    p2pDev.m_bDownloadEnd = false
                    // The null check keeps a repeated response from starting a second thread.
                    if (p2pDev.m_threadDownload == null) {
                        p2pDev.newThreadDownload(pbResp.getFileSize())
                        p2pDev.m_threadDownload.start()
                    }
                } else if (cmd == 20) {
                    p2pDev.m_bDownloadEnd = true
                    if (p2pDev.getVideoSubName() == ".mp4") {
                        return
                    } else {
                        p2pDev.manuel_stopDownload(false)
                    }
                } else if (cmd == Record.DOWNLOAD_CANCEL) {
                    Log.e(TAG, "IOCTRL_RECORD_DOWNLOAD_CANCEL")
                } else if (cmd == 0) {
                    if (p2pDev.getVideoSubName() == ".mp4") {
                        p2pDev.m_bDownloadEnd = false
                        if (p2pDev.m_threadDownload == null) {
                            p2pDev.newThreadDownload(pbResp.getFileSize())
                            p2pDev.m_threadDownload.start()
                        }
                    }
                } else if (cmd == 4) {
                    if (p2pDev.getVideoSubName() == ".mp4") {
                        p2pDev.m_bDownloadEnd = true
                    }
                }
                // For ".mp4", responses with cmd 20 or 15 are not forwarded; every other response
                // reaching this point is.
                if ((p2pDev.getVideoSubName() == ".mp4" &&
                                (cmd == 20 || cmd == 15))) {
                    return
                }
                val byUser = ByteArray(head.dataSize)
                System.arraycopy(pIOData, 16, byUser, 0, head.dataSize)
                p2pDev.updateRecvIOCtrl(head.ioCtrlType, byUser)
            }
            // List and notification events need at least 12 and 24 bytes respectively before being
            // forwarded.
            ControlType.LIST_EVENT_RESP -> if (head.dataSize > 0 && head.dataSize >= 12) {
                val byUser = ByteArray(head.dataSize)
                System.arraycopy(pIOData, 16, byUser, 0, head.dataSize)
                p2pDev.updateRecvIOCtrl(head.ioCtrlType, byUser)
                println("LISTEVENT RESP DataSize=" + byUser.size)
            } else {
                return
            }
            ControlType.EVENT_NOTIFY -> if (head.dataSize > 0 && head.dataSize >= 24) {
                val byUser = ByteArray(head.dataSize)
                System.arraycopy(pIOData, 16, byUser, 0, head.dataSize)
                p2pDev.updateRecvIOCtrl(head.ioCtrlType, byUser)
            } else {
                return
            }
            // Needs 8 payload bytes. The six flags are always copied onto P2PDev before deciding
            // whether to forward.
            ControlType.GET_ON_OFF_VALUE_RESP -> {
                if (head.dataSize <= 0 || head.dataSize < 8) {
                    return
                }
                val localOnOffValue = Ex_IOCTRLOnOffValue(pIOData, 16)
                p2pDev.m_bEmailAlert = localOnOffValue.isEmailAlert
                p2pDev.m_bEventNotify = localOnOffValue.isEventNotify
                p2pDev.m_bAutoDelRec = localOnOffValue.getAutoDelRec()
                p2pDev.m_bSoftAP = localOnOffValue.isSoftAP
                p2pDev.m_bWifiCtrl = localOnOffValue.isWiFiCtrl
                p2pDev.m_bEmailWithJPEG = localOnOffValue.isEmailWithJPEG
                // When the flag was armed by fetchDeviceInfo, this response starts a fresh
                // deviceInfo and sends the device-info request. It returns without calling
                // updateRecvIOCtrl, so listeners get no on/off callback for this round.
                if (fetchOnOffValueAndDeviceInfo) {
                    fetchOnOffValueAndDeviceInfo = false
                    // A new deviceInfo replaces any earlier one, so GET_DEVINFO_RESP later appends
                    // to this object.
                    p2pDev.deviceInfo = DeviceInfo(Ex_IOCTRLOnOffValue(pIOData, 16))
                    internalFetchDeviceInfo()
                    return
                }
                // Ordinary on/off responses are announced with null data; the values are read from
                // P2PDev's fields.
                p2pDev.updateRecvIOCtrl(head.ioCtrlType, null)
            }
            // Settings responses from here on follow one pattern: copy dataSize bytes after the
            // header and forward them unchanged once the listed minimum is met.
            ControlType.SET_PASSWORD_RESP -> if (head.dataSize >= 8) {
                val byUser = ByteArray(head.dataSize)
                System.arraycopy(pIOData, 16, byUser, 0, head.dataSize)
                p2pDev.updateRecvIOCtrl(head.ioCtrlType, byUser)
            }
            ControlType.GET_VIDEO_PARAMETER_RESP -> if (head.dataSize >= 8) {
                val byUser = ByteArray(head.dataSize)
                System.arraycopy(pIOData, 16, byUser, 0, head.dataSize)
                p2pDev.updateRecvIOCtrl(head.ioCtrlType, byUser)
            }
            ControlType.LIST_WIFI_AP_RESP -> if (head.dataSize >= 4) {
                val byUser = ByteArray(head.dataSize)
                System.arraycopy(pIOData, 16, byUser, 0, head.dataSize)
                p2pDev.updateRecvIOCtrl(head.ioCtrlType, byUser)
            }
            ControlType.SET_WIFI_RESP -> if (head.dataSize >= 4) {
                val byUser = ByteArray(head.dataSize)
                System.arraycopy(pIOData, 16, byUser, 0, head.dataSize)
                p2pDev.updateRecvIOCtrl(head.ioCtrlType, byUser)
            }
            ControlType.GET_MOTION_DETECT_RESP -> if (head.dataSize >= 8) {
                val byUser = ByteArray(head.dataSize)
                System.arraycopy(pIOData, 16, byUser, 0, head.dataSize)
                p2pDev.updateRecvIOCtrl(head.ioCtrlType, byUser)
            }
            ControlType.FORMAT_EXT_STORAGE_RESP -> if (head.dataSize >= 8) {
                val byUser = ByteArray(head.dataSize)
                System.arraycopy(pIOData, 16, byUser, 0, head.dataSize)
                p2pDev.updateRecvIOCtrl(head.ioCtrlType, byUser)
            }
            ControlType.GET_EMAIL_RESP -> if (head.dataSize >= Ex_IOCTRLEmailSetting.LEN_HEAD) {
                val byUser = ByteArray(head.dataSize)
                System.arraycopy(pIOData, 16, byUser, 0, head.dataSize)
                p2pDev.updateRecvIOCtrl(head.ioCtrlType, byUser)
            }
            ControlType.AUTH_ADMIN_PASSWORD_RESP -> if (head.dataSize > 0 && head.dataSize >= 8) {
                val byUser = ByteArray(head.dataSize)
                System.arraycopy(pIOData, 16, byUser, 0, head.dataSize)
                p2pDev.updateRecvIOCtrl(head.ioCtrlType, byUser)
            } else {
                return
            }
            // Forwards first, then maps byte 0 to a result: 0 means success, 1 means wrong admin
            // password, and any other value means a general failure.
            ControlType.SET_ADMIN_PASSWORD_RESP -> if (head.dataSize >= 8) {
                val byUser = ByteArray(head.dataSize)
                System.arraycopy(pIOData, 16, byUser, 0, head.dataSize)
                p2pDev.updateRecvIOCtrl(head.ioCtrlType, byUser)
                when (byUser[0].toInt()) {
                    0 -> p2pDev.notifyOnCommandRecieved(P2PDev.COMMAND_RESP_SET_ADMIN_PASSWORD, P2PDev.COMMAND_RESP_SUCCESSFUL)
                    1 -> p2pDev.notifyOnCommandRecieved(P2PDev.COMMAND_RESP_SET_ADMIN_PASSWORD, P2PDev.COMMAND_RESP_FAIL_WRONG_ADMIN_PASSWORD)
                    else -> p2pDev.notifyOnCommandRecieved(P2PDev.COMMAND_RESP_SET_ADMIN_PASSWORD, P2PDev.COMMAND_RESP_FAIL)
                }
            }
            ControlType.GET_TIMEZONE_RESP -> if (head.dataSize >= 16) {
                val byUser = ByteArray(head.dataSize)
                System.arraycopy(pIOData, 16, byUser, 0, head.dataSize)
                p2pDev.updateRecvIOCtrl(head.ioCtrlType, byUser)
            }
            ControlType.GET_DETECT_MODE_RESP -> if (head.dataSize >= 8) {
                val byUser = ByteArray(head.dataSize)
                System.arraycopy(pIOData, 16, byUser, 0, head.dataSize)
                p2pDev.updateRecvIOCtrl(head.ioCtrlType, byUser)
            }
            ControlType.GET_APNS_SERVER_PUSH_RESP -> if (head.dataSize >= 1) {
                val byUser = ByteArray(head.dataSize)
                System.arraycopy(pIOData, 16, byUser, 0, head.dataSize)
                p2pDev.updateRecvIOCtrl(head.ioCtrlType, byUser)
            }
            // No minimum size here, so even an empty payload is forwarded as a zero-length array.
            ControlType.SET_RVDP_MELODY_VOLUME_RESP -> {
                val byUser = ByteArray(head.dataSize)
                System.arraycopy(pIOData, 16, byUser, 0, head.dataSize)
                p2pDev.updateRecvIOCtrl(head.ioCtrlType, byUser)
            }
            ControlType.GET_MOTION_SENSITIVITY_RESP -> if (head.dataSize >= 2) {
                val byUser = ByteArray(head.dataSize)
                System.arraycopy(pIOData, 16, byUser, 0, head.dataSize)
                p2pDev.updateRecvIOCtrl(head.ioCtrlType, byUser)
            }
            // Both custom-info types are forwarded under GET_DEVICE_CUSTOM_INFO_RESP, so listeners
            // see a single type.
            ControlType.GET_DEVICE_CUSTOM_INFO_RESP, ControlType.GET_DEVICE_CUSTOM_INFO_RESP_COMPENSATE -> if (head.dataSize >= 8) {
                val byUser = ByteArray(head.dataSize)
                System.arraycopy(pIOData, 16, byUser, 0, head.dataSize)
                p2pDev.updateRecvIOCtrl(ControlType.GET_DEVICE_CUSTOM_INFO_RESP, byUser)
            }
            ControlType.SEND_FIRMWARE_IMAGE_STATUS_RESP -> if (head.dataSize >= 40) {
                val byUser = ByteArray(head.dataSize)
                System.arraycopy(pIOData, 16, byUser, 0, head.dataSize)
                p2pDev.updateRecvIOCtrl(head.ioCtrlType, byUser)
            }
            // Door-bell set and get responses are forwarded with any payload size.
            ControlType.SET_RVDP_DOOR_BELL_RESP, ControlType.GET_RVDP_DOOR_BELL_RESP -> {
                val byUser = ByteArray(head.dataSize)
                System.arraycopy(pIOData, 16, byUser, 0, head.dataSize)
                p2pDev.updateRecvIOCtrl(head.ioCtrlType, byUser)
            }
            // The size is printed before the check, and payloads under 32 bytes are dropped.
            ControlType.GET_ONET_DEVINFO_RESP -> {
                println("P2PDev IOCTRL_TYPE_GET_ONET_DEVINFO_RESP updateRecvIOCtrl datasize=" + head.dataSize)
                if (head.dataSize > 0 && head.dataSize >= 32) {
                    val byUser = ByteArray(head.dataSize)
                    System.arraycopy(pIOData, 16, byUser, 0, head.dataSize)
                    p2pDev.updateRecvIOCtrl(head.ioCtrlType, byUser)
                    val data = Ex_IOCTRLGetOnetDevInfoResp(byUser, 0)
                    // Fires the connection-full notice when user_active is 3 or more, after the
                    // data has been forwarded.
                    if (data.getUser_active() >= 3) {
                        p2pDev.notifyOnCommandRecieved(P2PDev.COMMAND_RESP_LIVE_VIEW_CONNECTION_FULL, 0)
                    }
                } else {
                    return
                }
            }
            ControlType.REMOVE_EVENT_LIST_RESP -> if (head.dataSize > 0 && head.dataSize >= 12) {
                val byUser = ByteArray(head.dataSize)
                System.arraycopy(pIOData, 16, byUser, 0, head.dataSize)
                p2pDev.updateRecvIOCtrl(head.ioCtrlType, byUser)
            } else {
                return
            }
            ControlType.REMOVE_EVENT_RESP -> if (head.dataSize > 0 && head.dataSize >= 12) {
                val byUser = ByteArray(head.dataSize)
                System.arraycopy(pIOData, 16, byUser, 0, head.dataSize)
                p2pDev.updateRecvIOCtrl(head.ioCtrlType, byUser)
            } else {
                return
            }
            ControlType.UPGRADE_FIRMWARE_RESP -> {
                println("IOCTRL_TYPE_UPGRADE_FIRMWARE_RESP, datasize=" + head.dataSize)
                if (head.dataSize >= 8) {
                    val byUser = ByteArray(head.dataSize)
                    System.arraycopy(pIOData, 16, byUser, 0, head.dataSize)
                    p2pDev.updateRecvIOCtrl(head.ioCtrlType, byUser)
                }
            }
            ControlType.SET_TIMESTAMP_SWITCH_RESP -> if (head.dataSize >= 8) {
                val byUser = ByteArray(head.dataSize)
                System.arraycopy(pIOData, 16, byUser, 0, head.dataSize)
                p2pDev.updateRecvIOCtrl(head.ioCtrlType, byUser)
            }
            ControlType.GET_TIMESTAMP_SWITCH_RESP -> if (head.dataSize >= 8) {
                val byUser = ByteArray(head.dataSize)
                System.arraycopy(pIOData, 16, byUser, 0, head.dataSize)
                p2pDev.updateRecvIOCtrl(head.ioCtrlType, byUser)
            }
            ControlType.GET_VIDEO_BRIGHTNESS_RESP -> if (head.dataSize >= 8) {
                val byUser = ByteArray(head.dataSize)
                System.arraycopy(pIOData, 16, byUser, 0, head.dataSize)
                p2pDev.updateRecvIOCtrl(head.ioCtrlType, byUser)
            }
            // Forwarded with any size. A notification fires only when at least 3 bytes arrive and
            // byte 0 is 1 or 2, with byte 2 passed as the result value.
            ControlType.SET_RVDP_GATE_DOOR_RESP -> {
                val byUser = ByteArray(head.dataSize)
                System.arraycopy(pIOData, 16, byUser, 0, head.dataSize)
                p2pDev.updateRecvIOCtrl(ControlType.SET_RVDP_GATE_DOOR_RESP, byUser)
                if (byUser.size >= 3) {
                    when (byUser[0].toInt()) {
                        1 -> p2pDev.notifyOnCommandRecieved(P2PDev.COMMAND_RESP_OPEN_DOOR_LOCK_1, byUser[2].toInt())
                        2 -> p2pDev.notifyOnCommandRecieved(P2PDev.COMMAND_RESP_OPEN_DOOR_LOCK_2, byUser[2].toInt())
                    }
                }
            }
            ControlType.SET_RVDP_MELODY_TRACK_RESP -> {
                val byUser = ByteArray(head.dataSize)
                System.arraycopy(pIOData, 16, byUser, 0, head.dataSize)
                p2pDev.updateRecvIOCtrl(head.ioCtrlType, byUser)
            }
            ControlType.GET_RVDP_SWITCH_STATUS_RESP -> if (head.dataSize >= 8) {
                val byUser = ByteArray(head.dataSize)
                System.arraycopy(pIOData, 16, byUser, 0, head.dataSize)
                p2pDev.updateRecvIOCtrl(head.ioCtrlType, byUser)
            }
            ControlType.SET_MOTION_MASK_RESP -> if (head.dataSize >= 16) {
                val byUser = ByteArray(head.dataSize)
                System.arraycopy(pIOData, 16, byUser, 0, head.dataSize)
                p2pDev.updateRecvIOCtrl(head.ioCtrlType, byUser)
            }
            ControlType.GET_MOTION_MASK_RESP -> if (head.dataSize >= 16) {
                val byUser = ByteArray(head.dataSize)
                System.arraycopy(pIOData, 16, byUser, 0, head.dataSize)
                p2pDev.updateRecvIOCtrl(head.ioCtrlType, byUser)
            }
            // The payload is copied before the size check, and anything under 8 bytes is discarded
            // without forwarding.
            ControlType.GET_CLOUD_LIMIT_RESP -> {
                val dataSize = head.dataSize
                val byUser = ByteArray(dataSize)
                System.arraycopy(pIOData, 16, byUser, 0, head.dataSize)
                if (dataSize < 8) {
                    return
                }
                p2pDev.updateRecvIOCtrl(head.ioCtrlType, byUser)
            }
            ControlType.GET_CLOUD_PARM_RESP -> {
                val byUser = ByteArray(head.dataSize)
                System.arraycopy(pIOData, 16, byUser, 0, head.dataSize)
                p2pDev.updateRecvIOCtrl(head.ioCtrlType, byUser)
            }
            // These types are matched by raw number rather than a ControlType name, and any
            // non-empty payload is forwarded.
            177, 179, 181 -> if (head.dataSize > 0) {
                val byUser = ByteArray(head.dataSize)
                System.arraycopy(pIOData, 16, byUser, 0, head.dataSize)
                p2pDev.updateRecvIOCtrl(head.ioCtrlType, byUser)
            }
            // The payload must be at least Ex_IOCTRL_ArmSetting.LENGTH bytes, and bArmedReceived
            // is set before the data is forwarded.
            ControlType.SET_ARM_RESP, ControlType.GET_ARM_RESP -> if (head.dataSize >= Ex_IOCTRL_ArmSetting.LENGTH) {
                val byUser = ByteArray(head.dataSize)
                System.arraycopy(pIOData, 16, byUser, 0, head.dataSize)
                run{
                    Ex_IOCTRL_ArmSetting(byUser)
                    p2pDev.bArmedReceived = true
                    p2pDev.updateRecvIOCtrl(head.ioCtrlType, byUser)
                }
            }
            ControlType.EXTERN_GPIO_CTRL_RESP -> if (head.dataSize >= 8) {
                val byUser = ByteArray(head.dataSize)
                System.arraycopy(pIOData, 16, byUser, 0, head.dataSize)
                p2pDev.updateRecvIOCtrl(head.ioCtrlType, byUser)
            }
            // Matched by number and forwarded once 8 payload bytes are present.
            197 -> if (head.dataSize >= 8) {
                val byUser = ByteArray(head.dataSize)
                System.arraycopy(pIOData, 16, byUser, 0, head.dataSize)
                p2pDev.updateRecvIOCtrl(head.ioCtrlType, byUser)
            }
            ControlType.GET_AUDIO_SETTING_RESP -> if (head.dataSize >= 16) {
                val byUser = ByteArray(head.dataSize)
                System.arraycopy(pIOData, 16, byUser, 0, head.dataSize)
                p2pDev.updateRecvIOCtrl(head.ioCtrlType, byUser)
            }
            ControlType.SET_WIFI_EXTERN_RESP -> {
                val byUser = ByteArray(head.dataSize)
                System.arraycopy(pIOData, 16, byUser, 0, head.dataSize)
                p2pDev.updateRecvIOCtrl(head.ioCtrlType, byUser)
            }
            // Matched by number and forwarded with any payload size.
            205 -> {
                val byUser = ByteArray(head.dataSize)
                System.arraycopy(pIOData, 16, byUser, 0, head.dataSize)
                p2pDev.updateRecvIOCtrl(head.ioCtrlType, byUser)
            }
            ControlType.GET_LIGHTING_SETTING_RESP -> if (head.dataSize > 0) {
                val byUser = ByteArray(head.dataSize)
                System.arraycopy(pIOData, 16, byUser, 0, head.dataSize)
                p2pDev.updateRecvIOCtrl(head.ioCtrlType, byUser)
            }
            ControlType.SIREN_GET_STATUS_RESP -> if (head.dataSize >= 8) {
                val byUser = ByteArray(head.dataSize)
                System.arraycopy(pIOData, 16, byUser, 0, head.dataSize)
                p2pDev.updateRecvIOCtrl(head.ioCtrlType, byUser)
            }
            // These four numeric types share one branch with an 8-byte minimum.
            517, 519, 521, 523 -> if (head.dataSize >= 8) {
                val byUser = ByteArray(head.dataSize)
                System.arraycopy(pIOData, 16, byUser, 0, head.dataSize)
                p2pDev.updateRecvIOCtrl(head.ioCtrlType, byUser)
            }
            ControlType.GET_WK_LIGHTING_SETTING_RESP -> if (head.dataSize >= 16) {
                val byUser = ByteArray(head.dataSize)
                System.arraycopy(pIOData, 16, byUser, 0, head.dataSize)
                p2pDev.updateRecvIOCtrl(head.ioCtrlType, byUser)
            }
            // These two numeric types share a 16-byte minimum and are logged together.
            34304, 34305 -> {
                Log.d(TAG, "GET_OR_SET_DURATION")
                if (head.dataSize >= 16) {
                    val byUser = ByteArray(head.dataSize)
                    System.arraycopy(pIOData, 16, byUser, 0, head.dataSize)
                    p2pDev.updateRecvIOCtrl(head.ioCtrlType, byUser)
                }
            }
            // Forwarded through the private helper once at least 4 bytes are present.
            38400 -> {
                Log.d(TAG, "FW_CHECK_INFO")
                Log.d("fw_check_debug", "get response, size =" + head.dataSize)
                if (head.dataSize >= 4) {
                    updateRecvIOCtrl(head, pIOData)
                }
            }
            // Forwarded through the private helper with no minimum size.
            38402 -> updateRecvIOCtrl(head, pIOData)
            // Battery info for remote cameras needs 16 payload bytes.
            CameraBatteryInfoHelper.REMOTE_CAMERA_BATTERY_INFO -> {
                Log.d(TAG, "REMOTE_CAMERA_BATTERY_INFO")
                if (head.dataSize >= 16) {
                    val byUser = ByteArray(head.dataSize)
                    System.arraycopy(pIOData, 16, byUser, 0, head.dataSize)
                    p2pDev.updateRecvIOCtrl(head.ioCtrlType, byUser)
                }
            }
            // The camera list must hold at least its head length, and the parameters branch below
            // needs Ex_IOCTRLRemoteCameraParameters.LENGTH.
            HubCameraHelper.MULTI_DEVICE_GET_LIST -> {
                Log.d(TAG, "MULTI_DEVICE_GET_LIST")
                if (head.dataSize >= Ex_IOCTRLRemoteCameraList.HEAD_LENGTH) {
                    val byUser = ByteArray(head.dataSize)
                    System.arraycopy(pIOData, 16, byUser, 0, head.dataSize)
                    p2pDev.updateRecvIOCtrl(head.ioCtrlType, byUser)
                }
            }
            HubCameraHelper.MULTI_DEVICE_GET_PARAMETER -> {
                Log.d(TAG, "MULTI_DEVICE_GET_LIST")
                if (head.dataSize >= Ex_IOCTRLRemoteCameraParameters.LENGTH) {
                    val byUser = ByteArray(head.dataSize)
                    System.arraycopy(pIOData, 16, byUser, 0, head.dataSize)
                    p2pDev.updateRecvIOCtrl(head.ioCtrlType, byUser)
                }
            }
            HubCameraHelper.MULTI_DEVICE_GET_NEW_FW_INFO -> {
                Log.d(TAG, "MULTI_DEVICE_GET_NEW_FW_INFO")
                if (head.dataSize >= 16) {
                    val byUser = ByteArray(head.dataSize)
                    System.arraycopy(pIOData, 16, byUser, 0, head.dataSize)
                    p2pDev.updateRecvIOCtrl(head.ioCtrlType, byUser)
                }
            }
            // These two numeric types need 16 bytes. Any type not matched by a branch falls to the
            // else branch and is only logged.
            41472, 41473 -> {
                Log.d(TAG, "GET_STATUS")
                if (head.dataSize >= 16) {
                    val byUser = ByteArray(head.dataSize)
                    System.arraycopy(pIOData, 16, byUser, 0, head.dataSize)
                    p2pDev.updateRecvIOCtrl(head.ioCtrlType, byUser)
                }
            }
            else -> Log.e(TAG, "No TAG to run!!!")
        }
    }

}
