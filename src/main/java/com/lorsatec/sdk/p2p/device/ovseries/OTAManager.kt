/*
 * Runs an over-the-air firmware upgrade for a P2PDev. It checks for newer firmware, either from
 * files already on storage or by downloading a version file. It then downloads the image, verifies
 * it against an MD5 fetched from the server, and streams it to the device. Download tasks report
 * through OnCheckListener or OnOTAListener, while device replies arrive through the registered
 * listener methods and are posted to a Handler on a private HandlerThread. The upload is a
 * handshake: a header request is sent, the device's UPLOAD_FILE_START_RESP starts the chunked
 * send, and UPLOAD_START_FW_UPGRADE_RESP ends it with success.
 */
package com.lorsatec.sdk.p2p.device.ovseries

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.util.Log

import com.lorsatec.sdk.general.DownloadFileAsyncTask
import com.lorsatec.sdk.general.VerifyMD5
import com.lorsatec.sdk.p2p.device.IAVListener
import com.lorsatec.sdk.p2p.device.IRecvIOCtrlListener
import com.lorsatec.sdk.p2p.device.P2PDev
import com.lorsatec.sdk.p2p.device.io.ControlType
import com.lorsatec.sdk.utils.ConnectionHelper

import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader

import org.apache.http.HttpEntity
import org.apache.http.HttpResponse
import org.apache.http.client.HttpClient
import org.apache.http.client.methods.HttpGet
import org.apache.http.impl.client.DefaultHttpClient
import org.apache.http.params.HttpConnectionParams

/**
 * Each instance registers itself with its camera in the constructor and stays registered until
 * destroy, which also stops its HandlerThread.
 */
class OTAManager : IRecvIOCtrlListener, IAVListener {
    /**
     * Bound to handlerThread's looper, so handleMessage runs on that thread rather than on the
     * caller's thread or the main thread.
     */
    private var handler: Handler? = null
    /**
     * Kept only so stopDownload can reach the running image download; each startDownload replaces
     * it.
     */
    private var imageFileAsyncTask: GetImageFileAsyncTask? = null
    /**
     * Replaced by every checkLocal or checkServer call, so a version download still running
     * reports to the newest listener.
     */
    private var onCheckListener: OnCheckListener? = null
    /**
     * Shared by download progress, the download result and the upload result, so any startDownload
     * or startUpgrade takes over the reports of the other.
     */
    private var onOTAListener: OnOTAListener? = null
    private var camera: P2PDev? = null
    private var context: Context? = null
    internal var handlerThread: HandlerThread

    /*
        JSWSDK OTA(OnlineFirmwareUpgrade) Manager
  	  	Usage:
            1. Create OTAManager to handle OTA tasks
            2. Call OTAManager.checkLocal() or checkServer() to check firmware
            3. Call OTAManager.startDownload() to start download firmware file from server
            4. Call OTAManager.startUpgrade() to send firmware file to device
 */

    /**
     * OTA callback interface
     */
    interface OnOTAListener {

        /**
         * return OTA result
         *
         * @param result = 0 : OTA successful
         *               = -1: OTAManager fails to initialize
         *               = -4: Download image file fails
         *               = -5: Firmware file is not updated
         */
        fun onResult(result: Int)

        /**
         * Download progress update
         *
         * @param progress: The progress of downloading image file from server
         */
        fun onProgressUpdate(progress: Int)
    }

    /**
     * Check firmware callback interface
     */
    interface OnCheckListener {
        /**
         * @param result: =  1 : has new version,
         *                   2 : no new version
         *                  -1 : OTAManager fails to initialize
         *                  -3 : fails to create new folder
         *                  -4 : path not found, need to check internet connection first
         *                 -99 : unknown error
         * @param version : Firmware version
         */
        fun onCheckResult(result: Int, version: String)
    }

    /**
     * Constructor
     *
     * @param context context used by the download tasks
     * @param camera device to upgrade
     */
    constructor(context: Context, camera: P2PDev) {
        this.camera = camera;
        this.context = context
        // The thread must exist before initHandlerLooper starts it and builds the Handler on its
        // looper.
        handlerThread = HandlerThread("HandlerThread");
        initHandlerLooper()
        // Registering last means device callbacks can only arrive after handler is set, since both
        // callbacks dereference it with !!.
        registerP2PDev();
    }

    private fun initHandlerLooper() {
        handlerThread.start()
        handler = object : Handler(handlerThread.getLooper()) {
            override fun handleMessage(msg: Message) {
                when (msg.what) {
                    // Final reply of the upload handshake, reported as success to the OTA
                    // listener.
                    ControlType.UPLOAD_START_FW_UPGRADE_RESP -> {
                        returnResult(RESULT_SUCCESSFUL);
                    }
                    // device accepted the firmware file info, send the file data
                    ControlType.UPLOAD_FILE_START_RESP -> {
                        if (camera != null) {
                            // The send loop blocks on every chunk, so it runs on its own thread
                            // and leaves the handler thread free for further device replies.
                            val thread:Thread = Thread(Runnable {
                                sendFirmwareFile(camera!!.getFirmwareFilePath());
                            });
                            thread.start()
                        } else {
                            returnResult(FAIL_NO_INITIALIZE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Called from both the download task and the upload thread, so the listener receives progress
     * from both phases and on different threads.
     */
    private fun progressUpdate(progress: Int) {
        if (onOTAListener != null) {
            onOTAListener!!.onProgressUpdate(progress);
        }
    }

    private fun registerP2PDev() {
        if (camera != null) {
            camera!!.regAVListener(this);
            camera!!.regRecvIOCtrlListener(this);
        }
    }

    private fun returnCheckResult(result: Int) {
        returnCheckResult(result, "")
    }

    private fun returnCheckResult(result: Int, version: String) {
        if (onCheckListener != null) {
            onCheckListener!!.onCheckResult(result, version);
        }
    }


    /**
     * Drops the result when no listener is set; destroy relies on this to suppress late results.
     */
    private fun returnResult(result: Int) {
        if (onOTAListener != null) {
            onOTAListener!!.onResult(result);
        }
    }

    /**
     * Reads the file in blocks of up to 1004 bytes and sends each block with a sequence number num
     * that starts at 0. A negative return from the camera stops the loop and reports
     * FAIL_FIRMWARE_UPDATE.
     */
    private fun sendFirmwareFile(filePath: String) {
        try {
            val fis = FileInputStream(File(filePath))
            // This total is used only for the progress percentage.
            val size = fis.available()
            val tmpBuffer = ByteArray(1004)
            var readlen = fis.read(tmpBuffer, 0, 1004)
            var sendlen = 0
            var len = 0
            var num = 0
            while (readlen > 0) {

                sendlen = camera!!.sendFirmwareFile(
                    num,
                    tmpBuffer,
                    readlen,
                    150
                )
                if (sendlen < 0) {
                    Log.v("hsc", "sendFirmwareFile ret = $sendlen")
                    break
                }

                len += readlen
                // Gives the cumulative percent of bytes sent. For example, a 2008-byte file gives
                // 1004*100/2008 = 50 after the first block and 100 after the second.
                progressUpdate(len * 100 / size)
                readlen = fis.read(tmpBuffer, 0, 1004)
                num++
            }
            // sendlen holds the return of the last send, so it is negative only when the loop
            // broke on a failed send.
            if (sendlen < 0) {
                returnResult(FAIL_FIRMWARE_UPDATE)
                fis.close()
            } else if (camera!!.isDdv()) {
                try {
                    // Adds a one-second pause between the last block and the upgrade request; an
                    // interruption only cuts the wait short.
                    Thread.sleep(1000);
                } catch (e:InterruptedException) {
                    e.printStackTrace()
                }
                // tell the device that the whole file was sent
                camera!!.sendIOCtrl_outer(
                    ControlType.UPLOAD_START_FW_UPGRADE_REQ,
                    null,
                    0
                )
                fis.close()
            } else {
                fis.close()
            }
        } catch (t:Exception) {
            t.printStackTrace()
            returnResult(FAIL_FIRMWARE_UPDATE)
        }
    }

    /**
     * Builds a 36-byte header: the ASCII bytes of FW.BIN at offset 0, zero bytes after them, and
     * the file size as four little-endian bytes at offset 32. Sending it opens the handshake that
     * the device answers with UPLOAD_FILE_START_RESP.
     */
    private fun sendFirmwareFileInfo(firmwareFilePath: String) {
        try {
            val fis = FileInputStream(File(firmwareFilePath))
            // The stream is opened only to take this size; no file data is sent here.
            val firmwareFileSize = fis.available()
            val initData:ByteArray = ByteArray(36);
            val byteHead:ByteArray = "FW.BIN".toByteArray();
            val fileSize:ByteArray = longToUnsignedLongByteArray_Little(firmwareFileSize.toLong());
            System.arraycopy(byteHead, 0, initData, 0, byteHead.size);
            System.arraycopy(fileSize, 0, initData, 32, fileSize.size);
            camera!!.sendIOCtrl_outer(
                ControlType.UPLOAD_FILE_START_REQ,
                initData,
                initData.size
            );
            fis.close();
        } catch (t:Exception) {
            t.printStackTrace()
            returnResult(FAIL_FIRMWARE_UPDATE)
        }
    }

    private fun unRegisterP2PDev() {
        if (camera != null) {
            camera!!.unregAVListener(this);
            camera!!.unregRecvIOCtrlListener(this);
        }
    }

    /**
     * Check firmware file from device locally
     *
     * @param cb callback interface
     */
    fun checkLocal(cb : OnCheckListener) {
        // The listener is stored before anything else, so even FAIL_NO_INITIALIZE reaches it.
        onCheckListener = cb;
        if (camera != null) {
            val firmwareImage = camera!!.getFirmwareFilePath()
            val imageFile = File(firmwareImage)
            val firmwareVersion = camera!!.getFirmwareVersionFilePath()
            val versionFile = File(firmwareVersion)
            Log.v("hsc", "imageFile = " + imageFile.exists())
            Log.v("hsc", "versionFile = " + versionFile.exists())
            Log.v("hsc", "isFileVersionGreater = " + camera!!.isFileVersionGreater(versionFile))
            // A local update counts only when the image and version files both exist and the
            // camera judges the version file newer.
            if (imageFile.exists() && versionFile.exists() && camera!!.isFileVersionGreater(versionFile)) {
                returnCheckResult(HAS_NEW_VERSION)
            } else {
                // Otherwise both files are deleted, so checkLocal does not offer that partial or
                // older download again.
                if (imageFile.exists()) {
                    imageFile.delete()
                }
                if (versionFile.exists()) {
                    versionFile.delete()
                }
                returnCheckResult(NO_NEW_VERSION)
            }
        } else {
            returnCheckResult(FAIL_NO_INITIALIZE)
        }
    }

    /**
     * Check firmware file from device remotely
     *
     * @param cb callback interface
     */
    fun checkServer(cb : OnCheckListener) {
        onCheckListener = cb;
        if (camera != null) {
            val imageFilePath = camera!!.getFirmwareFolderPath();
            val imageFolder = File(imageFilePath);
            // Only a SecurityException is reported as FAIL_MKDIR. After it the method continues
            // and starts the download, so the listener can receive a second result.
            if (!imageFolder.exists()) {
                try {
                    imageFolder.mkdirs()
                } catch (s:SecurityException) {
                    returnCheckResult(FAIL_MKDIR);
                }
            }
            val fileName = camera!!.getFirmwareVersionFilePath()
            val versionFile = File(fileName)
            // The old version file is removed first, so the exists check in
            // GetVersionFileAsyncTask reflects only this download.
            if (versionFile.exists()) {
                versionFile.delete();
            }
            val asyncRequest:GetVersionFileAsyncTask =
                GetVersionFileAsyncTask(context!!, fileName);
            Log.v("hsc",
                "the version url = " + camera!!.getFirmwareVersionFileUrl())
            asyncRequest.executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR,
                camera!!.getFirmwareVersionFileUrl()
            );
        } else {
            returnCheckResult(FAIL_NO_INITIALIZE);
        }
    }

    /**
     * Listeners are cleared first, so results from tasks or threads still running are dropped by
     * returnResult and returnCheckResult. Then the camera callbacks are removed, the image
     * download is stopped and the looper is quit.
     */
    fun destroy() {
        onOTAListener = null
        onCheckListener = null
        unRegisterP2PDev();
        stopDownload();
        handlerThread.quit()
        handlerThread.interrupt()
    }

    /**
     * Only what and obj are read by handleMessage; the bundle holding the payload under key data
     * is attached but not read there.
     */
    override fun onRecvIOCtrlData(what:Int, obj:Any?, data:ByteArray?) {
        val msg: Message = handler!!.obtainMessage();
        msg.what = what;
        msg.obj = obj;
        if (data != null) {
            val bundle = Bundle();
            bundle.putByteArray("data", data);
            msg.setData(bundle);
        }
        handler!!.sendMessage(msg);
    }

    /**
     * AV events go to the same handler and take effect only if their what equals one of the two
     * handled control types.
     */
    override fun updateAVInfo(what:Int, obj:Any?, arg1:Int, arg2:Int) {
        val msg: Message = handler!!.obtainMessage();
        msg.what = what;
        msg.obj = obj;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        handler!!.sendMessage(msg);
    }

    /**
     * Ignored, as is updateVFrame.
     */
    override fun updateAVInfo2(what:Int, obj:Any?, arg1:Int, arg2:Int) {
    }

    override fun updateVFrame(bitmap:Bitmap?, obj:Any?) {
    }

    /**
     * Start downloading firmware file from internet
     *
     * @param cb callback interface
     */
    fun startDownload(cb :OnOTAListener) {
        onOTAListener = cb;
        if (camera != null) {
            // The MD5 URL and the image URL both come from the version file at the path that
            // checkServer downloads to, so checkServer is the step that provides it.
            val versionFileName = camera!!.getFirmwareVersionFilePath()
            val versionFile = File(versionFileName)
            val md5FileName = camera!!.getFirmwareMD5FileUrl(versionFile)
            Log.v("hsc", "startDownload, md5File = $md5FileName")
            val imageFileName = camera!!.getFirmwareFilePath()
            imageFileAsyncTask = GetImageFileAsyncTask(context!!, imageFileName, md5FileName);
            imageFileAsyncTask!!.executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR,
                camera!!.getFirmwareFileUrl(versionFile)
            )
        } else {
            returnResult(FAIL_NO_INITIALIZE)
        }
    }

    /**
     * Upgrade firmware to device
     *
     * @param cb callback interface
     */
    fun startUpgrade(cb : OnOTAListener) {
        onOTAListener = cb;
        if (camera != null) {
            // Only the header is sent here; the upload continues in the handler when the device
            // answers with UPLOAD_FILE_START_RESP.
            sendFirmwareFileInfo(camera!!.getFirmwareFilePath())
        } else {
            returnResult(FAIL_NO_INITIALIZE)
        }
    }

    /**
     * Stop downloading firmware file immediately
     */
    fun stopDownload() {
        // Forwards to the task's stop, and does nothing before the first startDownload.
        if (imageFileAsyncTask != null) {
            imageFileAsyncTask!!.stop();
        }
    }

    /**
     * Keeps only the low 32 bits, least significant byte first. For example, 0x00012345 gives
     * 0x45, 0x23, 0x01, 0x00.
     */
    private fun longToUnsignedLongByteArray_Little(unsignedLong: Long):ByteArray {
        return byteArrayOf(
            unsignedLong.toByte(),
            unsignedLong.ushr(8).toByte(),
            unsignedLong.ushr(16).toByte(),
            unsignedLong.ushr(24).toByte()
        )
    }

    /**
     * Downloads the firmware version file and reports whether a newer firmware exists
     */
    private inner class GetVersionFileAsyncTask(context: Context,
                                        private val fileName: String) : DownloadFileAsyncTask(context, fileName) {
        init {
            setTrustAllHosts(false);
        }

        override fun onPostExecute(result: Int?) {
            super.onPostExecute(result);
            Log.v("hsc", "onPostExecute result = ${result!!}")
            // Result 0 means the download finished, and the version string is read only when the
            // file is newer. A 404 becomes FAIL_404 and any other code becomes FAIL_UNKNOWN.
            if (result == 0) {
                val file = File(fileName);
                if (file.exists() && camera!!.isFileVersionGreater(file)) {
                    val version: String =
                        camera!!.getVersionCodeFromFile(file);
                    returnCheckResult(HAS_NEW_VERSION, version);
                } else {
                    returnCheckResult(NO_NEW_VERSION);
                }
            } else if (result == 404) {
                returnCheckResult(FAIL_404);
            } else {
                returnCheckResult(FAIL_UNKNOWN);
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private inner class GetImageFileAsyncTask(context: Context, private val fileName: String, var md5FileUrl: String) : DownloadFileAsyncTask(context, fileName) {

        init {
            setTrustAllHosts(false);
        }

        /**
         * The fetch thread writes this and onPostExecute reads it. It stays null when the fetch
         * throws or the server answers with anything but 200.
         */
        var imageMD5: String? = null;
        private var md5Thread: Thread? = null

        override fun onPreExecute() {
            super.onPreExecute()
            // fetch the expected MD5 of the image in the background
            val thread: Thread = Thread(Runnable {
                var br:BufferedReader;
                val httpClient:HttpClient = DefaultHttpClient();
                val getRequest:HttpGet = HttpGet(ConnectionHelper.serverUrl(md5FileUrl));
                try {
                    val params = httpClient.getParams()
                    // Sets five-second limits, both for connecting and for each socket read.
                    val timeoutConnection = 5000;
                    HttpConnectionParams.setConnectionTimeout(params, timeoutConnection);
                    val timeoutSocket = 5000;
                    HttpConnectionParams.setSoTimeout(params, timeoutSocket);

                    val response:HttpResponse = httpClient.execute(getRequest);
                    val statusCode:Int = response.getStatusLine().statusCode
                    if (statusCode != 200) {
                        return@Runnable
                    }

                    val entity:HttpEntity  = response.entity;
                    br = BufferedReader(InputStreamReader(entity.content));
                    // Keeps only the first 32 characters of the first line. A shorter or missing
                    // line throws, and imageMD5 stays null.
                    imageMD5 = br.readLine()!!.subSequence(0, 32).toString();
                    Log.v("hsc", "GetImageFile onPreExecute imageMD5 = " + imageMD5)
                } catch (e:Exception) {
                    return@Runnable
                }
            });
            thread.start();
            md5Thread = thread
        }

        override fun doInBackground(vararg urls: String?): Int? {
            // The superclass does the image download. The join after it waits only if the fetch is
            // still running, and it also makes the fetch thread's write to imageMD5 visible to
            // onPostExecute.
            val result = super.doInBackground(*urls)
            // onPostExecute checks the image against the MD5, so its fetch must be over
            md5Thread?.join()
            return result
        }

        override fun onPostExecute(result: Int?) {
            super.onPostExecute(result);
            Log.v("hsc", "GetImageFile onPostExecute result = ${result ?: -1}");
            // A null result also counts as failure. A failed download and an MD5 mismatch both
            // report FAIL_DOWNLOAD_IMAGE.
            if (result != 0) {
                returnResult(FAIL_DOWNLOAD_IMAGE);
            } else {
                val imageFile:File  = File(fileName);
                if (VerifyMD5.checkMD5(imageMD5, imageFile)) {
                    returnResult(RESULT_SUCCESSFUL);
                } else {
                    returnResult(FAIL_DOWNLOAD_IMAGE);
                }
            }
        }

        override fun onProgressUpdate(vararg values: Int?) {
            super.onProgressUpdate(*values)
            // Progress values from the superclass are passed unchanged to the OTA listener.
            progressUpdate(values[0]!!);
        }
    }

    companion object {
        /**
         * Has the same number as FAIL_DOWNLOAD_IMAGE; this one goes to OnCheckListener and that
         * one to OnOTAListener, so each listener reads -4 in its own sense.
         */
        const val FAIL_404: Int = -4
        const val FAIL_DOWNLOAD_IMAGE: Int = -4
        const val FAIL_FIRMWARE_UPDATE: Int = -5
        const val FAIL_MKDIR: Int = -3
        const val FAIL_NO_INITIALIZE: Int = -1
        const val FAIL_UNKNOWN: Int = -99
        const val HAS_NEW_VERSION: Int = 1
        const val NO_NEW_VERSION: Int = 2
        /**
         * Both a verified download and a finished device upgrade report this value through
         * OnOTAListener.
         */
        const val RESULT_SUCCESSFUL: Int = 0
    }
}
