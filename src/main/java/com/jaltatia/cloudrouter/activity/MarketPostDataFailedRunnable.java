package com.jaltatia.cloudrouter.activity;

import android.app.Activity;

import com.jaltatia.cloudrouter.callback.ResponseWrapper;
import com.jaltatia.cloudrouter.service.MarketService;
import com.jaltatia.cloudrouter.util.AppUtil;

/**
 * A failed market request on the plugin details: a login error (mode 1) or an error reply
 * (mode 2) is handled as the market screens do.
 */
class MarketPostDataFailedRunnable implements Runnable {
    final MarketAppInfoActivity activity;
    final ResponseWrapper.ResultMode mode;
    final Activity host;
    final ResponseWrapper event;

    MarketPostDataFailedRunnable(MarketAppInfoActivity activity, ResponseWrapper.ResultMode mode, Activity host, ResponseWrapper event) {
        this.activity = activity;
        this.mode = mode;
        this.host = host;
        this.event = event;
    }

    @Override
    public void run() {
        if (mode == ResponseWrapper.ResultMode.MODE_1) {
            MarketService.handleLoginError(host, event.getCode());
        } else if (mode == ResponseWrapper.ResultMode.MODE_2) {
            AppUtil.handleRspError(host, event.getResponse());
        }
    }
}
