/*
 * Declares each device request as one call, including two startVideo forms that differ only in the
 * quality and mode arguments. Every call returns an Int status as soon as the request is handed
 * off, so callers learn the device's actual answer later through P2PListener.
 */
package com.lorsatec.sdk.p2p.device

/**
 * The requests P2PDev hands to a device's command set; each returns the send result.
 */
interface P2PDevOptInterface {
    fun fetchDeviceInfo(): Int

    fun fetchEventList(filter: Int, begin_time: Long, end_time: Long, eventStatus: Int): Int

    fun fetchOptexDoorChimeInfo(): Int

    fun manualRecord(): Int

    fun setAdminPassword(oldPassword: String, newPassword: String): Int

    fun startAudio(): Int

    fun stopAudio(): Int

    fun startVideo(): Int

    fun startVideo(videoQuality: Int, videoMode: Int): Int

    fun stopVideo(): Int

    fun startGetOnePicture(): Int

    fun stopGetOnePicture(): Int

    fun startIntercom(audioDirection: Int): Int

    fun stopIntercom(): Int

    fun startLiveViewStream(cameraIndex: Int, started: Boolean, showing: Boolean, toMono: Boolean): Int

    fun stopLiveViewStream(): Int

    fun stopDownload(isCancel: Boolean): Int

    fun syncDateTime(): Int

    fun openDoorLock1(adminPassword: String): Int

    fun openDoorLock2(adminPassword: String): Int

    fun deleteOptexDIDevice(index: Int): Int

    fun setOptexDIName(index: Int, name: String): Int

    fun setOptexDoorChimeRingtone(ringtone: Int): Int

    fun startOptexDIPairing(): Int
}
