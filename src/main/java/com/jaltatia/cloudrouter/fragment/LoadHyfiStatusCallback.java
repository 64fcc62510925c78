package com.jaltatia.cloudrouter.fragment;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.jaltatia.cloudrouter.api.AbstractApiCallback;
import com.jaltatia.cloudrouter.api.ApiResponse;

/**
 * With the powerline on (hyfi plc, plc_enable 1) the extender list is loaded; with it off no
 * extender can be reached and the empty view shows. A failed read leaves the screen as it is.
 */
class LoadHyfiStatusCallback extends AbstractApiCallback<JsonObject> {
    final TerminalHyfiFragment fragment;

    LoadHyfiStatusCallback(TerminalHyfiFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected void onResponse(ApiResponse<JsonObject> response) {
        if (response.error.code != 0 || response.result == null) {
            return;
        }
        if (response.result.has("plc_enable") && response.result.get("plc_enable").getAsInt() == 1) {
            fragment.loadHyfiList();
            return;
        }
        Activity activity = fragment.getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    fragment.showEmptyView();
                }
            });
        }
    }
}
