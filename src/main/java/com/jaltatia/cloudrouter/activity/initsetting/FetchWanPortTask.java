/*
 * Queries the router's WAN protocol on a worker thread. It then hands the result code to the UI
 * thread as a WanPortResult, which reads the current WAN port.
 */
package com.jaltatia.cloudrouter.activity.initsetting;

import com.jaltatia.cloudrouter.api.RouterSettingsApi;

class FetchWanPortTask implements Runnable {
    final InitLoadResult initResult;

    FetchWanPortTask(final InitLoadResult initResult) {
        this.initResult = initResult;
    }

    @Override
    public void run() {
        final int code = RouterSettingsApi.queryWanProtocol();
        initResult.task.owner.activity.runOnUiThread(new WanPortResult(this, code));
    }
}
