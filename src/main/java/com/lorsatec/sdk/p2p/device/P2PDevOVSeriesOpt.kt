/*
 * Drives one device connection over the P2P session held by p2pDev: it answers the device's AES
 * challenge-response login, sends control requests, and decodes control replies in myDoIOCtrl into
 * fields on p2pDev and listener callbacks. Video and audio start/stop requests are sent once
 * directly and then posted to a private HandlerThread, whose CountDownTimers resend them until a
 * matching reply, an opposing request or a disconnect stops them. The four volatile *Resp flags
 * are written by the request methods and the reply dispatcher and read by the timers, so they are
 * the state shared between callers and the handler thread. Event lists are assembled across
 * several replies, walking back one hour at a time, before one merged buffer is delivered. The
 * handler thread is started at construction, quit by releaseResources and restarted by
 * myDoConnectAfterConnected.
 */
package com.lorsatec.sdk.p2p.device

import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.os.SystemClock
import android.util.Log
import com.decoder.util.AESCodec
import android.os.CountDownTimer
import com.lorsatec.sdk.p2p.device.auth.AuthType
import com.lorsatec.sdk.p2p.device.extend.AVIOCtrlHead
import com.lorsatec.sdk.p2p.device.extend.Ex_AuthHead
import com.lorsatec.sdk.p2p.device.extend.Ex_DayTime_t
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLAVStream
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLSensorCamDeviceInfoResp
import com.lorsatec.sdk.p2p.device.io.ControlType
import com.lorsatec.sdk.p2p.device.io.DeviceInfo
import com.lorsatec.sdk.p2p.device.io.OptexDeleteDIDevice
import com.lorsatec.sdk.p2p.device.io.OptexDoorChimeInfo
import com.lorsatec.sdk.p2p.device.io.OptexRfPairing
import com.lorsatec.sdk.p2p.device.io.OptexSetDCTrack
import com.lorsatec.sdk.p2p.device.io.OptexSetDIName
import java.util.Arrays
import java.util.Calendar
import java.util.TimeZone

/**
 * Overrides the hooks of P2PDevBaseOpt; all device I/O goes through the p2pDev passed in, and most
 * request methods return whatever sendIOCtrl_outer returns.
 */
class P2PDevOVSeriesOpt(p2pDev: P2PDev) : P2PDevBaseOpt(p2pDev) {
    /**
     * The start and stop flags work as a pair: a start sets start=false and stop=true, a stop does
     * the reverse, so the false flag marks the request still awaiting a reply, and a reply sets
     * its own flag true. A retry timer keeps sending only while its own flag is false and the
     * opposite flag is still true.
     */
    @Volatile
    private var audioStartResp = false
    /**
     * Non-null only while a retry is running; the null check in the handler keeps a repeated
     * request from starting a second timer.
     */
    private var audioStartRetryTimer: CountDownTimer? = null
    @Volatile
    private var audioStopResp = false
    private var audioStopRetryTimer: CountDownTimer? = null
    /**
     * Requested range in epoch milliseconds, kept so event-list replies can be filtered;
     * eventListEndTime is moved back hour by hour while paging.
     */
    private var eventListStartTime: Long = 0
    private var eventListEndTime: Long = 0
    /**
     * Uptime of the last stopVideo, used to keep the next start at least 1000 ms after a stop.
     */
    private var lastVideoStopTime: Long = 0
    /**
     * Set by openDoorLock1/2 and read when the admin-password reply arrives, to choose which lock
     * to open.
     */
    private var openDoorLockIndex = 0
    private var verifyAdminPasswordForDoorOpen = false
    @Volatile
    private var videoStartResp = false
    private var videoStartRetryTimer: CountDownTimer? = null
    @Volatile
    private var videoStopResp = false
    private var videoStopRetryTimer: CountDownTimer? = null
    /**
     * Merged event-list reply being built: a 12-byte header taken from the first page, followed by
     * the 12-byte records that fell inside the range; emptied after each delivery.
     */
    private var eventListData = byteArrayOf()
    private lateinit var handler: Handler
    private lateinit var handlerThread: HandlerThread
    /**
     * Uptime from which the background period is measured in myDoConnectBeforeCheck; reset
     * whenever the app is seen in the foreground.
     */
    private var backgroundStartTime = SystemClock.uptimeMillis()
    /**
     * Returns a new array holding first then second, so every append copies the whole accumulated
     * buffer; the inputs are left untouched.
     */
    private fun combinedByteArrays(first: ByteArray, second: ByteArray): ByteArray {
        val combined = ByteArray(first.size + second.size)
        System.arraycopy(first, 0, combined, 0, first.size)
        System.arraycopy(second, 0, combined, first.size, second.size)
        return combined
    }

    /**
     * All retry timers are constructed inside handleMessage, so they are built on this thread and
     * their ticks run here, in sequence with the *_RESP messages that cancel them.
     */
    private fun initHandlerLooper() {
        handlerThread = HandlerThread("HandlerThread")
        handlerThread.start()
        handler = object : Handler(handlerThread.looper) {
            override fun handleMessage(message: Message) {
                // Request messages carry the payload that was sent, which the timer resends
                // unchanged; reply messages have no obj and get an empty array.
                val data = if (message.obj == null) byteArrayOf() else message.obj as ByteArray
                // Requests 1-4 are resent until their response (192-195) arrives or the timer runs out
                when (message.what) {
                    ControlType.VIDEO_START -> if (videoStartRetryTimer == null) {
                        // 8000 ms with 2000 ms ticks: the first tick comes right at start with
                        // about 8000 ms left and is skipped by the 6000 ms check, because the
                        // caller has already sent once; later ticks, at roughly 6000, 4000 and
                        // 2000 ms left, each resend, giving up to three resends.
                        videoStartRetryTimer = object : CountDownTimer(8000L, 2000L) {
                            override fun onFinish() {
                                videoStartRetryTimer = null
                            }

                            override fun onTick(millisUntilFinished: Long) {
                                // Stops when the reply came, when stopVideo has since set
                                // videoStopResp to false, or when the link is down; clearing the
                                // field lets the next VIDEO_START message create a new timer.
                                if (videoStartResp || !videoStopResp || !p2pDev.isConnected) {
                                    cancel()
                                    videoStartRetryTimer = null
                                } else {
                                    if (millisUntilFinished <= 6000) {
                                        p2pDev.sendIOCtrl_outer(ControlType.VIDEO_START, data, data.size)
                                    }
                                }
                            }
                        }.start()
                    }
                    // Mirror of the start case: resending also ends once a later start sets
                    // videoStartResp to false.
                    ControlType.VIDEO_STOP -> if (videoStopRetryTimer == null) {
                        videoStopRetryTimer = object : CountDownTimer(8000L, 2000L) {
                            override fun onFinish() {
                                videoStopRetryTimer = null
                            }

                            override fun onTick(millisUntilFinished: Long) {
                                if (videoStopResp || !videoStartResp || !p2pDev.isConnected) {
                                    cancel()
                                    videoStopRetryTimer = null
                                } else {
                                    if (millisUntilFinished <= 6000) {
                                        p2pDev.sendIOCtrl_outer(ControlType.VIDEO_STOP, data, data.size)
                                    }
                                }
                            }
                        }.start()
                    }
                    // Same retry scheme for audio, driven by the audioStartResp and audioStopResp
                    // values set in startAudio and stopAudio.
                    ControlType.AUDIO_START -> if (audioStartRetryTimer == null) {
                        audioStartRetryTimer = object : CountDownTimer(8000L, 2000L) {
                            override fun onFinish() {
                                audioStartRetryTimer = null
                            }

                            override fun onTick(millisUntilFinished: Long) {
                                if (audioStartResp || !audioStopResp || !p2pDev.isConnected) {
                                    cancel()
                                    audioStartRetryTimer = null
                                } else {
                                    if (millisUntilFinished <= 6000) {
                                        p2pDev.sendIOCtrl_outer(ControlType.AUDIO_START, data, data.size)
                                    }
                                }
                            }
                        }.start()
                    }
                    ControlType.AUDIO_STOP -> if (audioStopRetryTimer == null) {
                        audioStopRetryTimer = object : CountDownTimer(8000L, 2000L) {
                            override fun onFinish() {
                                audioStopRetryTimer = null
                            }

                            override fun onTick(millisUntilFinished: Long) {
                                if (audioStopResp || !audioStartResp || !p2pDev.isConnected) {
                                    cancel()
                                    audioStopRetryTimer = null
                                } else {
                                    if (millisUntilFinished <= 6000) {
                                        p2pDev.sendIOCtrl_outer(ControlType.AUDIO_STOP, data, data.size)
                                    }
                                }
                            }
                        }.start()
                    }
                    // Reply messages only cancel a timer that is still running; if it already
                    // finished or was cancelled on a tick, they do nothing.
                    ControlType.VIDEO_START_RESP -> if (videoStartRetryTimer != null) {
                        videoStartRetryTimer!!.cancel()
                        videoStartRetryTimer = null
                    }
                    ControlType.VIDEO_STOP_RESP -> if (videoStopRetryTimer != null) {
                        videoStopRetryTimer!!.cancel()
                        videoStopRetryTimer = null
                    }
                    ControlType.AUDIO_START_RESP -> if (audioStartRetryTimer != null) {
                        audioStartRetryTimer!!.cancel()
                        audioStartRetryTimer = null
                    }
                    ControlType.AUDIO_STOP_RESP -> if (audioStopRetryTimer != null) {
                        audioStopRetryTimer!!.cancel()
                        audioStopRetryTimer = null
                    }
                }
            }
        }
    }

    /**
     * Shared by both startVideo overloads. It blocks the calling thread so that at least 1000 ms
     * separate a stop from the next start: a stop at uptime 10000 followed by a start at 10300
     * sleeps 700 ms. The flags are set before sending, so a fast reply cannot be overwritten
     * afterwards; an interrupted sleep is logged and the start goes out early.
     */
    private fun internalStartVideo(data: ByteArray): Int {
        videoStartResp = false
        videoStopResp = true
        val elapsed = SystemClock.uptimeMillis() - lastVideoStopTime
        val minInterval = 1000L
        if (elapsed < minInterval) {
            try {
                Thread.sleep(minInterval - elapsed)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        }
        // Callers get the result of this direct send; the handler message only schedules the
        // resends.
        val ret = p2pDev.sendIOCtrl_outer(ControlType.VIDEO_START, data, data.size)
        val msg = handler.obtainMessage()
        msg.what = ControlType.VIDEO_START
        msg.obj = data
        handler.sendMessage(msg)
        return ret
    }

    /**
     * Lock index 1 sends DOOR_OPEN_REQ and any other value sends DOOR_OPEN_WITHOUT_POWER_REQ, both
     * with no payload; it is reached only after the admin password check returns 0.
     */
    private fun openDoorLock(lockIndex: Int): Int {
        val data = ByteArray(0)
        return if (lockIndex == 1) {
            p2pDev.sendIOCtrl_outer(ControlType.DOOR_OPEN_REQ, data, 0)
        } else {
            p2pDev.sendIOCtrl_outer(ControlType.DOOR_OPEN_WITHOUT_POWER_REQ, data, 0)
        }
    }

    /**
     * The receive*Response helpers post the reply to the handler thread, so the matching timer is
     * cancelled there rather than on the thread that delivered the reply.
     */
    private fun receiveAudioStartResponse() {
        val msg = handler.obtainMessage()
        msg.what = ControlType.AUDIO_START_RESP
        handler.sendMessage(msg)
    }

    private fun receiveAudioStopResponse() {
        val msg = handler.obtainMessage()
        msg.what = ControlType.AUDIO_STOP_RESP
        handler.sendMessage(msg)
    }

    private fun receiveVideoStartResponse() {
        val msg = handler.obtainMessage()
        msg.what = ControlType.VIDEO_START_RESP
        handler.sendMessage(msg)
    }

    private fun receiveVideoStopResponse() {
        val msg = handler.obtainMessage()
        msg.what = ControlType.VIDEO_STOP_RESP
        handler.sendMessage(msg)
    }

    /**
     * Sent once after a successful login, before the device info is requested.
     */
    private fun setAppLinkReq(): Int {
        val commandData = ByteArray(0)
        return p2pDev.sendIOCtrl_outer(ControlType.APP_LINK_REQ, commandData, 0)
    }

    /**
     * deviceIndex is serialized by the companion's toBytes and the whole buffer is sent; the reply
     * is wrapped in myDoIOCtrl and reported through notifyOnCommandRecieved.
     */
    override fun deleteOptexDIDevice(deviceIndex: Int): Int {
        val data = OptexDeleteDIDevice.Companion(null).toBytes(deviceIndex)
        return p2pDev.sendIOCtrl_outer(ControlType.OPTEX_RF_DELETE_DEVICE_REQ, data, data.size)
    }

    override fun fetchDeviceInfo(): Int {
        return internalFetchDeviceInfo()
    }

    /**
     * Only the end of the range goes to the device, as local date and time fields (month made
     * 1-based, day of week as Calendar numbers it, Sunday = 1); the start is kept only for
     * filtering the replies. myDoIOCtrl calls this again with an earlier end while paging
     * backwards.
     */
    override fun fetchEventList(channel: Int, eventListStartTime: Long, eventListEndTime: Long, eventType: Int): Int {
        this.eventListStartTime = eventListStartTime
        this.eventListEndTime = eventListEndTime
        val calendar = Calendar.getInstance(TimeZone.getDefault())
        calendar.timeInMillis = eventListEndTime
        val data = Ex_DayTime_t.parseContent(
            calendar[Calendar.YEAR],
            calendar[Calendar.MONTH] + 1,
            calendar[Calendar.DAY_OF_MONTH],
            calendar[Calendar.DAY_OF_WEEK],
            calendar[Calendar.HOUR_OF_DAY],
            calendar[Calendar.MINUTE],
            calendar[Calendar.SECOND]
        )
        return p2pDev.sendIOCtrl_outer(ControlType.LIST_EVENT_REQ, data, data.size)
    }

    /**
     * Sends an 8-byte zero payload; the reply is wrapped and passed to notifyOnCommandRecieved.
     */
    override fun fetchOptexDoorChimeInfo(): Int {
        val data = ByteArray(8)
        Arrays.fill(data, 0.toByte())
        return p2pDev.sendIOCtrl_outer(ControlType.OPTEX_RF_GET_DC_INFO_REQ, data, data.size)
    }

    override fun manualRecord(): Int {
        val data = ByteArray(4)
        return p2pDev.sendIOCtrl_outer(ControlType.RECORD_START, data, 0)
    }

    /**
     * Handles the three login steps sent by the device; each packet has a 16-byte head parsed by
     * Ex_AuthHead, with its data starting at offset 16.
     */
    override fun myDoAuth(sessionHandle: Int, pIOData: ByteArray) {
        val authHead = Ex_AuthHead()
        authHead.setData(pIOData)
        Log.v(TAG, "myDoAuth, AuthType = " + authHead.authType)
        when (authHead.authType) {
            // Challenge: the 16 bytes after the head are AES-128 encrypted using the UTF-8 view
            // password, and 16 bytes of the result go back as AUTH_TYPE_RESP. A packet shorter
            // than 32 bytes, or an nRet that is not positive, sends nothing.
            AuthType.AUTH_TYPE_REQ -> if (pIOData.size >= 32) {
                val randomByte = ByteArray(32)
                val bytPwd = p2pDev.view_pwd.toByteArray(Charsets.UTF_8)
                val randomPacket = ByteArray(20)
                Arrays.fill(randomByte, 0.toByte())
                System.arraycopy(pIOData, 16, randomPacket, 0, 16)
                val nRet = AESCodec.AES_Encrypt(
                    128,
                    randomPacket,
                    16,
                    bytPwd,
                    bytPwd.size,
                    randomByte
                )
                if (nRet > 0) {
                    p2pDev.sendAuthCtrl_outer(AuthType.AUTH_TYPE_RESP, randomByte, 16)
                }
            }
            AuthType.AUTH_TYPE_OK -> {
                // Accept: the 16 bytes after the head are decrypted with the view password
                // directly into p2pDev.m_bytSessionKey; only a positive result marks the session
                // as connected.
                if (authHead.dataSize >= 16 && pIOData.size >= 32) {
                    val bytPwd = p2pDev.view_pwd.toByteArray(Charsets.UTF_8)
                    val objMacData = ByteArray(20)
                    System.arraycopy(pIOData, 16, objMacData, 0, 16)
                    val nRet = AESCodec.AES_Decrypt(
                        128, objMacData,
                        16, bytPwd,
                        bytPwd.size, p2pDev.m_bytSessionKey
                    )
                    if (nRet > 0) {
                        p2pDev.m_bSessionKeyOk = true
                        p2pDev.m_nConnInfo = P2PDev.CONN_INFO_CONNECTED
                        p2pDev.m_bAuthRespFromDev = true
                        // The app link request, a 30 ms pause and the device-info request all go
                        // out before listeners are told CONN_INFO_CONNECTED.
                        setAppLinkReq()
                        try {
                            Thread.sleep(30)
                        } catch (e: InterruptedException) {
                            e.printStackTrace()
                        }
                        fetchDeviceInfo()
                        p2pDev.updateAVListenerInfo(P2PDev.CONN_INFO_CONNECTED, p2pDev.m_handleSession, 0)
                    }
                }
            }
            // Rejected password: the state is set and listeners are told; m_bAuthRespFromDev is
            // set in both the accepted and the rejected case.
            AuthType.AUTH_TYPE_FAILED -> {
                p2pDev.m_nConnInfo = P2PDev.CONN_INFO_CONNECT_WRONG_PWD
                p2pDev.updateAVListenerInfo(P2PDev.CONN_INFO_CONNECT_WRONG_PWD, p2pDev.m_handleSession, 0)
                p2pDev.m_bAuthRespFromDev = true
            }
        }
    }

    override fun myDoConnectAfterConnected() {
        // releaseResources quit the handler thread when the connection before ended
        if (!handlerThread.isAlive) {
            initHandlerLooper()
        }
        // Login starts here; the device's challenge then arrives in myDoAuth.
        p2pDev.sendAuthRequest_outer()
    }

    /**
     * While the app is in the background, once the time since backgroundStartTime reaches
     * disconnectTimeInSec seconds (60 gives 60000 ms), the connection is stopped on a new thread
     * and the clock restarts. In the foreground the clock is only reset, so just an unbroken
     * background stretch counts.
     */
    override fun myDoConnectBeforeCheck() {
        if (!p2pDev.isAppOnForeground) {
            if (Math.abs(SystemClock.uptimeMillis() - backgroundStartTime) >= p2pDev.disconnectTimeInSec * 1000) {
                backgroundStartTime = SystemClock.uptimeMillis()
                Thread { p2pDev.stopConn(true) }.start()
            }
        } else {
            backgroundStartTime = SystemClock.uptimeMillis()
        }
    }

    /**
     * Every reply starts with a 16-byte AVIOCtrlHead, and its dataSize must fit in the bytes after
     * it or the packet is dropped. The payload is copied into temp and dispatched by ioCtrlType;
     * types not listed here are ignored.
     */
    override fun myDoIOCtrl(sessionHandle: Int, pIOData: ByteArray) {
        val ctrlHead = AVIOCtrlHead()
        ctrlHead.setData(pIOData, 0)
        Log.v("hsc", "myDoIOCtrl = " + ctrlHead.ioCtrlType)
        val dSize = ctrlHead.dataSize
        if (dSize < 0 || dSize > pIOData.size - 16) {
            Log.w(TAG, "myDoIOCtrl, invalid dataSize = " + dSize + ", packet size = " + pIOData.size)
            return
        }
        val temp = ByteArray(dSize)
        System.arraycopy(pIOData, 16, temp, 0, dSize)
        when (ctrlHead.ioCtrlType) {
            // Download and picture replies remove p2pDev's download timeout before being
            // forwarded.
            ControlType.DOWNLOAD_EVENT_RESP -> {
                p2pDev.handler.removeCallbacks(p2pDev.downloadTimeout)
                p2pDev.updateRecvIOCtrl(ctrlHead.ioCtrlType, temp)
            }
            // Replies under 56 bytes are ignored. The parsed fields are copied onto p2pDev; the
            // model string is stored, but parseModel is always given the fixed name.
            // m_bManuRecStatus is true when total is greater than 0.
            ControlType.GET_DEVINFO_RESP -> if (ctrlHead.dataSize >= 56) {
                Log.d("JswTest", "DeviceInfo size=" + ctrlHead.dataSize)
                val sensorCamDeviceInfo = Ex_IOCTRLSensorCamDeviceInfoResp()
                sensorCamDeviceInfo.setData(temp, 0)
                p2pDev.strModelOfDevInfo = sensorCamDeviceInfo.model
                p2pDev.mParam.parseModel("OV788")
                p2pDev.m_bManuRecStatus = sensorCamDeviceInfo.total > 0L
                p2pDev.batteryMode = sensorCamDeviceInfo.batteryMode
                p2pDev.deviceType = sensorCamDeviceInfo.deviceType
                p2pDev.customerName = sensorCamDeviceInfo.customerName
                p2pDev.frameHeight = sensorCamDeviceInfo.height
                p2pDev.frameWidth = sensorCamDeviceInfo.width
                p2pDev.frameRate = sensorCamDeviceInfo.framerate
                p2pDev.fwVersionInt = sensorCamDeviceInfo.getFWVersionInt()
                p2pDev.mcuVersionInt = sensorCamDeviceInfo.mcuVersionInt
                p2pDev.lowerMac = sensorCamDeviceInfo.lowerMac
                p2pDev.remainingCapacity = sensorCamDeviceInfo.free
                p2pDev.deviceInfo = DeviceInfo(sensorCamDeviceInfo)
                p2pDev.updateRecvIOCtrl(ctrlHead.ioCtrlType, temp)
            }
            ControlType.LIST_EVENT_RESP -> {
                Log.d("JswTest", "IOCTRL_TYPE_LISTEVENT_RESP")
                // Keep the events inside the requested range; earlier hours are fetched page by page
                if (ctrlHead.dataSize > 0 && ctrlHead.dataSize >= 12) {
                    var n: Int
                    // The first page supplies the header; bytes 8 and 10 are zeroed because this
                    // method rebuilds them as the count of kept records, with byte 8 as the high
                    // part and byte 10 as the low part.
                    if (eventListData.size == 0) {
                        val tmp = ByteArray(12)
                        System.arraycopy(temp, 0, tmp, 0, 12)
                        eventListData = combinedByteArrays(eventListData, tmp)
                        eventListData[8] = 0
                        eventListData[10] = 0
                    }
                    // temp[10] is the record count for this page. Records are 12 bytes each after
                    // a 12-byte page header, and the loop also stops if the payload holds fewer
                    // records than claimed.
                    if (temp[10].toInt() != 0) {
                        val eventRecords = ByteArray(dSize - 12)
                        System.arraycopy(temp, 12, eventRecords, 0, dSize - 12)
                        n = 0
                        while (n < temp[10] && (n + 1) * 12 <= eventRecords.size) {
                            val tmpData = ByteArray(8)
                            System.arraycopy(eventRecords, n * 12, tmpData, 0, 8)
                            val listTime = Ex_DayTime_t(tmpData)
                            // The device sends a 1-based month, while Calendar months are 0-based.
                            // The milliseconds keep the current time's value, so the range test
                            // below compares whole seconds.
                            listTime.month--
                            val calendar = Calendar.getInstance(TimeZone.getDefault())
                            calendar[listTime.year, listTime.month] = listTime.day
                            calendar[Calendar.HOUR_OF_DAY] = listTime.hour
                            calendar[Calendar.MINUTE] = listTime.minute
                            calendar[Calendar.SECOND] = listTime.second
                            Log.v(
                                "hsc", "sdcard = " +
                                        listTime.year + "/" + listTime.month + "/" + listTime.day +
                                        " " + listTime.hour + ":" + listTime.minute +
                                        ":" + listTime.second
                            )
                            // Inclusive test on both ends, at one-second precision.
                            if (eventListStartTime / 1000 <= calendar.timeInMillis / 1000 && calendar.timeInMillis / 1000 <= eventListEndTime / 1000) {
                                val eventItem = ByteArray(12)
                                System.arraycopy(eventRecords, n * 12, eventItem, 0, 12)
                                eventListData = combinedByteArrays(eventListData, eventItem)
                                // Count carry: at 255 kept records byte 10 is 0xff, so byte 8 is
                                // raised and byte 10 wraps to 0, storing 256 as 1 and 0.
                                if (eventListData[10] == 0xff.toByte()) {
                                    eventListData[8]++
                                }
                                eventListData[10]++
                            }
                            n++
                        }
                    }
                    // temp[9] == 1 marks the last packet of this page's reply.
                    if (temp[9].toInt() == 1) {
                        // When start and end fall in the same hour (equal ms / 3600000), the walk
                        // is complete: byte 9 is set to 1 and the merged list is delivered.
                        if (eventListStartTime / 3600000 == eventListEndTime / 3600000) {
                            eventListData[9] = 1
                            p2pDev.updateRecvIOCtrl(ctrlHead.ioCtrlType, eventListData)
                            eventListData = ByteArray(0)
                        } else if (eventListData.size > 1200) {
                            eventListData[9] = 0
                            p2pDev.updateRecvIOCtrl(ctrlHead.ioCtrlType, eventListData)
                            eventListData = ByteArray(0)
                        } else {
                            // Otherwise the end moves to the last millisecond of the previous hour
                            // and the next page is requested: an end of 10801234 has remainder
                            // 1234 and becomes 10799999.
                            eventListEndTime -= eventListEndTime % 3600000 + 1
                            fetchEventList(0, eventListStartTime, eventListEndTime, 0)
                        }
                    }
                }
            }
            ControlType.SET_PASSWORD_RESP -> if (ctrlHead.dataSize >= 8) {
                p2pDev.updateRecvIOCtrl(ctrlHead.ioCtrlType, temp)
            }
            ControlType.AUTH_ADMIN_PASSWORD_RESP -> if (ctrlHead.dataSize > 0 && ctrlHead.dataSize >= 8) {
                p2pDev.updateRecvIOCtrl(ctrlHead.ioCtrlType, temp)
            }
            ControlType.SET_ADMIN_PASSWORD_RESP -> {
                if (ctrlHead.dataSize >= 8) {
                    // openDoorLock1/2 reuse the admin-password request as a check, and while the
                    // flag is set this reply opens a door instead of being forwarded. The flag is
                    // cleared first, so only one reply is used this way.
                    if (verifyAdminPasswordForDoorOpen) {
                        verifyAdminPasswordForDoorOpen = false
                        val cmdType = if (openDoorLockIndex == 1) P2PDev.COMMAND_RESP_OPEN_DOOR_LOCK_1 else P2PDev.COMMAND_RESP_OPEN_DOOR_LOCK_2
                        // A byte 0 of 0 means accepted: the lock is opened, and success is
                        // reported whatever that send returns.
                        if (temp[0].toInt() == 0) {
                            openDoorLock(openDoorLockIndex)
                            p2pDev.notifyOnCommandRecieved(cmdType, P2PDev.COMMAND_RESP_SUCCESSFUL)
                        } else {
                            p2pDev.notifyOnCommandRecieved(cmdType, P2PDev.COMMAND_RESP_FAIL_WRONG_ADMIN_PASSWORD)
                        }
                    } else {
                        p2pDev.updateRecvIOCtrl(ctrlHead.ioCtrlType, temp)
                        // Byte 0 is 0 for success, 1 for a wrong admin password, and any other
                        // value for a general failure.
                        when (temp[0].toInt()) {
                            0 -> {
                                p2pDev.notifyOnCommandRecieved(P2PDev.COMMAND_RESP_SET_ADMIN_PASSWORD, P2PDev.COMMAND_RESP_SUCCESSFUL)
                            }
                            1 -> {
                                p2pDev.notifyOnCommandRecieved(P2PDev.COMMAND_RESP_SET_ADMIN_PASSWORD, P2PDev.COMMAND_RESP_FAIL_WRONG_ADMIN_PASSWORD)
                            }
                            else -> {
                                p2pDev.notifyOnCommandRecieved(P2PDev.COMMAND_RESP_SET_ADMIN_PASSWORD, P2PDev.COMMAND_RESP_FAIL)
                            }
                        }
                    }
                }
            }
            ControlType.REMOVE_EVENT_RESP -> if (ctrlHead.dataSize > 0 && ctrlHead.dataSize >= 12) {
                p2pDev.updateRecvIOCtrl(ctrlHead.ioCtrlType, temp)
            }
            ControlType.GET_PICTURE_RESP -> {
                p2pDev.handler.removeCallbacks(p2pDev.downloadTimeout)
                p2pDev.updateRecvIOCtrl(ctrlHead.ioCtrlType, temp)
            }
            // The flag is set before the handler message is posted, so a timer tick in between
            // already sees the reply and stops.
            ControlType.VIDEO_START_RESP -> {
                videoStartResp = true
                receiveVideoStartResponse()
                p2pDev.updateRecvIOCtrl(ctrlHead.ioCtrlType, temp)
            }
            ControlType.VIDEO_STOP_RESP -> {
                videoStopResp = true
                receiveVideoStopResponse()
                p2pDev.updateRecvIOCtrl(ctrlHead.ioCtrlType, temp)
            }
            ControlType.AUDIO_START_RESP -> {
                audioStartResp = true
                receiveAudioStartResponse()
                p2pDev.updateRecvIOCtrl(ctrlHead.ioCtrlType, temp)
            }
            ControlType.AUDIO_STOP_RESP -> {
                audioStopResp = true
                receiveAudioStopResponse()
                p2pDev.updateRecvIOCtrl(ctrlHead.ioCtrlType, temp)
            }
            ControlType.SPEAKER_START_RESP, ControlType.SPEAKER_STOP_RESP -> {
                p2pDev.updateRecvIOCtrl(ctrlHead.ioCtrlType, temp)
            }
            // Busy counts as an answer: videoStartResp = true ends resending at the next tick,
            // although no cancel message is posted to the handler.
            ControlType.VIDEO_BUSY_RESP -> {
                videoStartResp = true
                p2pDev.updateRecvIOCtrl(ctrlHead.ioCtrlType, temp)
                p2pDev.notifyOnCommandRecieved(P2PDev.COMMAND_RESP_LIVE_VIEW_CONNECTION_FULL, 0)
            }
            ControlType.AUDIO_BUSY_RESP -> {
                audioStartResp = true
                p2pDev.updateRecvIOCtrl(ctrlHead.ioCtrlType, temp)
            }
            // Masked to 0..255, so a byte such as 0x80 becomes 128 rather than -128.
            ControlType.POWER_TYPE_RESP -> {
                p2pDev.batteryMode = 0xFF and temp[0].toInt()
                p2pDev.updateRecvIOCtrl(ctrlHead.ioCtrlType, temp)
            }
            ControlType.SET_DOORBELL_SETTING_RESP, ControlType.GET_EXT_SETTING_RESP, ControlType.UPLOAD_FILE_START_RESP,
            ControlType.UPLOAD_FILE_TRANSFER_RESP, ControlType.UPLOAD_START_FW_UPGRADE_RESP, ControlType.SET_RELAY_TIME_RESP -> {
                p2pDev.updateRecvIOCtrl(ctrlHead.ioCtrlType, temp)
            }
            // Byte 0 is lowered by one before forwarding, with 0xff left as is and 0 mapped to
            // 0xfe: 3 becomes 2, and 0 becomes 254.
            ControlType.SET_RF433_DOOR_CHIME_TRACK_RESP -> {
                Log.v("hsc", "DOOR_CHIME_TRACK_RESP data[0] = " + temp[0])
                when (temp[0].toInt() and 0xff) {
                    0 -> temp[0] = 0xfe.toByte()
                    0xff -> {
                    }
                    else -> temp[0]--
                }
                p2pDev.updateRecvIOCtrl(ctrlHead.ioCtrlType, temp)
            }
            // These replies are wrapped in their parsing types and passed to
            // notifyOnCommandRecieved rather than to updateRecvIOCtrl.
            ControlType.OPTEX_RF_GET_DC_INFO_RESP -> {
                p2pDev.notifyOnCommandRecieved(P2PDev.COMMAND_RESP_FETCH_OPTEX_DOOR_CHIME_INFO, OptexDoorChimeInfo(temp))
            }
            ControlType.OPTEX_RF_PAIRING_RESP -> {
                p2pDev.notifyOnCommandRecieved(P2PDev.COMMAND_RESP_START_OPTEX_DI_PAIRING, OptexRfPairing(temp))
            }
            ControlType.OPTEX_RF_SET_DC_TRACK_RESP -> {
                p2pDev.notifyOnCommandRecieved(P2PDev.COMMAND_RESP_SET_OPTEX_DOOR_CHIME_RINGTONE, OptexSetDCTrack(temp))
            }
            ControlType.OPTEX_RF_SET_DC_NAME_RESP -> {
                p2pDev.notifyOnCommandRecieved(P2PDev.COMMAND_RESP_SET_OPTEX_DI_NAME, OptexSetDIName(temp))
            }
            ControlType.OPTEX_RF_DELETE_DEVICE_RESP -> {
                p2pDev.notifyOnCommandRecieved(P2PDev.COMMAND_RESP_DELETE_OPTEX_DI_DEVICE, OptexDeleteDIDevice(temp))
            }
        }
    }

    /**
     * Starts the admin check for lock 1 by calling setAdminPassword with the given password as
     * both arguments; myDoIOCtrl opens the lock when the reply's byte 0 is 0.
     */
    override fun openDoorLock1(adminPassword: String): Int {
        verifyAdminPasswordForDoorOpen = true
        openDoorLockIndex = 1
        return setAdminPassword(adminPassword, adminPassword)
    }

    /**
     * Same as openDoorLock1, but for lock index 2, which opens through
     * DOOR_OPEN_WITHOUT_POWER_REQ.
     */
    override fun openDoorLock2(adminPassword: String): Int {
        verifyAdminPasswordForDoorOpen = true
        openDoorLockIndex = 2
        return setAdminPassword(adminPassword, adminPassword)
    }

    /**
     * Cancels every retry timer, then asks the handler thread to quit after handling the messages
     * already due; myDoConnectAfterConnected starts a new thread when this one is no longer alive.
     */
    override fun releaseResources() {
        if (videoStartRetryTimer != null) {
            videoStartRetryTimer!!.cancel()
            videoStartRetryTimer = null
        }
        if (videoStopRetryTimer != null) {
            videoStopRetryTimer!!.cancel()
            videoStopRetryTimer = null
        }
        if (audioStartRetryTimer != null) {
            audioStartRetryTimer!!.cancel()
            audioStartRetryTimer = null
        }
        if (audioStopRetryTimer != null) {
            audioStopRetryTimer!!.cancel()
            audioStopRetryTimer = null
        }
        handlerThread.quitSafely()
    }
    /**
     * deviceIndex and name are serialized by the companion's toBytes; the reply is reported
     * through notifyOnCommandRecieved.
     */
    override fun setOptexDIName(deviceIndex: Int, name: String): Int {
        val data = OptexSetDIName.Companion(null).toBytes(deviceIndex, name)
        return p2pDev.sendIOCtrl_outer(ControlType.OPTEX_RF_SET_DC_NAME_REQ, data, data.size)
    }

    override fun setOptexDoorChimeRingtone(trackIndex: Int): Int {
        val data = OptexSetDCTrack.Companion(null).toBytes(trackIndex)
        return p2pDev.sendIOCtrl_outer(ControlType.OPTEX_RF_SET_DC_TRACK_REQ, data, data.size)
    }

    /**
     * Same pattern as stopAudio: set the flags, send once, then pass the same payload to the
     * handler so it can be resent. Unlike video, audio has no minimum gap.
     */
    override fun startAudio(): Int {
        audioStartResp = false
        audioStopResp = true
        val avstream = Ex_IOCTRLAVStream(p2pDev.m_nCurCamIndex).bytes
        val ret = p2pDev.sendIOCtrl_outer(ControlType.AUDIO_START, avstream, avstream.size)
        val msg = handler.obtainMessage()
        msg.what = ControlType.AUDIO_START
        msg.obj = avstream
        handler.sendMessage(msg)
        return ret
    }

    /**
     * Returns -1 within 1000 ms of the last stopVideo, instead of letting startVideo sleep out the
     * gap.
     */
    override fun startGetOnePicture(): Int {
        return if (SystemClock.uptimeMillis() - lastVideoStopTime < 1000) -1 else startVideo()
    }

    /**
     * Always returns 0, whatever startAV does; the first and third arguments to startAV are fixed.
     */
    override fun startLiveViewStream(
        channelIndex: Int,
        userAuth: Boolean,
        listenLiveViewData: Boolean,
        startTransmit: Boolean
    ): Int {
        p2pDev.startAV(
            1, channelIndex, 0L,
            userAuth,
            listenLiveViewData,
            if (startTransmit) 1 else 0
        )
        return 0
    }

    /**
     * Sends 8 zero bytes; the pairing result arrives as a reply that is wrapped and passed to
     * notifyOnCommandRecieved.
     */
    override fun startOptexDIPairing(): Int {
        val data = ByteArray(8)
        Arrays.fill(data, 0.toByte())
        return p2pDev.sendIOCtrl_outer(ControlType.OPTEX_RF_PAIRING_REQ, data, data.size)
    }

    /**
     * Default stream request for the current camera index; it goes through the 1000 ms gap in
     * internalStartVideo.
     */
    override fun startVideo(): Int {
        val avstream = Ex_IOCTRLAVStream(p2pDev.m_nCurCamIndex).bytes
        return internalStartVideo(avstream)
    }

    override fun stopAudio(): Int {
        audioStopResp = false
        audioStartResp = true
        val avstream = Ex_IOCTRLAVStream(p2pDev.m_nCurCamIndex).bytes
        val ret = p2pDev.sendIOCtrl_outer(ControlType.AUDIO_STOP, avstream, avstream.size)
        val msg = handler.obtainMessage()
        msg.what = ControlType.AUDIO_STOP
        msg.obj = avstream
        handler.sendMessage(msg)
        return ret
    }

    /**
     * Only removes the download timeout; nothing is sent to the device and waitForCallback is not
     * used.
     */
    override fun stopDownload(waitForCallback: Boolean): Int {
        p2pDev.handler.removeCallbacks(p2pDev.downloadTimeout)
        return 0
    }

    /**
     * lastVideoStopTime is recorded before sending, so a start right after this one waits or is
     * refused.
     */
    override fun stopVideo(): Int {
        videoStopResp = false
        videoStartResp = true
        lastVideoStopTime = SystemClock.uptimeMillis()
        val avstream = Ex_IOCTRLAVStream(p2pDev.m_nCurCamIndex).bytes
        val ret = p2pDev.sendIOCtrl_outer(ControlType.VIDEO_STOP, avstream, avstream.size)
        val msg = handler.obtainMessage()
        msg.what = ControlType.VIDEO_STOP
        msg.obj = avstream
        handler.sendMessage(msg)
        return ret
    }

    /**
     * Local date and time come from the default Calendar with the month made 1-based; unlike
     * fetchEventList, no day-of-week field is sent.
     */
    override fun syncDateTime(): Int {
        val calendar = Calendar.getInstance()
        val data = Ex_DayTime_t.parseContentSensorCam(
            calendar[Calendar.YEAR], calendar[Calendar.MONTH] + 1, calendar[Calendar.DAY_OF_MONTH], calendar[Calendar.HOUR_OF_DAY],
            calendar[Calendar.MINUTE], calendar[Calendar.SECOND]
        )
        return p2pDev.sendIOCtrl_outer(ControlType.PUSH_APP_UTC_TIME, data, data.size)
    }

    /**
     * Overload that puts resolution and callAnswer into the stream request; it uses the same gap
     * and retry as startVideo().
     */
    override fun startVideo(resolution: Int, callAnswer: Int): Int {
        val avstream = Ex_IOCTRLAVStream(
            p2pDev.m_nCurCamIndex,
            resolution, callAnswer
        ).bytes
        return internalStartVideo(avstream)
    }

    /**
     * Runs after the property initializers above, so handler exists before any request method can
     * post to it.
     */
    init {
        initHandlerLooper()
    }

    companion object {
        private val TAG = P2PDevOVSeriesOpt::class.java.simpleName
    }
}
