/*
 * Routes call audio between loudspeaker, earpiece and headset, and blanks the screen when the
 * proximity sensor reports something near. The constructor records the audio mode and speakerphone
 * state it finds. It also obtains the power manager, a proximity screen-off wake lock on API 21
 * and up, and the default proximity sensor. start switches to MODE_IN_COMMUNICATION, reapplies the
 * last chosen output, listens for headset plug broadcasts and optionally the sensor; stop undoes
 * these and restores the recorded audio state. Every route change passes through
 * changeAudioOutput, which records currentAudioOutput and notifies the listener set by start.
 */
package com.lorsatec.sdk.general

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.media.AudioManager
import android.os.Build
import android.os.PowerManager

class PhoneReceiverManager(val context: Context) {

    /**
     * Captured once in the constructor and written back by stop, so an instance restores the state
     * it found at construction, not at start.
     */
    private var originalAudioMode: Int? = null
    private var originalSpeakerphoneOn: Boolean = false
    private var audioManager: AudioManager? = null
    private var onAudioOutputChangeListener: OnAudioOutputChangeListener? = null
    private var proximitySensor: Sensor? = null
    private var powerManager: PowerManager? = null
    private var sensorManager: SensorManager? = null
    private var wakeLock: PowerManager.WakeLock? = null
    /**
     * Kept across stop and start, so a later start reapplies the last route.
     */
    private var currentAudioOutput = AUDIO_OUTPUT_SPEAKER

    private val headsetConnectionReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // State 1 means a headset was plugged in. Only a switch away from the speaker happens
            // here, and unplugging leaves the route unchanged.
            val state = intent.getIntExtra("state", 0)
            if (state == 1 && currentAudioOutput == AUDIO_OUTPUT_SPEAKER) {
                changeAudioOutput(AUDIO_OUTPUT_HEADSET)
            }
        }
    }

    private val proximitySensorEventListener = object : SensorEventListener {
        override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}

        override fun onSensorChanged(event: SensorEvent) {
            if (event.sensor.type == Sensor.TYPE_PROXIMITY) {
                val eventValue = event.values[0]
                // A reading equal to the maximum range counts as far. Example: with a maximum of
                // 5.0, a reading of 5.0 lights the screen, and 0.0 blanks it unless a wired
                // headset is on. The assertion holds because this listener is only registered when
                // proximitySensor is non-null.
                if (eventValue == proximitySensor!!.maximumRange) {
                    setScreenOn()
                } else if (!audioManager!!.isWiredHeadsetOn) {
                    setScreenOff()
                }
            }
        }
    }

    init {
        initAudioManagerAndHeadsetConnection()
        initPowerManagerAndProximitySensor()
    }

    /**
     * Any value other than the speaker, including the headset constant, selects the earpiece and
     * turns on proximity screen blanking.
     */
    fun setAudioOutputState(audioOutput: Int) {
        if (audioOutput == AUDIO_OUTPUT_SPEAKER) {
            changeAudioOutput(AUDIO_OUTPUT_SPEAKER)
            unregisterProximitySensor()
        } else {
            changeAudioOutput(AUDIO_OUTPUT_RECEIVER)
            registerProximitySensor()
        }
    }

    /**
     * The listener is stored after routing is applied, so it is not notified of the initial route
     * set during start.
     */
    fun start(turnOnProximitySensor: Boolean, onAudioOutputChangeListener: OnAudioOutputChangeListener) {
        registerAudioManagerAndHeadsetConnection()
        if (turnOnProximitySensor) {
            registerProximitySensor()
        }
        this.onAudioOutputChangeListener = onAudioOutputChangeListener
    }

    fun stop() {
        onAudioOutputChangeListener = null
        unregisterProximitySensor()
        unregisterAudioManagerAndHeadsetConnection()
    }

    @SuppressLint("InvalidWakeLockTag")
    private fun initPowerManagerAndProximitySensor() {
        powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        // Below API 21 no wake lock is made, so proximity readings never blank the screen and
        // isScreenOffViaProximity stays false.
        if (Build.VERSION.SDK_INT >= 21) {
            wakeLock = powerManager?.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "JSW")
        }
        sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        proximitySensor = sensorManager?.getDefaultSensor(Sensor.TYPE_PROXIMITY)
    }

    private fun initAudioManagerAndHeadsetConnection() {
        audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        originalAudioMode = audioManager?.mode
        originalSpeakerphoneOn = audioManager?.isSpeakerphoneOn!!
    }

    private fun registerAudioManagerAndHeadsetConnection() {
        audioManager?.mode = AudioManager.MODE_IN_COMMUNICATION
        if (currentAudioOutput == AUDIO_OUTPUT_SPEAKER) {
            changeAudioOutput(AUDIO_OUTPUT_SPEAKER)
        } else {
            changeAudioOutput(AUDIO_OUTPUT_RECEIVER)
        }

        context.registerReceiver(headsetConnectionReceiver, IntentFilter(Intent.ACTION_HEADSET_PLUG))
    }

    private fun registerProximitySensor() {
        if (proximitySensor != null) {
            try {
                // Unregistering first keeps repeated calls from adding the same listener twice.
                sensorManager?.unregisterListener(proximitySensorEventListener, proximitySensor)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            sensorManager?.registerListener(proximitySensorEventListener, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL)
        }
    }

    private fun unregisterProximitySensor() {
        if (proximitySensor != null) {
            sensorManager?.unregisterListener(proximitySensorEventListener, proximitySensor)
            // no far reading will come now to light a screen that a near one blanked
            setScreenOn()
        }
    }


    private fun unregisterAudioManagerAndHeadsetConnection() {
        try {
            // unregisterReceiver throws if the receiver is not registered, as when stop runs
            // without start. That is caught so that restoring the audio state still happens.
            context.unregisterReceiver(headsetConnectionReceiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        audioManager?.mode = originalAudioMode!!
        audioManager?.isSpeakerphoneOn = originalSpeakerphoneOn
    }

    private fun changeAudioOutput(audioOutput: Int) {
        // Unknown values return early, leaving currentAudioOutput unchanged and the listener
        // unnotified.
        when (audioOutput) {
            AUDIO_OUTPUT_RECEIVER -> changeToReceiver()
            AUDIO_OUTPUT_SPEAKER -> changeToSpeaker()
            AUDIO_OUTPUT_HEADSET -> changeToHeadset()
            else -> return
        }
        currentAudioOutput = audioOutput
        onAudioOutputChangeListener?.onChange(audioOutput)
    }

    private fun changeToReceiver() {
        audioManager?.isSpeakerphoneOn = false
    }

    private fun changeToSpeaker() {
        audioManager?.isSpeakerphoneOn = true
    }

    /**
     * Only the speakerphone is turned off, so the earpiece and headset routes differ solely in the
     * recorded value.
     */
    private fun changeToHeadset() {
        audioManager?.isSpeakerphoneOn = false
    }

    private fun setScreenOff() {
        // The timeout drops the lock after ten minutes even if no far reading arrives.
        wakeLock?.acquire(10 * 60 * 1000L /*10 minutes*/)
    }

    private fun setScreenOn() {
        // With reference counting off, one release drops the lock however many near readings
        // acquired it, and a release with nothing held does not throw.
        wakeLock?.setReferenceCounted(false)
        wakeLock?.release()
    }

    fun isScreenOffViaProximity(): Boolean {
        if (wakeLock != null) {
            if (wakeLock?.isHeld!!){
                return true
            }
        }
        return false
    }

    interface OnAudioOutputChangeListener {
        fun onChange(audioOutput: Int)
    }

    companion object {
        const val AUDIO_OUTPUT_SPEAKER = 0
        const val AUDIO_OUTPUT_RECEIVER = 1
        const val AUDIO_OUTPUT_HEADSET = 2
    }
}
