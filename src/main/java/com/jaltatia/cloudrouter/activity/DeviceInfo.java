package com.jaltatia.cloudrouter.activity;

/**
 * A device known by its address and MAC.
 */
public interface DeviceInfo {
    String getIp();

    String getMac();
}
