/*
 * Serializable, cloneable holder of one wireless network's settings.
 */
package com.jaltatia.cloudrouter.entity;

import java.io.Serializable;

public class WirelessHostEntity implements Serializable, Cloneable {
    public int enable;
    public int ssidbrd;
    public int bandwidth;
    public String ssid;
    public int isolate;
    public int encryption;
    public int mode;
    public String key;
    public int power;
    public int channel;

    /**
     * Shallow copy through Object.clone; every field is a primitive or an immutable String, so the
     * copy is independent. The class implements Cloneable, so the catch does not fire and the
     * result is non-null.
     */
    public WirelessHostEntity clone() {
        WirelessHostEntity cloneEntity = null;
        try {
            cloneEntity = (WirelessHostEntity) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return cloneEntity;
    }
}
