/*
 * Wraps a single boolean that is set in the constructor and read through getFlag.
 */
package com.jaltatia.cloudrouter.callback;

public class FlagHolder {
    boolean flag;

    public FlagHolder(boolean flag) {
        this.flag = flag;
    }

    public boolean getFlag() {
        return flag;
    }
}
