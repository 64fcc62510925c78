// Stand-in for SoLoader, which unpacks React Native's native libraries; none are shipped for the JVM, so init has nothing to do.
package com.facebook.soloader;

import android.content.Context;

public class SoLoader {

    public static void init(Context context, boolean nativeExopackage) {
    }
}
