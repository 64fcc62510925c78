package com.jaltatia.slpservicejni.RouterEntity;

import java.util.ArrayList;

/**
 * The slots of a router table: maxNum slots, and per slot a value above 0 when it is in use.
 * A negative error code means the table could not be read.
 */
public class ValidInfoWrapperEntity {
    private int maxNum;
    private ArrayList<Integer> validInfoList;
    private int errorCode;

    public int getMaxNum() {
        return maxNum;
    }

    public ArrayList<Integer> getValidInfoList() {
        return validInfoList;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
