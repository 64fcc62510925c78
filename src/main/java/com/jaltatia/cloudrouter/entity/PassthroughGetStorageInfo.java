package com.jaltatia.cloudrouter.entity;

/**
 * The router's plugin storage, total and used, as text.
 */
public class PassthroughGetStorageInfo {
    public String total;
    public String used;

    public PassthroughGetStorageInfo(String total, String used) {
        this.total = total;
        this.used = used;
    }
}
