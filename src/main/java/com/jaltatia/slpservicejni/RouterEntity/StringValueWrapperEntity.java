package com.jaltatia.slpservicejni.RouterEntity;

/**
 * A string read from RouterCommJNI with its error code; a negative code means the read failed.
 * The native library fills both fields.
 */
public class StringValueWrapperEntity {
    private String stringValue;
    private int errorCode;

    public String getStringValue() {
        return stringValue;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
