package com.jaltatia.slpservicejni.RouterEntity;

/**
 * Result type of RouterCommJNI's device discovery; nothing in the app reads it.
 */
public class SlpDeviceWrapperEntity {
}
