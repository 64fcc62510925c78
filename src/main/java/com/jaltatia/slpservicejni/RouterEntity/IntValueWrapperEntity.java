package com.jaltatia.slpservicejni.RouterEntity;

/**
 * An int read from RouterCommJNI with its error code; a negative code means the read failed.
 * The native library fills both fields.
 */
public class IntValueWrapperEntity {
    private int intValue;
    private int errorCode;

    public int getIntValue() {
        return intValue;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
