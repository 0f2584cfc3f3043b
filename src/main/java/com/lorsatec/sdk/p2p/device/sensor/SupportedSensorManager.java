package com.lorsatec.sdk.p2p.device.sensor;

/**
 * The sensors a model supports. No model here has any: ModelInterface returns null for it.
 */
public class SupportedSensorManager {
}
