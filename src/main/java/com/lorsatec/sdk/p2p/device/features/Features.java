/*
 * Declares an empty final class with no fields or methods, so it holds no state and has no
 * behaviour.
 */
package com.lorsatec.sdk.p2p.device.features;

public final class Features {}
