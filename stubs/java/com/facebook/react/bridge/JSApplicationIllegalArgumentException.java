// Stand-in for React Native's JSApplicationIllegalArgumentException: a native method got arguments it cannot use.
package com.facebook.react.bridge;

public class JSApplicationIllegalArgumentException extends RuntimeException {

    public JSApplicationIllegalArgumentException(String detailMessage) {
        super(detailMessage);
    }
}
