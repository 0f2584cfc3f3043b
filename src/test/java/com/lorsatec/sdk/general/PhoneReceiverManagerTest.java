/*
 * Checks that PhoneReceiverManager blanks the screen when the proximity sensor reports something
 * near during talk. It also checks that the screen comes back when the audio moves to the speaker
 * or the manager stops. A proximity sensor with maximum range 5 is registered with the shadow
 * SensorManager. A single reading of 0 serves as the near event and is sent straight to the
 * registered listeners.
 */
package com.lorsatec.sdk.general;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** The talk audio's output and the proximity sensor that blanks the screen at the ear. */
@RunWith(RobolectricTestRunner.class)
public class PhoneReceiverManagerTest {

    @Test
    public void theScreenANearObjectBlanked_comesBackOnSpeakerAndOnStop() {
        Context app = RuntimeEnvironment.getApplication();
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        shadowOf(proximity).setMaximumRange(5);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(proximity);
        // A distance of 0 is below the sensor's maximum range of 5.
        SensorEvent near = SensorEventBuilder.newBuilder(proximity, new float[]{0}).build();

        PhoneReceiverManager manager = new PhoneReceiverManager(app);
        // The near event is sent only after start, and only then does the manager report a blanked
        // screen.
        manager.start(true, output -> { });
        shadowOf(sensors).sendSensorEventToListeners(near);
        assertTrue(manager.isScreenOffViaProximity());
        manager.setAudioOutputState(PhoneReceiverManager.AUDIO_OUTPUT_SPEAKER);
        assertFalse(manager.isScreenOffViaProximity());

        // After the output goes back to the receiver, the same near event blanks the screen again,
        // and stop must then restore it.
        manager.setAudioOutputState(PhoneReceiverManager.AUDIO_OUTPUT_RECEIVER);
        shadowOf(sensors).sendSensorEventToListeners(near);
        assertTrue(manager.isScreenOffViaProximity());
        manager.stop();
        assertFalse(manager.isScreenOffViaProximity());
    }
}
