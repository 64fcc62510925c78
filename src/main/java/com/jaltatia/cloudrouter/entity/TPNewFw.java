/*
 * Pairs a device id with a new-firmware string through plain getters and setters; both start null.
 */
package com.jaltatia.cloudrouter.entity;

public class TPNewFw {
    private String deviceId;
    private String newFw;

    public String getDeviceId() {
        return this.deviceId;
    }

    public String getNewFw() {
        return this.newFw;
    }

    public void setDeviceId(String str) {
        this.deviceId = str;
    }

    public void setNewFw(String str) {
        this.newFw = str;
    }
}
