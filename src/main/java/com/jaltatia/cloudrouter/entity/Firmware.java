package com.jaltatia.cloudrouter.entity;

/**
 * A router firmware as the older firmware screen reads it: the running version (device_info info)
 * or the newest one the cloud offers with its release log (cloud_config upgrade_info).
 */
public class Firmware {
    public String sw_version;
    public String version;
    public String release_log;
}
