package com.jaltatia.cloudrouter.util;

/**
 * Marks a listener for what the welcome screen learns about routers on the LAN.
 */
public interface DeviceListenerInterface {
}
