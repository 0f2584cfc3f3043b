/*
 * Answers connectivity questions through static helpers that take a Context. isNetworkAvailable
 * reads the active network entry. isMobileDataEnabled checks for a phone radio and SIM before
 * reading the mobile data switch by reflection. The smart network switch functions look up a
 * string resource in the system settings package and a Global setting. The status path reads the
 * Global setting first and uses a reflected default only when that setting is absent, so each
 * result is one of the three status constants or the raw stored value.
 */
package com.lorsatec.sdk.general

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.Log
import java.lang.reflect.Method

class NetworkInformation {
    companion object{
        /**
         * Returns the resources of the installed package named by identifier, or null when the
         * package manager is missing or the package is not installed, so callers must null-check.
         */
        private fun getResources(context: Context, identifier: String): Resources? {
            val pm = context.packageManager

            var res: Resources? = null

            if (pm != null) {
                try {
                    res = pm.getResourcesForApplication(identifier)
                } catch (e: PackageManager.NameNotFoundException) {
                    res = null
                }
            }
            return res
        }



        private fun hasPhoneRadio(tm: TelephonyManager): Boolean {
            return tm.phoneType != TelephonyManager.PHONE_TYPE_NONE
        }

        private fun hasSimCard(tm: TelephonyManager): Boolean {
            return tm.simState != TelephonyManager.SIM_STATE_ABSENT
        }

        /**
         * getIdentifier yields 0 when no such string exists, so 0 also marks "not supported" here,
         * whether the settings package or the string is missing.
         */
        private fun getSmartNetworkSwitchResourceId(context: Context):Int{
            val r = getResources(context, "com.android.settings")
            var resId = 0
            if (r != null) {
                resId = r.getIdentifier("wifi_watchdog_connectivity_check", "string", "com.android.settings")
            }
            Log.e("hsc","resId = $resId")
            return resId
        }

        fun isNetworkAvailable(context: Context): Boolean {
            return isNetworkAvailable(context, null)
        }

        /**
         * When an active network exists its type is written into networkType[0], so a non-null
         * array needs at least one element. The result depends only on whether an active network
         * entry exists, not on its connection state.
         */
        fun isNetworkAvailable(context: Context, networkType: IntArray?): Boolean {

            val cm: ConnectivityManager =
                context.applicationContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo: NetworkInfo? = cm.activeNetworkInfo
            if (networkType != null && networkInfo != null) {
                networkType[0] = networkInfo.type
            }

            return networkInfo != null
        }

        fun isSmartNetworkSwitchControlSupported(context: Context): Boolean {
            return 0 != getSmartNetworkSwitchResourceId(context)
        }

        fun isMobileDataEnabled(context: Context): Boolean {
            val telephonyManager =
                context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            var isEnabled = false

            // With no phone radio or an absent SIM, mobile data is reported as disabled without
            // asking ConnectivityManager.
            if (hasPhoneRadio(telephonyManager) && hasSimCard(telephonyManager)) {
                Log.v("hsc", "has a sim card and available phone radio")
                val connectivityManager =
                    context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                try {
                    // The hidden getMobileDataEnabled method is looked up by reflection on the
                    // runtime class, and any failure in lookup or invoke is swallowed and leaves
                    // the result false.
                    val cmClass = Class.forName(connectivityManager.javaClass.name)
                    val method: Method = cmClass.getDeclaredMethod("getMobileDataEnabled")
                    method.isAccessible = true // Make the method callable
                    // get the setting for "mobile data"
                    isEnabled = method.invoke(connectivityManager) as Boolean

                } catch (e: java.lang.Exception) {
                }
            } else {
                Log.v("hsc", "no sim card")
            }

            return isEnabled
        }

        fun getSmartNetworkSwitchControlSettingName(context: Context): String {
            val resId = getSmartNetworkSwitchResourceId(context)
            return if (0 != resId) {
                // A nonzero resId means this lookup succeeded moments before, which the non-null
                // assertion below relies on.
                val r = getResources(context, "com.android.settings")
                val value: String =
                    r!!.getString(resId)
                Log.d("hsc", "Device setting name: $value")
                value
            } else {
                Log.e("hsc","resId = $resId")
                "Unknow"
            }
        }

        @SuppressLint("PrivateApi")
        private fun getAutoNetworkSwitchEnabledByDefault(): Int {
            return try {
                // getField finds only public fields, and getBoolean(null) reads a static one. A
                // missing class or field or an access error yields the unknown status instead of
                // throwing.
                val cls: Class<*> = Class.forName("android.net.wifi.WifiWatchdogStateMachine")
                val field = cls.getField("DEFAULT_POOR_NETWORK_AVOIDANCE_ENABLED")
                if (!field.isAccessible) {
                    field.isAccessible = true
                }
                if (field.getBoolean(null)) SMART_NETWORK_SWITCH_STATUS_ENABLE else SMART_NETWORK_SWITCH_STATUS_DISABLE
            } catch (e: Exception) {
                Log.d("hsc", "isAutoNetworkSwitchEnabledByDefault Exception: $e")
                SMART_NETWORK_SWITCH_STATUS_UNKNOW
            }
        }

        private fun getCurrentAutoNetworkSwitchValue(context: Context): Int {
            Log.d("hsc", "Looking up current Auto Network Switch value")
            // The default of -1 marks the setting as absent and matches the unknown constant.
            return Settings.Global.getInt(
                context.contentResolver,
                "wifi_watchdog_poor_network_test_enabled",
                -1
            )
        }

        fun getSmartNetworkSwitchStatus(context: Context): Int {
            val currentAutoNetworkSwitchValue = getCurrentAutoNetworkSwitchValue(context)
            Log.d("hsc","getCurrentAutoNetworkSwitchValue: $currentAutoNetworkSwitchValue")
            // Example: with the setting stored as 0 the result is 0. With it absent, the reflected
            // default gives 1 or 0, or -1 if reflection fails.
            return if (currentAutoNetworkSwitchValue == -1) {
                getAutoNetworkSwitchEnabledByDefault()
            } else {
                currentAutoNetworkSwitchValue
            }
        }
        const val SMART_NETWORK_SWITCH_STATUS_UNKNOW = -1
        const val SMART_NETWORK_SWITCH_STATUS_DISABLE = 0
        const val SMART_NETWORK_SWITCH_STATUS_ENABLE = 1
    }

}
