// Stand-in for React Native's OkHttpClientProvider: holds the one OkHttpClient that the app's network code shares.
package com.facebook.react.modules.network;

import okhttp3.OkHttpClient;

public class OkHttpClientProvider {

    private static OkHttpClient sClient;

    /**
     * A client with OkHttp's defaults is made if none was set.
     */
    public static synchronized OkHttpClient getOkHttpClient() {
        if (sClient == null) {
            sClient = new OkHttpClient();
        }
        return sClient;
    }

    public static synchronized void replaceOkHttpClient(OkHttpClient client) {
        sClient = client;
    }
}
