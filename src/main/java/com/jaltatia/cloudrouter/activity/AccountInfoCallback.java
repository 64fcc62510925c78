package com.jaltatia.cloudrouter.activity;

import com.google.gson.JsonObject;
import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.api.ApiCallback;
import com.jaltatia.cloudrouter.api.RequestError;
import com.jaltatia.cloudrouter.util.CommonUtils;

/**
 * The cloud account the router is bound to: cached in MainApplication ("" when bind_status is
 * 0) and shown on the account row; a failure shows the error's message.
 */
class AccountInfoCallback implements ApiCallback {
    final AdvancedSettingsActivity activity;

    AccountInfoCallback(AdvancedSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object data) {
        JsonObject module = (JsonObject) data;
        boolean bound = module.getAsJsonObject("device_status").get("bind_status").getAsInt() != 0;
        MainApplication.setAccountInfo(bound ? module.getAsJsonObject("bind").get("username").getAsString() : "");
        activity.refreshAccountView();
    }

    @Override
    public void onFailure(RequestError error) {
        activity.showError(CommonUtils.getErrorMessage(error.code));
    }
}
