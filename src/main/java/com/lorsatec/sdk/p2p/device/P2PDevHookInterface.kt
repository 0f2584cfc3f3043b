/*
 * Hooks a device's command set supplies: authentication, IO-control handling, the steps before and
 * after connecting, and releasing its resources.
 */
package com.lorsatec.sdk.p2p.device

/**
 * What P2PDev's connect and receive threads call on a device's command set.
 */
interface P2PDevHookInterface {
    fun myDoAuth(sessionHandle: Int, pIOData: ByteArray)

    fun myDoIOCtrl(sessionHandle: Int, pIOData: ByteArray)

    fun myDoConnectAfterConnected()

    fun myDoConnectBeforeCheck()

    fun releaseResources()
}
