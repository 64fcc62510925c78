package com.jaltatia.cloudrouter.api;

import com.jaltatia.cloudrouter.entity.TPException;

import java.util.ArrayList;

/**
 * Router requests of the older screens: discovery and login.
 */
public class RouterApi {

    /**
     * UDP discovery from the phone's address ip; the callback gets the routers that answered, or
     * null on failure, on a pool thread.
     */
    public static void discoverRouters(String ip, final SdkCallback<ArrayList<RouterDiscoverDatagram>> callback) {
        RouterDiscovery.discoverRouters(ip, new ListResultCallback() {
            @Override
            public void onSuccess(ArrayList<RouterDiscoverDatagram> result) {
                callback.onResult(result);
            }

            @Override
            public void onError(TPException e) {
                callback.onResult(null);
            }
        });
    }
}
