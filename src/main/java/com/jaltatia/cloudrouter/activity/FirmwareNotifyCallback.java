/*
 * Callback for the router's firmware notice on the advanced settings screen. Only an object whose
 * fw_new_notify reads 1 changes the view; no value hides the mark again.
 */
package com.jaltatia.cloudrouter.activity;

import android.view.View;

import com.google.gson.JsonObject;
import com.jaltatia.cloudrouter.api.ApiCallback;
import com.jaltatia.cloudrouter.util.ViewUtils;

/**
 * The router's new-firmware notice: fw_new_notify 1 shows the mark on the firmware row.
 */
class FirmwareNotifyCallback implements ApiCallback {
    final AdvancedSettingsActivity activity;

    FirmwareNotifyCallback(AdvancedSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object data) {
        JsonObject notice = (JsonObject) data;
        // has is checked first because Gson's get returns null for an absent key, and calling
        // getAsInt on that would throw.
        if (notice != null && notice.has("fw_new_notify") && notice.get("fw_new_notify").getAsInt() == 1) {
            ViewUtils.setRightTextVisibility(activity, activity.fwUpdateItem, View.VISIBLE);
        }
    }
}
