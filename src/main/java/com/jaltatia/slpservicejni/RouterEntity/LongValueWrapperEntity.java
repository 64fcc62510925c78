package com.jaltatia.slpservicejni.RouterEntity;

/**
 * A long read from RouterCommJNI (MAC addresses come this way). The native library fills it.
 */
public class LongValueWrapperEntity {
    private long longValue;

    public long getLongValue() {
        return longValue;
    }
}
